package com.dradenix.mjweather.olympic;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;
import com.dradenix.mjweather.olympic.common.WeatherData;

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
        resetAutoUpdate();
        WeatherData.load();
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

    // ---- weather data and auto update ----

    private static boolean sAutoUpdate;

    public static int getCurrentCityIndex()
    {
        return prefs().getInt("current_city_index", 0);
    }

    public static void saveCurrentCityIndex(int index)
    {
        prefs().edit().putInt("current_city_index", index).apply();
    }

    /** Whether auto update is on; the auto update screen's check box writes it. */
    public static boolean getAutoUpdate()
    {
        return sAutoUpdate;
    }

    /** Reads the auto update choice again from the preference its screen writes. */
    public static void resetAutoUpdate()
    {
        sAutoUpdate = prefs().getBoolean("checkbox_preference", true);
    }

    /** Hours between two automatic updates, 0.5 to 24. */
    public static float getUpdateInterval()
    {
        return prefs().getFloat("update_interval", 3.0f);
    }

    public static void saveUpdateInterval(float hours)
    {
        prefs().edit().putFloat("update_interval", hours).apply();
    }

    /** "HH:mm": automatic updates run from the start time to the end time of each day. */
    public static String getUpdateStartTime()
    {
        return prefs().getString("update_start_time", "06:00");
    }

    public static void saveUpdateStartTime(String time)
    {
        prefs().edit().putString("update_start_time", time).apply();
    }

    public static String getUpdateEndTime()
    {
        return prefs().getString("update_end_time", "22:00");
    }

    public static void saveUpdateEndTime(String time)
    {
        prefs().edit().putString("update_end_time", time).apply();
    }

    /** "HH:mm" of the daily auto share. */
    public static String getAutoShareTime()
    {
        return prefs().getString("auto_share_time", "08:00");
    }

    /** The user's words appended to the shared weather; empty when none. */
    public static String getSharePersonalRegards()
    {
        return prefs().getString("share_personal_regards", "");
    }

    /** Marks that the shown data changed (e.g. a days-matter was deleted), so the weather screen redraws. */
    public static void setChangedCity(boolean changed)
    {
        prefs().edit().putBoolean("changed_city", changed).apply();
    }
}
