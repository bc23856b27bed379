package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.utils.QHttpClient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent Weibo SDK's posting API (not Tencent's SDK; written from the app's
 * calls): posts a text, or a text with a picture, as the signed-in user to the server stand-in,
 * which keeps the posts. Answers are JSON: {"ret":0,...} when posted.
 */
public class TAPI
{
    private final QHttpClient mClient = new QHttpClient();

    /**
     * apiVersion is ignored here, whereas the Tencent Weibo SDK uses it to choose the OAuth
     * version its requests follow.
     */
    public TAPI(String apiVersion)
    {
    }

    public String add(OAuthV1 oauth, String format, String content, String clientip) throws Exception
    {
        return mClient.httpGet("/api/t/add", params(oauth, format, content, clientip));
    }

    /** picpath: the picture file to post with the text. */
    public String addPic(OAuthV1 oauth, String format, String content, String clientip, String picpath)
            throws Exception
    {
        return mClient.httpPostFile("/api/t/add_pic", params(oauth, format, content, clientip), "pic", picpath);
    }

    public void shutdownConnection()
    {
        mClient.shutdownConnection();
    }

    private static Map<String, String> params(OAuthV1 oauth, String format, String content, String clientip)
    {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("oauth_consumer_key", oauth.getOauthConsumerKey());
        params.put("oauth_token", oauth.getOauthToken());
        params.put("format", format);
        params.put("content", content);
        params.put("clientip", clientip);
        return params;
    }
}
