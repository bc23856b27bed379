package mjserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the update and push server, from the newest version and the ad in data/push.properties:
 *   /weather/CheckVerAd?Version=v&UserID=u...  (checkVerAd)
 *     <info ver="yyyyMMdd" sample="0|1" sc="n"><supd .../><adv title url desc/></info>
 *     sc = 1 when v is below the newest version (supd), + 2 when v is below ad.before (adv);
 *     sample = 1 when today's statistics file from u has not come yet (SamplingHandler).
 *   /weather/CheckUpdate.action?Version=v...  (checkVersion)
 *     <info><supd ver info mjurl mkurl optional/></info>, without supd when v is the newest.
 * supd optional="false" when v is below forced_below.
 */
public class PushHandler implements HttpHandler
{
    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        Properties push = StandInServer.properties(new File(StandInServer.DATA, "push.properties"));
        Map<String, String> query = StandInServer.query(exchange);
        String version = query.getOrDefault("Version", "0");
        boolean newer = compare(version, push.getProperty("version")) < 0;
        String supd = !newer ? "" : "<supd ver=\"" + push.getProperty("version") + "\" info=\"" + push.getProperty("info")
                + "\" mjurl=\"" + push.getProperty("mjurl") + "\" mkurl=\"" + push.getProperty("mkurl")
                + "\" optional=\"" + (compare(version, push.getProperty("forced_below")) >= 0) + "\"/>";
        if (exchange.getRequestURI().getPath().endsWith("CheckUpdate.action"))
        {
            StandInServer.send(exchange, 200, "<info>" + supd + "</info>");
            return;
        }
        boolean ad = compare(version, push.getProperty("ad.before")) < 0;
        String adv = !ad ? "" : "<adv title=\"" + push.getProperty("ad.title") + "\" url=\"" + push.getProperty("ad.url")
                + "\" desc=\"" + push.getProperty("ad.desc") + "\"/>";
        boolean sample = !SamplingHandler.hasToday(query.getOrDefault("UserID", ""));
        StandInServer.send(exchange, 200, "<info ver=\"" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                + "\" sample=\"" + (sample ? 1 : 0) + "\" sc=\"" + ((newer ? 1 : 0) + (ad ? 2 : 0)) + "\">" + supd + adv + "</info>");
    }

    /** Compares dotted versions number by number ("1.10" after "1.9"). */
    static int compare(String a, String b)
    {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            int d = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (d != 0)
            {
                return d;
            }
        }
        return 0;
    }

    private static int number(String s)
    {
        return s.matches("\\d+") ? Integer.parseInt(s) : 0;
    }
}
