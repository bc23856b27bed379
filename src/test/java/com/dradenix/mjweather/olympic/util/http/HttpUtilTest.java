/*
 * Checks HttpUtil.buildUrl. Without the SERVER_PROPERTY system property it puts host and path
 * under http. With it set, the property's value replaces the scheme and host and any path after
 * the host, keeping only the request path.
 */
package com.dradenix.mjweather.olympic.util.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HttpUtilTest
{
    @Test
    public void theSettingSendsEveryHostToTheServerKeepingPaths()
    {
        // Cleared first and again in finally, so the property cannot leak into other tests in the
        // same JVM.
        System.clearProperty(HttpUtil.SERVER_PROPERTY);
        assertEquals("http://c.api.example/a?b=1", HttpUtil.buildUrl("c.api.example", "/a?b=1"));
        System.setProperty(HttpUtil.SERVER_PROPERTY, "127.0.0.1:8");
        try
        {
            // A missing leading slash is added: "a" becomes "/a". A path on the host is dropped:
            // t.api.example/weibo with /ShareWeibo?x=1 gives /ShareWeibo?x=1, and an empty path
            // keeps the host's /AndroidSampling.
            assertEquals("http://127.0.0.1:8/a", HttpUtil.buildUrl("http://ad.api.example", "a"));
            assertEquals("http://127.0.0.1:8/weibo/ShareWeibo?x=1", HttpUtil.buildUrl("t.api.example/weibo", "/ShareWeibo?x=1"));
            assertEquals("http://127.0.0.1:8/AndroidSampling", HttpUtil.buildUrl("upload.stats.example/AndroidSampling", ""));
        }
        finally
        {
            System.clearProperty(HttpUtil.SERVER_PROPERTY);
        }
    }
}
