package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.utils.QHttpClient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent Weibo SDK's user API (not Tencent's SDK; written from the app's
 * calls): the signed-in user's profile from the server stand-in, {"ret":0,"data":{"name":...}}.
 */
public class UserAPI
{
    private final QHttpClient mClient = new QHttpClient();

    /**
     * apiVersion is ignored here, unlike the SDK, which picks the OAuth version from it.
     */
    public UserAPI(String apiVersion)
    {
    }

    public String info(OAuthV1 oauth, String format) throws Exception
    {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("oauth_consumer_key", oauth.getOauthConsumerKey());
        params.put("oauth_token", oauth.getOauthToken());
        params.put("format", format);
        return mClient.httpGet("/api/user/info", params);
    }

    public void shutdownConnection()
    {
        mClient.shutdownConnection();
    }
}
