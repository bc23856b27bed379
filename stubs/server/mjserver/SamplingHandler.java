package mjserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the statistics server: /AndroidSampling takes a multipart POST whose field StatFile
 * is the day's statistics file, with the fields UserID, Version... It keeps each upload (with the
 * day it came) and answers <result count="uploads kept from this user"/>.
 * dropNext(n): the next n requests get no answer (the connection closes), as a busy server.
 */
public class SamplingHandler implements HttpHandler
{
    /** One upload: its form fields, StatFile among them, and the day it came ("yyyy/MM/dd"). */
    public static class Upload
    {
        public final Map<String, String> fields = new HashMap<String, String>();
        public String day;
    }

    private static final List<Upload> UPLOADS = new ArrayList<Upload>();
    private static int sDrop;

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        synchronized (UPLOADS)
        {
            if (sDrop > 0)
            {
                sDrop--;
                exchange.close();
                return;
            }
        }
        Upload upload = new Upload();
        upload.day = today();
        for (Map.Entry<String, byte[]> field : StandInServer.form(exchange).entrySet())
        {
            upload.fields.put(field.getKey(), new String(field.getValue(), StandardCharsets.UTF_8));
        }
        if (!upload.fields.containsKey("StatFile"))
        {
            StandInServer.send(exchange, 400, "<error>没有统计文件</error>");
            return;
        }
        int count = 0;
        synchronized (UPLOADS)
        {
            UPLOADS.add(upload);
            for (Upload u : UPLOADS)
            {
                count += java.util.Objects.equals(u.fields.get("UserID"), upload.fields.get("UserID")) ? 1 : 0;
            }
        }
        StandInServer.send(exchange, 200, "<result count=\"" + count + "\"/>");
    }

    /** The uploads kept, oldest first. */
    public static List<Upload> uploads()
    {
        synchronized (UPLOADS)
        {
            return new ArrayList<Upload>(UPLOADS);
        }
    }

    /** Forgets the uploads kept. */
    public static void clear()
    {
        synchronized (UPLOADS)
        {
            UPLOADS.clear();
        }
    }

    public static void dropNext(int n)
    {
        synchronized (UPLOADS)
        {
            sDrop = n;
        }
    }

    /** Whether today's file from the user has come. */
    static boolean hasToday(String userId)
    {
        for (Upload u : uploads())
        {
            if (u.day.equals(today()) && userId.equals(u.fields.get("UserID")))
            {
                return true;
            }
        }
        return false;
    }

    private static String today()
    {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }
}
