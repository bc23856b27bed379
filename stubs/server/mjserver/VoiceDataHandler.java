package mjserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the voice data downloads: /download/tts_data_snda.zip (all the voice data),
 * /download/tts_data_voice.zip (the speech engine's two data files) and /download/tts_bg_music.zip
 * (the background music with the data's version), each zipped on request from the files in
 * data/tts/. Any other name gets 404.
 */
public class VoiceDataHandler implements HttpHandler
{
    private static final Map<String, String[]> ZIPS = new HashMap<String, String[]>();

    static
    {
        ZIPS.put("/download/tts_data_snda.zip", new String[] { "frontend.dat", "backend.dat", "bgmusic.mp3", "version" });
        ZIPS.put("/download/tts_data_voice.zip", new String[] { "frontend.dat", "backend.dat" });
        ZIPS.put("/download/tts_bg_music.zip", new String[] { "bgmusic.mp3", "version" });
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        String[] files = ZIPS.get(exchange.getRequestURI().getPath());
        if (files == null)
        {
            StandInServer.send(exchange, 404, "no such file");
            return;
        }
        File[] data = new File[files.length];
        for (int i = 0; i < files.length; i++)
        {
            data[i] = new File(StandInServer.DATA, "tts/" + files[i]);
        }
        StandInServer.send(exchange, 200, StandInServer.zip(data), "application/zip");
    }
}
