/*
 * Loads the Tencent Weibo authorize page for the OAuthV1 object passed in the oauth extra and
 * watches every URL the WebView reaches. takeAuthorization hands each URL to
 * OAuthV1Client.parseAuthorization together with mOAuth. The first URL it accepts ends the
 * activity, with mOAuth returned to the caller.
 */
package com.dradenix.mjweather.olympic.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;

/**
 * The Tencent Weibo sign-in page for the request token in the "oauth" extra. When the page sends
 * the browser back with the token and verifier, they go back to the caller in "oauth" with
 * result 1.
 */
public class TencentWebViewActivity extends Activity
{
    private static final String TAG = "TencentWebViewActivity";

    private OAuthV1 mOAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tencent_web_view);
        mOAuth = (OAuthV1) getIntent().getSerializableExtra("oauth");
        WebView webView = (WebView) findViewById(R.id.tencentWebView);
        webView.setWebViewClient(new WebViewClient()
        {
            // Returning true for the callback URL stops the WebView from loading it; onPageStarted
            // checks the same URLs for loads that never pass through here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return takeAuthorization(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                takeAuthorization(url);
            }
        });
        webView.loadUrl(OAuthV1Client.getAuthorizeUrl(mOAuth));
    }

    /** Whether url is the way back with the verifier; then returns it to the caller. */
    private boolean takeAuthorization(String url)
    {
        try
        {
            // The isFinishing check keeps the result from being set twice when both hooks see the
            // same callback URL.
            if (isFinishing() || !OAuthV1Client.parseAuthorization(url, mOAuth))
            {
                return false;
            }
        }
        catch (Exception e)
        {
            MojiLog.e(TAG, "authorization not read", e);
            return false;
        }
        // The result code is 1, not RESULT_OK, so the caller must test for 1.
        setResult(1, new Intent().putExtra("oauth", mOAuth));
        finish();
        return true;
    }
}
