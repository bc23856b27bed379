package com.tencent.weibo.oauthv1;

import java.io.Serializable;

/**
 * Stand-in for the Tencent Weibo SDK's sign-in state (not Tencent's SDK; written from the app's
 * calls): the app's key and secret, the callback, and the token, secret and verifier the sign-in
 * hands out. It travels between the screens as an Intent extra.
 */
public class OAuthV1 implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String mOauthCallback;
    private String mOauthConsumerKey;
    private String mOauthConsumerSecret;
    private String mOauthToken;
    private String mOauthTokenSecret;
    private String mOauthVerifier;

    /** oauthCallback: where the sign-in page sends the browser back to ("null": its own page). */
    public OAuthV1(String oauthCallback)
    {
        mOauthCallback = oauthCallback;
    }

    public String getOauthCallback()
    {
        return mOauthCallback;
    }

    public String getOauthConsumerKey()
    {
        return mOauthConsumerKey;
    }

    public void setOauthConsumerKey(String key)
    {
        mOauthConsumerKey = key;
    }

    public String getOauthConsumerSecret()
    {
        return mOauthConsumerSecret;
    }

    public void setOauthConsumerSecret(String secret)
    {
        mOauthConsumerSecret = secret;
    }

    public String getOauthToken()
    {
        return mOauthToken;
    }

    public void setOauthToken(String token)
    {
        mOauthToken = token;
    }

    public String getOauthTokenSecret()
    {
        return mOauthTokenSecret;
    }

    public void setOauthTokenSecret(String secret)
    {
        mOauthTokenSecret = secret;
    }

    public String getOauthVerifier()
    {
        return mOauthVerifier;
    }

    public void setOauthVerifier(String verifier)
    {
        mOauthVerifier = verifier;
    }
}
