package cn.domob.android.ads;

/**
 * Stand-in for the Domob ad SDK's settings (the SDK can't be had here); the placeholder view
 * requests no ads, so the publisher id is not needed.
 */
public class DomobAdManager
{
    public static void setPublisherId(String id)
    {
    }
}
