package mjserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        for (String name : files)
        {
            out.putNextEntry(new ZipEntry(name));
            out.write(Files.readAllBytes(new File(StandInServer.DATA, "tts/" + name).toPath()));
            out.closeEntry();
        }
        out.close();
        StandInServer.send(exchange, 200, zip.toByteArray(), "application/zip");
    }
}
