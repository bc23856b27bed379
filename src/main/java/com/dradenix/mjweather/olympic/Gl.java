package com.dradenix.mjweather.olympic;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;

/**
 * The app's Application: the application context and the settings, kept in the default
 * SharedPreferences under the keys the preference screens write.
 */
public class Gl extends Application
{
    private static final String PARTNER_ID = "5";

    private static Context sContext;

    private static boolean sGpsLocationState;

    @Override
    public void onCreate()
    {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context Ct()
    {
        return sContext;
    }

    private static SharedPreferences prefs()
    {
        return PreferenceManager.getDefaultSharedPreferences(sContext);
    }

    public static Class<?> getMainActivityClass()
    {
        return TabSelectorActivity.class;
    }

    public static String getPartnerID()
    {
        return PARTNER_ID;
    }

    public static String getVersion()
    {
        try
        {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /** The registration code the server handed out; empty before the first registration. */
    public static String getRegCode()
    {
        return prefs().getString("RegCode", "");
    }

    public static boolean getGpsLocationState()
    {
        return sGpsLocationState;
    }

    /** Reads the GPS auto-location choice again from the preference its screen writes. */
    public static void resetGpsLocationState()
    {
        sGpsLocationState = prefs().getBoolean("CheckBox_Gps_Location", false);
    }
}
