package cn.domob.android.ads;

/**
 * Stand-in for the Domob ad SDK's settings (the SDK can't be had here): keeps the publisher id.
 */
public class DomobAdManager
{
    private static String sPublisherId;

    public static void setPublisherId(String id)
    {
        sPublisherId = id;
    }
}
