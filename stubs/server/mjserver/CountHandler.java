package mjserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the servers that count what the app reports: attention, favourites, downloads and
 * ratings of a skin (/skin/Attention, /skin/Favourite, /skin/DownloadCount, /skin/Rating), ad
 * views and clicks (/ad/Stats) and page views of a city (/stat/PVUV). A request counts once, under
 * the last part of its path (or its Action), for the thing it names (SkinID, ADID, CityID or ID);
 * Rating=n also goes into that thing's mean rating. The answer is every count kept for the thing:
 *   <count id="7" DownloadCount="1" Favourite="2" rating="3.5"/>
 */
public class CountHandler implements HttpHandler
{
    private final Map<String, Map<String, Integer>> mCounts = new HashMap<String, Map<String, Integer>>();
    private final Map<String, int[]> mRatings = new HashMap<String, int[]>();

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = StandInServer.query(exchange);
        String id = null;
        for (String key : new String[] { "SkinID", "ADID", "CityID", "ID" })
        {
            id = id != null ? id : query.get(key);
        }
        if (id == null)
        {
            StandInServer.send(exchange, 400, "<error>缺少编号</error>");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String name = query.getOrDefault("Action", path.substring(path.lastIndexOf('/') + 1));
        StringBuilder answer = new StringBuilder("<count id=\"" + id + "\"");
        synchronized (this)
        {
            Map<String, Integer> counts = mCounts.computeIfAbsent(id, k -> new TreeMap<String, Integer>());
            counts.merge(name, 1, Integer::sum);
            int[] rating = mRatings.computeIfAbsent(id, k -> new int[2]);
            if (query.containsKey("Rating") && query.get("Rating").matches("[0-5]"))
            {
                rating[0] += Integer.parseInt(query.get("Rating"));
                rating[1]++;
            }
            for (Map.Entry<String, Integer> e : counts.entrySet())
            {
                answer.append(' ').append(e.getKey()).append("=\"").append(e.getValue()).append('"');
            }
            if (rating[1] > 0)
            {
                answer.append(" rating=\"").append(String.format(java.util.Locale.ROOT, "%.1f", rating[0] / (double) rating[1])).append('"');
            }
        }
        StandInServer.send(exchange, 200, answer.append("/>").toString());
    }
}
