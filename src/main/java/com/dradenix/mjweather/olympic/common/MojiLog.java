/*
 * Static pass-throughs to android.util.Log that hand the tag, message and throwable on unchanged,
 * so every call logs, whatever the build.
 */
package com.dradenix.mjweather.olympic.common;

import android.util.Log;

/**
 * The app's logging calls, passed on to android.util.Log.
 */
public class MojiLog
{
    /**
     * A compile-time constant, so isDevelopMode always returns false.
     */
    private static final boolean DEVELOP_MODE = false;

    public static boolean isDevelopMode()
    {
        return DEVELOP_MODE;
    }

    public static void v(String tag, String msg)
    {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr)
    {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg)
    {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr)
    {
        Log.e(tag, msg, tr);
    }
}
