package mjserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the app's small services, by path:
 *   /weather/Register                        a new registration code each time: <register code="MJ100001"/>
 *   /weather/SubmitSuggestion!submit.action  Content, Contact: kept (suggestions()); <result id="n"/>
 *   /albs/Locate?Lat=&Lon=                   the nearest city with weather data: <location cityid city km/>
 *   /cdn/Site?CityID=n&...&Sign=md5          the CDN site of the city's province, when Sign is the MD5
 *                                            of the parameters between CityID and Sign: <cdn cityid host/>
 *   /weather/DefaultWeb?CityID=n             a WML card whose <go href> is the city's weather page
 */
public class ServiceHandler implements HttpHandler
{
    private static final List<String[]> SUGGESTIONS = new ArrayList<String[]>();
    private int mRegistered;

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StandInServer.query(exchange);
        if (path.endsWith("/Register"))
        {
            synchronized (this)
            {
                StandInServer.send(exchange, 200, "<register code=\"MJ" + (100001 + mRegistered++) + "\"/>");
            }
        }
        else if (path.contains("SubmitSuggestion"))
        {
            String content = query.getOrDefault("Content", "");
            if (content.trim().length() == 0)
            {
                StandInServer.send(exchange, 400, "<error>意见为空</error>");
                return;
            }
            synchronized (SUGGESTIONS)
            {
                SUGGESTIONS.add(new String[] { content, query.getOrDefault("Contact", ""), query.getOrDefault("UserID", "") });
                StandInServer.send(exchange, 200, "<result id=\"" + SUGGESTIONS.size() + "\"/>");
            }
        }
        else if (path.endsWith("/Locate"))
        {
            locate(exchange, query);
        }
        else if (path.endsWith("/Site"))
        {
            String raw = exchange.getRequestURI().getRawQuery();
            String id = query.getOrDefault("CityID", "");
            int from = raw.indexOf('&') + 1;
            int sign = raw.lastIndexOf("&Sign=");
            if (!id.matches("\\d+") || sign < from || !md5(raw.substring(from, sign)).equals(raw.substring(sign + 6)))
            {
                StandInServer.send(exchange, 403, "<error>签名不对</error>");
                return;
            }
            int site = Integer.parseInt(id) / 100 % 3 + 1;
            StandInServer.send(exchange, 200, "<cdn cityid=\"" + id + "\" host=\"cdn" + site + ".mjweather.example\"/>");
        }
        else
        {
            String id = query.getOrDefault("CityID", "");
            Properties city = WeatherHandler.city(id);
            String go = city == null ? "<p>没有该城市</p>" : "<go href=\"http://m.mjweather.example/weather?CityID=" + id
                    + "&amp;City=" + URLEncoder.encode(city.getProperty("name"), "UTF-8") + "\"/>";
            StandInServer.send(exchange, 200, "<wml><card id=\"main\">" + go + "</card></wml>");
        }
    }

    /** What the suggestions said: {Content, Contact, UserID}, oldest first. */
    public static List<String[]> suggestions()
    {
        synchronized (SUGGESTIONS)
        {
            return new ArrayList<String[]>(SUGGESTIONS);
        }
    }

    private static void locate(HttpExchange exchange, Map<String, String> query) throws IOException
    {
        double lat;
        double lon;
        try
        {
            lat = Math.toRadians(Double.parseDouble(query.get("Lat")));
            lon = Math.toRadians(Double.parseDouble(query.get("Lon")));
        }
        catch (Exception e)
        {
            StandInServer.send(exchange, 400, "<error>位置不对</error>");
            return;
        }
        String best = null;
        double bestKm = Double.MAX_VALUE;
        for (File f : new File(StandInServer.DATA, "weather").listFiles())
        {
            String id = f.getName().replace(".properties", "");
            Properties c = WeatherHandler.city(id);
            double la = Math.toRadians(Double.parseDouble(c.getProperty("lat")));
            double lo = Math.toRadians(Double.parseDouble(c.getProperty("lon")));
            double km = 6371 * Math.acos(Math.min(1, Math.sin(lat) * Math.sin(la) + Math.cos(lat) * Math.cos(la) * Math.cos(lon - lo)));
            if (km < bestKm)
            {
                bestKm = km;
                best = id;
            }
        }
        StandInServer.send(exchange, 200, "<location cityid=\"" + best + "\" city=\"" + WeatherHandler.city(best).getProperty("name")
                + "\" km=\"" + Math.round(bestKm) + "\"/>");
    }

    private static String md5(String s)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
            {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
