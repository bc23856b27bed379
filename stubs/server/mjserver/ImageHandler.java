package mjserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in for the picture server (MjServerApiImpl.download): /img/NAME.png answers a 48x48 PNG,
 * one colour drawn from NAME, with a lighter disc; other names get 404.
 */
public class ImageHandler implements HttpHandler
{
    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!name.matches("[\\w-]+\\.png"))
        {
            StandInServer.send(exchange, 404, "<error>没有该图片</error>");
            return;
        }
        int rgb = name.hashCode() & 0x7f7f7f;
        byte[] png = StandInServer.png(48, 48,
                (x, y) -> (x - 24) * (x - 24) + (y - 24) * (y - 24) < 256 ? rgb | 0x808080 : rgb);
        StandInServer.send(exchange, 200, png, "image/png");
    }
}
