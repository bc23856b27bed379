package mjserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the weibo server (Sina and Kaixin accounts), with the accounts of
 * data/weibo.properties:
 *   /weibo/UploadImage  multipart POST of the picture (field Image): keeps it, answers
 *                       {"code":0,"ImagePath":"img/N.jpg"}
 *   /weibo/ShareWeibo   WeiboType (203 Sina, 303 Kaixin), UserName, Content, ImagePath; Password in
 *                       the multipart POST body: checks the password; an empty Content only binds,
 *                       else the post is kept.
 *                       Answers {"code":C}: 0 done, -2 wrong user or password, -3 more than
 *                       POSTS_PER_HOUR posts in the last hour, -4 picture not uploaded, -5 bad request.
 *   /weibo/SMSRegister  ISP: "0\r\nservice_code:NUMBER", the long number to register by SMS;
 *                       "1\r\nno service" for an operator without one.
 *   /weibo/Posts        UserName: the user's posts, one a line, "content [picture path]"; to see
 *                       what was shared.
 */
public class WeiboHandler implements HttpHandler
{
    static final int POSTS_PER_HOUR = 10;

    private final Properties mData;
    private final Map<String, byte[]> mImages = new HashMap<String, byte[]>();
    /** Posts kept: microblog, user, content, picture path, time. */
    private final List<Object[]> mPosts = new ArrayList<Object[]>();

    WeiboHandler()
    {
        try
        {
            mData = StandInServer.properties(new File(StandInServer.DATA, "weibo.properties"));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = StandInServer.query(exchange);
        if (path.endsWith("/UploadImage"))
        {
            byte[] image = StandInServer.form(exchange).get("Image");
            if (image == null || image.length == 0)
            {
                StandInServer.send(exchange, 200, "{\"code\":-5}");
                return;
            }
            String name = "img/" + (mImages.size() + 1) + ".jpg";
            mImages.put(name, image);
            StandInServer.send(exchange, 200, "{\"code\":0,\"ImagePath\":\"" + name + "\"}");
        }
        else if (path.endsWith("/ShareWeibo"))
        {
            byte[] password = StandInServer.form(exchange).get("Password");
            q.put("Password", password == null ? null : new String(password, StandardCharsets.UTF_8));
            StandInServer.send(exchange, 200, "{\"code\":" + share(q) + "}");
        }
        else if (path.endsWith("/SMSRegister"))
        {
            String number = mData.getProperty("sms." + q.get("ISP"));
            StandInServer.send(exchange, 200, number == null ? "1\r\nno service" : "0\r\nservice_code:" + number);
        }
        else if (path.endsWith("/Posts"))
        {
            StringBuilder posts = new StringBuilder();
            for (Object[] post : mPosts)
            {
                if (post[1].equals(q.get("UserName")))
                {
                    posts.append(post[2]).append(post[3] == null ? "" : " [" + post[3] + "]").append('\n');
                }
            }
            StandInServer.send(exchange, 200, posts.toString());
        }
        else
        {
            StandInServer.send(exchange, 404, "");
        }
    }

    private int share(Map<String, String> q)
    {
        String blog = "203".equals(q.get("WeiboType")) ? "sina" : "303".equals(q.get("WeiboType")) ? "kaixin" : null;
        String user = q.get("UserName");
        String content = q.get("Content");
        if (blog == null || content == null)
        {
            return -5;
        }
        String password = mData.getProperty(blog + "." + user);
        if (password == null || !password.equals(q.get("Password")))
        {
            return -2;
        }
        if (content.length() == 0)
        {
            return 0;
        }
        String picture = q.get("ImagePath");
        if (picture != null && !mImages.containsKey(picture))
        {
            return -4;
        }
        long now = System.currentTimeMillis();
        int recent = 0;
        for (Object[] post : mPosts)
        {
            recent += post[0].equals(blog) && post[1].equals(user) && now - (Long) post[4] < 3600000L ? 1 : 0;
        }
        if (recent >= POSTS_PER_HOUR)
        {
            return -3;
        }
        mPosts.add(new Object[] { blog, user, content, picture, now });
        System.out.println("weibo stand-in: " + blog + "/" + user + " posted " + content
                + (picture == null ? "" : " with " + picture));
        return 0;
    }
}
