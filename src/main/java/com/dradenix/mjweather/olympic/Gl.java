/*
 * Holds the application context and every user setting, stored in the default SharedPreferences.
 * onCreate must run before any other method, because prefs(), getVersion and the file helpers all
 * go through sContext. Some settings are cached in static fields that change only when their reset
 * method rereads the preference, so code that writes one of those keys must call its reset
 * afterwards. The other settings are read from the preferences on every call. Savers use commit,
 * which writes before returning, or apply, which queues the disk write but updates the in-memory
 * values at once.
 */
package com.dradenix.mjweather.olympic;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;
import com.dradenix.mjweather.olympic.widget.skin.SkinInfo;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.util.Util;

/**
 * The app's Application: the application context and the settings, kept in the default
 * SharedPreferences under the keys the preference screens write.
 */
public class Gl extends Application
{
    private static final String PARTNER_ID = "5";

    /**
     * Set in onCreate and null until then.
     */
    private static Context sContext;

    /**
     * Cached copy of CheckBox_Gps_Location, changed only by resetGpsLocationState.
     */
    private static boolean sGpsLocationState;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set first, because every reset call below reads the preferences through it.
        sContext = getApplicationContext();
        // Fill the cached fields from the stored preferences, so the getters return saved choices
        // from the first call.
        resetGpsLocationState();
        resetClockAnimationItem();
        resetAutoUpdate();
        resetShareSettings();
        resetAutoVoicePlay();
        resetAlarmOnlyWorkingDay();
        // Loaded last, once the context exists.
        WeatherData.load();
    }

    public static Context Ct()
    {
        return sContext;
    }

    private static SharedPreferences prefs()
    {
        // Looked up on every call instead of held in a field; Android returns the same
        // SharedPreferences instance for the same name and process.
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
            // versionName from the installed package; any failure, such as the package not being
            // found, returns "".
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

    // ---- widget skins ----

    private static SkinInfo sCurrentSkin4x2;
    /**
     * The loaded skin per widget size, held only in memory: null until a setter stores one, and
     * again after the process restarts.
     */
    private static SkinInfo sCurrentSkin5x1;
    private static SkinInfo sCurrentSkin5x2;

    /** The screen resolution nearest to this display's, portrait. */
    public static SkinInfo.ScreenResolution getScreenResolution()
    {
        DisplayMetrics dm = sContext.getResources().getDisplayMetrics();
        // The smaller side is taken as width and the larger as height, so portrait and landscape
        // give the same match.
        int w = Math.min(dm.widthPixels, dm.heightPixels);
        int h = Math.max(dm.widthPixels, dm.heightPixels);
        SkinInfo.ScreenResolution best = SkinInfo.ScreenResolution.SR_320_480;
        int bestDiff = Integer.MAX_VALUE;
        for (SkinInfo.ScreenResolution r : SkinInfo.ScreenResolution.values())
        {
            // Manhattan distance between the two sizes: a 1080x1920 display scores |width−1080| +
            // |height−1920| for each resolution. The first value checked always replaces the
            // starting best, because its diff is below Integer.MAX_VALUE.
            int diff = Math.abs(r.getWidth() - w) + Math.abs(r.getHeight() - h);
            // Strictly smaller, so on a tie the resolution listed first in the enum wins.
            if (diff < bestDiff)
            {
                best = r;
                bestDiff = diff;
            }
        }
        return best;
    }

    /** The screen type the widget builders lay out for (the ScreenResolution's ordinal). */
    public static int getScreenTypeIntValue()
    {
        // Depends on declaration order, so reordering ScreenResolution changes these numbers.
        return getScreenResolution().ordinal();
    }

    /** The screen type as the skin XML's Resolution attribute writes it, "W*H". */
    public static String getScreenTypeString()
    {
        return getScreenResolution().toString();
    }

    public static SkinInfo getCurrentSkin4x2()
    {
        return sCurrentSkin4x2;
    }

    public static void setCurrentSkin4x2(SkinInfo skin)
    {
        sCurrentSkin4x2 = skin;
    }

    public static SkinInfo getCurrentSkin5x1()
    {
        return sCurrentSkin5x1;
    }

    public static void setCurrentSkin5x1(SkinInfo skin)
    {
        sCurrentSkin5x1 = skin;
    }

    public static SkinInfo getCurrentSkin5x2()
    {
        return sCurrentSkin5x2;
    }

    public static void setCurrentSkin5x2(SkinInfo skin)
    {
        sCurrentSkin5x2 = skin;
    }

    /** The folder name of the skin in use; "ORG" is the built-in default skin. */
    public static String getCurrentSkinDir()
    {
        return prefs().getString("CurrentSkinDir", "ORG");
    }

    public static void saveCurrentSkinDir(String dir)
    {
        // commit writes synchronously, so the new folder name is on disk when this returns.
        prefs().edit().putString("CurrentSkinDir", dir).commit();
    }

    /**
     * Whether the skin is read from a copy in the app's private files: the preference the desktop
     * settings write, read each time (a failed load flips the box back after the click).
     */
    public static boolean getIsLoadSkinToMemory()
    {
        return prefs().getBoolean("Is_Load_Skin_To_Memory", false);
    }

    // ---- weather data and auto update ----

    private static boolean sAutoUpdate;

    public static int getCurrentCityIndex()
    {
        // Stored as an int; 0, the first city, when none was saved.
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
        // Defaults to true, so auto update is on until the box is cleared.
        sAutoUpdate = prefs().getBoolean("checkbox_preference", true);
    }

    /** Hours between two automatic updates, 0.5 to 24. */
    public static float getUpdateInterval()
    {
        // Stored as a float, 3 hours when unset; the range is not checked here.
        return prefs().getFloat("update_interval", 3.0f);
    }

    public static void saveUpdateInterval(float hours)
    {
        prefs().edit().putFloat("update_interval", hours).apply();
    }

    /** "HH:mm": automatic updates run from the start time to the end time of each day. */
    public static String getUpdateStartTime()
    {
        // Updates run from 06:00 to 22:00 when nothing is saved; the strings are returned as
        // stored, without parsing.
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

    // ---- widgets: background, clock animation, custom hot areas ----

    private static boolean sClockAnimationEnable;
    private static int sClockAnimationItem;

    /** The widget background chosen in the desktop settings (array_widget_bg): 0 the skin's, 1 none. */
    public static int getWidgetUseBackground()
    {
        return prefs().getInt("widget_use_background", 0);
    }

    public static void saveWidgetUseBackground(int which)
    {
        // commit, so the value is written before ShowBackGroundCheck starts the widget update.
        prefs().edit().putInt("widget_use_background", which).commit();
    }

    /** Reads the clock animation check box of the desktop settings again. */
    public static void resetClockAnimationEnable()
    {
        // Defaults to true when the box was never saved.
        sClockAnimationEnable = prefs().getBoolean("clock_animation", true);
    }

    /** The clock animation chosen (clock_anim_entries), 3 by default. */
    public static int getClockAnimationItem()
    {
        return sClockAnimationItem;
    }

    /** Reads the clock animation list of the desktop settings again. */
    public static void resetClockAnimationItem()
    {
        // List preferences store strings, so the value is parsed; a non-numeric string throws
        // NumberFormatException here and in onCreate.
        sClockAnimationItem = Integer.parseInt(prefs().getString("clock_animation_items", "3"));
    }

    /**
     * What nine-grid slot which (1 to 6) opens: "package|class" of an app, or a built-in
     * action ("default|default", "none|none", "updatenow|updatenow", ...), as CustomLoaderActivity
     * lists them; the default when none was chosen.
     */
    public static String getCustomLoaderValue(int which)
    {
        // Keys are numbered per slot, so slot 3 reads custom_loader_value_3.
        return prefs().getString("custom_loader_value_" + which, "default|default");
    }

    public static void saveCustomLoaderValue(String value, int which)
    {
        prefs().edit().putString("custom_loader_value_" + which, value).commit();
    }

    /** The name shown for nine-grid slot which. */
    public static String getCustomLoaderName(int which)
    {
        // The fallback name is the localized custom_app_default string, read through sContext.
        return prefs().getString("custom_loader_name_" + which, sContext.getString(R.string.custom_app_default));
    }

    public static void saveCustomLoaderName(String name, int which)
    {
        prefs().edit().putString("custom_loader_name_" + which, name).commit();
    }

    /** As getCustomLoaderValue, for hot area which of the widgets of size ("4x2", "4x1"). */
    public static String getHotAreaCustomLoaderValue(int which, String size)
    {
        // The key includes the size, so slot 2 of the 4x2 widgets is hotarea_loader_value_4x2_2
        // and each size keeps its own slots.
        return prefs().getString("hotarea_loader_value_" + size + "_" + which, "default|default");
    }

    public static void saveHotAreaCustomLoaderValue(String value, int which, String size)
    {
        prefs().edit().putString("hotarea_loader_value_" + size + "_" + which, value).commit();
    }

    public static String getHotAreaCustomLoaderName(int which, String size)
    {
        return prefs().getString("hotarea_loader_name_" + size + "_" + which, sContext.getString(R.string.custom_app_default));
    }

    public static void saveHotAreaCustomLoaderName(String name, int which, String size)
    {
        prefs().edit().putString("hotarea_loader_name_" + size + "_" + which, name).commit();
    }

    /** Every nine-grid slot and hot area back to its default. */
    public static void clearAllCustomLoadInfo()
    {
        SharedPreferences.Editor editor = prefs().edit();
        // All keys are scanned and removed through one editor, so a single commit clears them
        // together; afterwards the getters return their defaults again.
        for (String key : prefs().getAll().keySet())
        {
            // Both prefixes cover values and names alike, for example custom_loader_name_1 and
            // hotarea_loader_value_4x2_1.
            if (key.startsWith("custom_loader_") || key.startsWith("hotarea_loader_"))
            {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    // ---- sharing ----

    private static int sShareForecastDays;
    /**
     * Cached share settings, filled by resetShareSettings from onCreate and refreshed by their own
     * reset methods.
     */
    private static int sAutoShareCity;
    private static String sAutoShareType;
    private static String sManualShareType;
    private static boolean sEnableAutoShare;

    /** "HH:mm" of the daily auto share. */
    public static String getAutoShareTime()
    {
        return prefs().getString("auto_share_time", "08:00");
    }

    public static void saveAutoShareTime(String time)
    {
        prefs().edit().putString("auto_share_time", time).apply();
    }

    /** The user's words appended to the shared weather; empty when none. */
    public static String getSharePersonalRegards()
    {
        return prefs().getString("share_personal_regards", "");
    }

    public static void saveSharePersonalRegards(String regards)
    {
        prefs().edit().putString("share_personal_regards", regards).apply();
    }

    /** Days of forecast in the share text, 2 or 3. */
    public static int getShareForecastDays()
    {
        return sShareForecastDays;
    }

    /** Reads the share settings again from the preferences the share settings screen writes. */
    public static void resetShareForcastDays()
    {
        // Parsed from the list preference's string; "3" when unset.
        sShareForecastDays = Integer.parseInt(prefs().getString("share_days_list_preference", "3"));
    }

    /** Index of the auto-share city in the city list; -1: the current city. */
    public static int getAutoShareCity()
    {
        return sAutoShareCity;
    }

    public static void resetAutoShareCity()
    {
        // An unset preference gives "-1", which parses to -1, the current city.
        sAutoShareCity = Integer.parseInt(prefs().getString("share_city_list_preference", "-1"));
    }

    /** "1": picture and text, "0": text only. */
    public static String getAutoShareType()
    {
        return sAutoShareType;
    }

    public static void resetAutoShareType()
    {
        // Kept as the string the list preference stores, not parsed.
        sAutoShareType = prefs().getString("share_type_list_preference", "1");
    }

    public static String getManualShareType()
    {
        return sManualShareType;
    }

    public static void resetManualShareType()
    {
        sManualShareType = prefs().getString("share_manual_type_list_preference", "1");
    }

    public static boolean getEnableAutoShare()
    {
        return sEnableAutoShare;
    }

    public static void resetEnableAutoShare()
    {
        sEnableAutoShare = prefs().getBoolean("share_checkbox_preference", false);
    }

    /** Reads all the share choices above again. */
    public static void resetShareSettings()
    {
        // The order does not matter, because each reset reads only its own key.
        resetShareForcastDays();
        resetAutoShareCity();
        resetAutoShareType();
        resetManualShareType();
        resetEnableAutoShare();
    }

    /** "yyyy-MM-dd" of the last daily auto share tried / that succeeded. */
    public static String getLastTryShareDate()
    {
        // "0000-00-00" when unset, a value no real date equals.
        return prefs().getString("last_try_share_date", "0000-00-00");
    }

    public static void saveLastTryShareDate(String date)
    {
        prefs().edit().putString("last_try_share_date", date).apply();
    }

    public static String getLastSuccessShareDate()
    {
        return prefs().getString("last_success_share_date", "0000-00-00");
    }

    public static void saveLastSuccessShareDate(String date)
    {
        prefs().edit().putString("last_success_share_date", date).apply();
    }

    /** The Tencent Weibo access token and secret of a signed-in user. */
    public static String getTencentOauthToken(String user)
    {
        // Keys carry the user name, so each signed-in user keeps a separate token and secret; ""
        // when none was saved.
        return prefs().getString("tencent_token_" + user, "");
    }

    public static void saveTencentOauthToken(String user, String token)
    {
        prefs().edit().putString("tencent_token_" + user, token).apply();
    }

    public static String getTencentOauthTokenSecret(String user)
    {
        return prefs().getString("tencent_secret_" + user, "");
    }

    public static void saveTencentOauthTokenSecret(String user, String secret)
    {
        prefs().edit().putString("tencent_secret_" + user, secret).apply();
    }

    // ---- voice broadcast (keys as in R.xml.auto_voice_setting) ----

    private static boolean sAutoVoicePlay;
    /**
     * Both default to false when their boxes were never saved; onCreate fills them.
     */
    private static boolean sAlarmOnlyWorkingDay;

    /** Whether the daily voice broadcast is on; the voice settings' check box writes it. */
    public static boolean getAutoVoicePlay()
    {
        return sAutoVoicePlay;
    }

    /** Reads the voice broadcast choice again from the preference its screen writes. */
    public static void resetAutoVoicePlay()
    {
        sAutoVoicePlay = prefs().getBoolean("EnableAutoVoicePlay", false);
    }

    /** Whether the daily broadcast is spoken on working days (Monday to Friday) only. */
    public static boolean getAlarmOnlyWorkingDay()
    {
        return sAlarmOnlyWorkingDay;
    }

    public static void resetAlarmOnlyWorkingDay()
    {
        sAlarmOnlyWorkingDay = prefs().getBoolean("alarm_only_working_day", false);
    }

    /** "HH:mm" of the daily voice broadcast. */
    public static String getAutoVoiceTime()
    {
        // 07:30 when nothing is saved under the key setautotime.
        return prefs().getString("setautotime", "07:30");
    }

    public static void saveAutoVoiceTime(String time)
    {
        prefs().edit().putString("setautotime", time).apply();
    }

    /** True once the user chose not to be reminded of the voice data update again. */
    public static boolean getIsNotifyVoiceDataUpdate()
    {
        // false until saved as true, which ShowVoiceDownLoad does when its box is checked.
        return prefs().getBoolean("is_notify_voice_data_update", false);
    }

    public static void saveIsNotifyVoiceDataUpdate(boolean notified)
    {
        prefs().edit().putBoolean("is_notify_voice_data_update", notified).apply();
    }

    // ---- push check, statistics, life images ----

    /** "yyyy/MM/dd" of the last push check that needs no repeat today; "" before the first. */
    public static String getLastCheckPushDate()
    {
        // The "" default differs from every real date.
        return prefs().getString("last_check_push_date", "");
    }

    public static void saveLastCheckPushDate(String date)
    {
        prefs().edit().putString("last_check_push_date", date).apply();
    }

    /** "yyyy/MM/dd" when the life image cache was last cleared; "" when never. */
    public static String getLifeImgDate()
    {
        return prefs().getString("life_img_date", "");
    }

    public static void setLifeImgDate(String date)
    {
        prefs().edit().putString("life_img_date", date).apply();
    }

    /** Whether weather alerts are notified (auto update settings). */
    public static boolean getAlertNotificationEnable()
    {
        // On by default.
        return prefs().getBoolean("alert_notification_enable", true);
    }

    // ---- weather screen ----

    /** Whether the tutorial was shown; it shows on the app's first start only. */
    public static boolean getTutorialShown()
    {
        return prefs().getBoolean("tutorial_shown", false);
    }

    public static void saveTutorialShown()
    {
        // Only ever stores true; nothing in Gl clears it.
        prefs().edit().putBoolean("tutorial_shown", true).apply();
    }

    // ---- skin store and package events ----

    private static boolean sDownloadListInvalid;

    /** Marks the installed skins list as out of date (a skin package is being installed). */
    public static void setDownloadListInvalid(boolean invalid)
    {
        // Held only in memory, so it goes back to false when the process restarts.
        sDownloadListInvalid = invalid;
    }

    public static void saveSkinApkInstalled(boolean installed)
    {
        prefs().edit().putBoolean("SkinApkInstalled", installed).commit();
    }

    /** Whether a built-in test skin ("ORGF" + n) may still be in use, checked when the app is replaced. */
    public static boolean getIsFirstTestInSkin()
    {
        // true until saved otherwise.
        return prefs().getBoolean("IsFirstTestInSkin", true);
    }

    public static void saveIsFirstTestInSkin(boolean first)
    {
        prefs().edit().putBoolean("IsFirstTestInSkin", first).commit();
    }

    /** The version of the almanac database (huangli.db) in the private files; 0 before any. */
    public static int getHuangLiDBVersion()
    {
        return prefs().getInt("HuangLiDBVersion", 0);
    }

    /** Deletes the cities' weather files of the old format, "city" + slot + ".xml". */
    public static void removeAllOldCityXml()
    {
        // fileList gives the names in the app's private files folder.
        for (String name : sContext.fileList())
        {
            // matches needs the whole name to fit, so city2.xml and city10.xml are deleted while
            // city.xml and city2.xml.bak stay.
            if (name.matches("city\\d+\\.xml"))
            {
                sContext.deleteFile(name);
            }
        }
    }

    public static void saveAdON(boolean on)
    {
        prefs().edit().putBoolean("AdON", on).commit();
    }

    /** Whether ads are on for a new install. */
    public static boolean getDefaultUmengSwitch()
    {
        // Always true, whatever saveAdON stored.
        return true;
    }

    /** Records the version of the almanac database copied to huangli.db. */
    public static void saveHuangLiDBVersion(int version)
    {
        prefs().edit().putInt("HuangLiDBVersion", version).commit();
    }

    /** The day ("yyyy/MM/dd") the ad list of a slot (a place, a category, 5: the categories) was last loaded; "" if never. */
    public static String getADUpdateSuccessTime(int slot)
    {
        return prefs().getString("ADUpdateSuccessTime" + slot, "");
    }

    public static void saveADUpdateSuccessTime(int slot)
    {
        // Stores today's date from Util.getCurrentDate, not a value passed in.
        prefs().edit().putString("ADUpdateSuccessTime" + slot, Util.getCurrentDate()).commit();
    }

    public static void resetADUpdateTime(int slot)
    {
        // "" is the same as the unset default of getADUpdateSuccessTime.
        prefs().edit().putString("ADUpdateSuccessTime" + slot, "").commit();
    }

    /** Marks that the shown data changed (e.g. a days-matter was deleted), so the weather screen redraws. */
    public static void setChangedCity(boolean changed)
    {
        // apply queues the disk write; readers of the preferences see the new value at once.
        prefs().edit().putBoolean("changed_city", changed).apply();
    }
}
