package mjserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the ad server: the recommended apps, their categories, icons, banners and APK
 * files, and the ad switch (the ad statistics, /ad/Stats, are CountHandler's). Apps and
 * categories come from data/ad/apps.txt and data/ad/categories.txt, lists in file order.
 *
 *   /ad/HotList                      <apps><app id name pkg version size icon banner url desc/>...</apps>, the "hot" apps
 *   /ad/ClassList?ClassID=N          the apps of category N (0: every app); unknown: 404 <error>
 *   /ad/Banner?Position=P            the apps with a banner at place P
 *   /ad/Categories                   <categories><category id name url/>...</categories>
 *   /ad/icon/ID.png, /ad/banner/ID.png   a plain PNG in a colour drawn from ID (icons: app id or c + category id)
 *   /ad/apk/ID.apk                   a zip holding the app's package name and version and its payload
 *   /ad/AdSwitch                     <adswitch on="1|0" banners="N"/>: on while any app has a banner
 * Image, APK and list URLs point back at this server through the request's Host header.
 */
public class AdHandler implements HttpHandler
{
    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = StandInServer.query(exchange);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        List<String[]> apps = read("apps.txt");
        if (path.equals("/ad/HotList"))
        {
            StandInServer.send(exchange, 200, list(apps, 6, "hot", base));
        }
        else if (path.equals("/ad/Banner"))
        {
            StandInServer.send(exchange, 200, list(apps, 6, q.getOrDefault("Position", "-"), base));
        }
        else if (path.equals("/ad/ClassList"))
        {
            String id = q.getOrDefault("ClassID", "");
            if (!id.equals("0") && find(read("categories.txt"), id) == null)
            {
                StandInServer.send(exchange, 404, "<error>没有该分类</error>");
                return;
            }
            StandInServer.send(exchange, 200, list(apps, 5, id.equals("0") ? null : id, base));
        }
        else if (path.equals("/ad/Categories"))
        {
            StringBuilder xml = new StringBuilder("<categories>");
            for (String[] c : read("categories.txt"))
            {
                xml.append("<category id=\"").append(c[0]).append("\" name=\"").append(c[1])
                        .append("\" url=\"").append(base).append("/ad/icon/c").append(c[0]).append(".png\"/>");
            }
            StandInServer.send(exchange, 200, xml.append("</categories>").toString());
        }
        else if (path.matches("/ad/(icon|banner)/c?\\d+\\.png"))
        {
            boolean icon = path.startsWith("/ad/icon/");
            String id = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
            if (find(apps, id) == null && !(icon && find(read("categories.txt"), id.substring(1)) != null))
            {
                StandInServer.send(exchange, 404, "<error>没有该图片</error>");
                return;
            }
            int rgb = new Random(id.hashCode()).nextInt(0xC0C0C0);
            StandInServer.send(exchange, 200, StandInServer.png(icon ? 48 : 320, icon ? 48 : 50, (x, y) -> rgb), "image/png");
        }
        else if (path.matches("/ad/apk/\\d+\\.apk") && find(apps, path.substring(8, path.length() - 4)) != null)
        {
            StandInServer.send(exchange, 200, apk(find(apps, path.substring(8, path.length() - 4))),
                    "application/vnd.android.package-archive");
        }
        else if (path.equals("/ad/AdSwitch"))
        {
            int banners = 0;
            for (String[] app : apps)
            {
                banners += app[6].matches(".*\\d.*") ? 1 : 0;
            }
            StandInServer.send(exchange, 200, "<adswitch on=\"" + (banners > 0 ? 1 : 0) + "\" banners=\"" + banners + "\"/>");
        }
        else
        {
            StandInServer.send(exchange, 404, "<error>没有该请求</error>");
        }
    }

    /** The apps whose column col holds value (null: all). */
    private static String list(List<String[]> apps, int col, String value, String base) throws IOException
    {
        List<String[]> chosen = new ArrayList<String[]>();
        for (String[] app : apps)
        {
            if (value == null || ("," + app[col] + ",").contains("," + value + ","))
            {
                chosen.add(app);
            }
        }
        StringBuilder xml = new StringBuilder("<apps>");
        for (String[] app : chosen)
        {
            xml.append("<app id=\"").append(app[0]).append("\" name=\"").append(app[1]).append("\" pkg=\"").append(app[2])
                    .append("\" version=\"").append(app[3]).append("\" size=\"").append(apk(app).length)
                    .append("\" icon=\"").append(base).append("/ad/icon/").append(app[0]).append(".png")
                    .append("\" banner=\"").append(base).append("/ad/banner/").append(app[0]).append(".png")
                    .append("\" url=\"").append(base).append("/ad/apk/").append(app[0]).append(".apk")
                    .append("\" desc=\"").append(app[7]).append("\"/>");
        }
        return xml.append("</apps>").toString();
    }

    private static List<String[]> read(String name) throws IOException
    {
        return StandInServer.rows(new File(StandInServer.DATA, "ad/" + name), -1);
    }

    private static String[] find(List<String[]> rows, String id)
    {
        for (String[] row : rows)
        {
            if (row[0].equals(id))
            {
                return row;
            }
        }
        return null;
    }

    /** The app's package file: its package name and version, and its payload bytes. */
    private static byte[] apk(String[] app) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            zip.putNextEntry(new ZipEntry("package.txt"));
            zip.write((app[2] + " " + app[3] + "\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("payload.bin"));
            byte[] payload = new byte[Integer.parseInt(app[4])];
            new Random(app[0].hashCode()).nextBytes(payload);
            zip.write(payload);
        }
        return bytes.toByteArray();
    }
}
