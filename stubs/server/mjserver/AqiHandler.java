package mjserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the download server of the companion air-quality app: /aqi/NAME answers the file
 * data/aqi/NAME it keeps (the weather screen's PM dialog offers it), 404 for any other name.
 */
public class AqiHandler implements HttpHandler
{
    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String name = exchange.getRequestURI().getPath().substring("/aqi/".length());
        File file = new File(StandInServer.DATA, "aqi/" + name);
        if (name.contains("/") || !file.isFile())
        {
            StandInServer.send(exchange, 404, "<error>没有该文件</error>");
            return;
        }
        StandInServer.send(exchange, 200, Files.readAllBytes(file.toPath()), "application/vnd.android.package-archive");
    }
}
