package mjserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Tencent Weibo sign-in and posting service the app's Tencent SDK stand-in
 * (stubs/tencent) talks to. It hands out tokens, knows who signed in and keeps the posts:
 *   /tencent/request_token  oauth_consumer_key, oauth_callback: "oauth_token=T&oauth_token_secret=S"
 *   /tencent/authorize      oauth_token: the sign-in page (a name field); with name: the user is
 *                           signed in and the browser goes back to the callback ("null": the page
 *                           /tencent/authorized) with ?oauth_token=T&oauth_verifier=V
 *   /tencent/access_token   oauth_token, oauth_verifier: the access token and secret of the user
 *   /tencent/api/user/info  oauth_token: {"ret":0,"data":{"name":N}}
 *   /tencent/api/t/add      oauth_token, content (1 to 140 characters): {"ret":0,"data":{"id":I}}
 *   /tencent/api/t/add_pic  the same as a multipart POST with the picture in the field pic
 *   /tencent/posts          name: the user's posts, one a line ("[picture N bytes]" after one)
 * An access token it did not hand out answers {"ret":4,"errcode":14} (sign-in expired); a bad post
 * {"ret":1}. Refused token requests answer 401.
 */
public class TencentHandler implements HttpHandler
{
    /** Request token: secret, callback, then name and verifier once signed in. */
    private final Map<String, String[]> mRequests = new HashMap<String, String[]>();
    /** Access token: user name. */
    private final Map<String, String> mUsers = new HashMap<String, String>();
    /** Posts: name, content, picture size or null. */
    private final List<Object[]> mPosts = new ArrayList<Object[]>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath().substring("/tencent".length());
        Map<String, String> q = StandInServer.query(exchange);
        Map<String, byte[]> form = StandInServer.form(exchange);
        for (Map.Entry<String, byte[]> field : form.entrySet())
        {
            q.put(field.getKey(), new String(field.getValue(), "UTF-8"));
        }
        String token = q.get("oauth_token");
        String[] request = token == null ? null : mRequests.get(token);
        if (path.equals("/request_token"))
        {
            if (q.get("oauth_consumer_key") == null || q.get("oauth_consumer_key").length() == 0)
            {
                StandInServer.send(exchange, 401, "error=no consumer key");
                return;
            }
            String newToken = UUID.randomUUID().toString();
            String secret = UUID.randomUUID().toString();
            mRequests.put(newToken, new String[] { secret, q.get("oauth_callback"), null, null });
            StandInServer.send(exchange, 200, "oauth_token=" + newToken + "&oauth_token_secret=" + secret);
        }
        else if (path.equals("/authorize"))
        {
            authorize(exchange, token, request, q.get("name"));
        }
        else if (path.equals("/authorized"))
        {
            page(exchange, 200, "已授权，请返回应用。");
        }
        else if (path.equals("/access_token"))
        {
            if (request == null || request[3] == null || !request[3].equals(q.get("oauth_verifier")))
            {
                StandInServer.send(exchange, 401, "error=not authorized");
                return;
            }
            mRequests.remove(token);
            String access = UUID.randomUUID().toString();
            mUsers.put(access, request[2]);
            StandInServer.send(exchange, 200, "oauth_token=" + access + "&oauth_token_secret=" + UUID.randomUUID()
                    + "&name=" + request[2]);
        }
        else if (path.equals("/posts"))
        {
            StringBuilder posts = new StringBuilder();
            for (Object[] post : mPosts)
            {
                if (post[0].equals(q.get("name")))
                {
                    posts.append(post[1]).append(post[2] == null ? "" : " [picture " + post[2] + " bytes]").append('\n');
                }
            }
            StandInServer.send(exchange, 200, posts.toString());
        }
        else if (!path.startsWith("/api/"))
        {
            StandInServer.send(exchange, 404, "");
        }
        else if (token == null || !mUsers.containsKey(token))
        {
            StandInServer.send(exchange, 200, "{\"ret\":4,\"errcode\":14,\"msg\":\"token expired\"}");
        }
        else if (path.equals("/api/user/info"))
        {
            StandInServer.send(exchange, 200, "{\"ret\":0,\"data\":{\"name\":\"" + mUsers.get(token).replace("\"", "") + "\"}}");
        }
        else
        {
            post(exchange, mUsers.get(token), q.get("content"), path.equals("/api/t/add_pic"), form.get("pic"));
        }
    }

    private void authorize(HttpExchange exchange, String token, String[] request, String name) throws IOException
    {
        if (request == null)
        {
            page(exchange, 400, "请求无效。");
        }
        else if (name == null || name.trim().length() == 0)
        {
            page(exchange, 200, "<form action=\"/tencent/authorize\"><input type=\"hidden\" name=\"oauth_token\" value=\""
                    + token + "\">帐号：<input name=\"name\"><input type=\"submit\" value=\"授权\"></form>");
        }
        else
        {
            request[2] = name.trim();
            request[3] = UUID.randomUUID().toString().substring(0, 8);
            String back = request[1] == null || request[1].equals("null") ? "/tencent/authorized" : request[1];
            exchange.getResponseHeaders().set("Location", back + "?oauth_token=" + token + "&oauth_verifier=" + request[3]);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        }
    }

    private void post(HttpExchange exchange, String name, String content, boolean withPicture, byte[] picture)
            throws IOException
    {
        picture = withPicture ? picture : null;
        if (content == null || content.length() == 0 || content.length() > 140 || (withPicture && picture == null))
        {
            StandInServer.send(exchange, 200, "{\"ret\":1,\"errcode\":0,\"msg\":\"bad post\"}");
            return;
        }
        mPosts.add(new Object[] { name, content, picture == null ? null : picture.length });
        System.out.println("tencent stand-in: " + name + " posted " + content
                + (picture == null ? "" : " with a picture of " + picture.length + " bytes"));
        StandInServer.send(exchange, 200, "{\"ret\":0,\"data\":{\"id\":" + mPosts.size() + "}}");
    }

    private static void page(HttpExchange exchange, int code, String body) throws IOException
    {
        StandInServer.send(exchange, code, ("<html><body>" + body + "</body></html>").getBytes("UTF-8"),
                "text/html; charset=utf-8");
    }
}
