package com.tencent.weibo.oauthv1;

import com.dradenix.mjweather.olympic.util.http.HttpUtil;
import com.tencent.weibo.utils.QHttpClient;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent Weibo SDK's OAuth 1 sign-in (not Tencent's SDK; written from the app's
 * calls), against the server stand-in's /tencent paths: a request token, the authorize page where
 * the user signs in, then the access token for the token and verifier the page hands back.
 */
public class OAuthV1Client
{
    private static QHttpClient sClient = new QHttpClient();

    public static QHttpClient getQHttpClient()
    {
        return sClient;
    }

    public static void setQHttpClient(QHttpClient client)
    {
        sClient = client;
    }

    /** Gets a request token and its secret into oauth. */
    public static OAuthV1 requestToken(OAuthV1 oauth) throws Exception
    {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("oauth_consumer_key", oauth.getOauthConsumerKey());
        params.put("oauth_callback", oauth.getOauthCallback());
        // The request carries only the consumer key and callback, with no oauth_signature, nonce
        // or timestamp, whereas the Tencent SDK signs every OAuth 1 request with the consumer
        // secret as the protocol requires; accessToken below sends no signature either.
        return setToken(oauth, sClient.httpGet("/request_token", params));
    }

    /** The page where the user signs in and allows the request token. */
    public static String getAuthorizeUrl(OAuthV1 oauth)
    {
        return HttpUtil.buildUrl(QHttpClient.HOST,
                "/authorize?oauth_token=" + oauth.getOauthToken());
    }

    /**
     * Takes the token and verifier from the URL the authorize page sends the browser to; false
     * when the URL has no verifier for a token.
     */
    public static boolean parseAuthorization(String url, OAuthV1 oauth) throws Exception
    {
        Map<String, String> params = parse(url.substring(url.indexOf('?') + 1));
        if (params.get("oauth_token") == null || params.get("oauth_verifier") == null)
        {
            return false;
        }
        oauth.setOauthToken(params.get("oauth_token"));
        oauth.setOauthVerifier(params.get("oauth_verifier"));
        return true;
    }

    /** Trades the authorized request token and verifier for the access token and secret. */
    public static OAuthV1 accessToken(OAuthV1 oauth) throws Exception
    {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("oauth_consumer_key", oauth.getOauthConsumerKey());
        params.put("oauth_token", oauth.getOauthToken());
        params.put("oauth_verifier", oauth.getOauthVerifier());
        return setToken(oauth, sClient.httpGet("/access_token", params));
    }

    private static OAuthV1 setToken(OAuthV1 oauth, String answer) throws Exception
    {
        Map<String, String> params = parse(answer);
        if (params.get("oauth_token") == null)
        {
            throw new Exception("sign-in refused: " + answer);
        }
        oauth.setOauthToken(params.get("oauth_token"));
        oauth.setOauthTokenSecret(params.get("oauth_token_secret"));
        return oauth;
    }

    /** "a=1&b=2" into its decoded pairs. */
    private static Map<String, String> parse(String form) throws Exception
    {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
