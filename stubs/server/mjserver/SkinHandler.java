package mjserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the skin store, from the skins SkinStore keeps:
 * <ul>
 * <li>/skin/SkinList?Type=1|2&From=&To= : the skins newest (1) or most downloaded (2) first, items
 * From to To (from 1, default 1 to 10), as &lt;Skin commentNum&gt; elements; past the last one,
 * &lt;status num msg/&gt;.</li>
 * <li>/skin/SkinComment?SkinID=&From=&To= : that skin's comments From to To (default 1 to 10) as
 * &lt;comment&gt; elements; past the last one, &lt;status num msg/&gt;.</li>
 * <li>/skin/SkinDownload?SkinID= : the skin zipped (setting.xml and pictures); counts a download.</li>
 * <li>/download/skin/ID/NAME.png : one of the skin's pictures, the previews the store lists.</li>
 * </ul>
 * An unknown skin or file gets 404 and &lt;error&gt;message&lt;/error&gt;.
 */
public class SkinHandler implements HttpHandler
{
    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = StandInServer.query(exchange);
        if (path.startsWith("/download/skin/"))
        {
            picture(exchange, path.substring("/download/skin/".length()));
            return;
        }
        if (path.equals("/skin/SkinList"))
        {
            StandInServer.send(exchange, 200, list(q));
            return;
        }
        SkinStore.Skin skin = SkinStore.get(q.get("SkinID"));
        if (skin == null)
        {
            StandInServer.send(exchange, 404, "<error>没有该皮肤</error>");
        }
        else if (path.equals("/skin/SkinComment"))
        {
            StandInServer.send(exchange, 200, comments(skin, q));
        }
        else
        {
            byte[] zip = skin.zip();
            synchronized (skin)
            {
                skin.downloads++;
            }
            StandInServer.send(exchange, 200, zip, "application/zip");
        }
    }

    private static String list(Map<String, String> q) throws IOException
    {
        List<SkinStore.Skin> skins = SkinStore.list(q.get("Type"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SkinList>\n");
        int[] range = range(q, skins.size());
        for (int i = range[0]; i < range[1]; i++)
        {
            SkinStore.Skin s = skins.get(i);
            xml.append("<Skin commentNum=\"").append(s.comments.size()).append("\">");
            tag(xml, "SkinId", s.id);
            tag(xml, "Name", s.info.getProperty("name"));
            tag(xml, "Author", s.info.getProperty("author"));
            tag(xml, "DownNumber", "" + s.downloads);
            tag(xml, "Rating", s.rating());
            tag(xml, "PublishTime", s.info.getProperty("publish"));
            tag(xml, "SkinSize", (s.zip().length + 1023) / 1024 + "KB");
            tag(xml, "SkinIconAddress", "/" + s.id + "/bkg4x2.png");
            tag(xml, "Skinwidget4x1", "/" + s.id + "/bkg5x1.png");
            tag(xml, "Skinwidget4x2", "/" + s.id + "/bkg4x2.png");
            tag(xml, "SkinDetailInfo", s.info.getProperty("detail"));
            tag(xml, "PayType", "0");
            tag(xml, "SkinEnginVersion", s.info.getProperty("engine"));
            xml.append("</Skin>\n");
        }
        if (range[0] >= range[1])
        {
            xml.append("<status num=\"1\" msg=\"没有更多皮肤\"/>\n");
        }
        return xml.append("</SkinList>\n").toString();
    }

    private static String comments(SkinStore.Skin skin, Map<String, String> q)
    {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<comments>\n");
        synchronized (skin)
        {
            int[] range = range(q, skin.comments.size());
            for (int i = range[0]; i < range[1]; i++)
            {
                String[] c = skin.comments.get(i);
                xml.append("<comment>");
                tag(xml, "UserId", c[0]);
                tag(xml, "PublishDate", c[1]);
                tag(xml, "VoteScore", c[2]);
                tag(xml, "IP", c[3]);
                tag(xml, "Address", c[4]);
                tag(xml, "Content", c[5]);
                xml.append("</comment>\n");
            }
            if (range[0] >= range[1])
            {
                xml.append("<status num=\"1\" msg=\"没有更多评论\"/>\n");
            }
        }
        return xml.append("</comments>\n").toString();
    }

    /** The 0-based start and end (exclusive) of items From to To among count. */
    private static int[] range(Map<String, String> q, int count)
    {
        int from = Integer.parseInt(q.getOrDefault("From", "1"));
        int to = Integer.parseInt(q.getOrDefault("To", "10"));
        int start = Math.max(from, 1) - 1;
        return new int[] { start, Math.max(start, Math.min(to, count)) };
    }

    private static void picture(HttpExchange exchange, String name) throws IOException
    {
        File skins = new File(StandInServer.DATA, "skins").getCanonicalFile();
        File file = new File(skins, name).getCanonicalFile();
        if (!name.endsWith(".png") || !file.isFile() || !file.getPath().startsWith(skins.getPath() + File.separator))
        {
            StandInServer.send(exchange, 404, "<error>没有该图片</error>");
            return;
        }
        StandInServer.send(exchange, 200, Files.readAllBytes(file.toPath()), "image/png");
    }

    private static void tag(StringBuilder xml, String name, String text)
    {
        xml.append('<').append(name).append('>')
                .append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append('>');
    }
}
