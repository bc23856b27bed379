/*
 * Helpers for the screens, widgets and services: device state checks, dates as Chinese text,
 * solar-term dates, update timing, widget hot-area launching and notifications. GetJQ tells
 * whether a date is one of the 24 solar terms by computing each candidate term's instant with
 * solarTermDate. solarTermDate solves for the moment sunApparentLongitude reaches that term's
 * longitude. The date helpers read times in a city's zone from cityZone, built from a whole-hour
 * offset. Activities outside the app are started through startOutside, which adds the new-task
 * flag and turns a missing activity into false.
 */
package com.dradenix.mjweather.olympic.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.os.Environment;
import android.provider.AlarmClock;
import android.widget.Toast;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Helpers shared by the screens, the widgets and the services.
 */
public class Util
{
    /**
     * Reports only whether the GPS provider is enabled; network location is not considered.
     */
    public static boolean IsOpenGPS(Context context)
    {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private static final String[] SOLAR_TERMS = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
            "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬",
            "小雪", "大雪", "冬至"};

    /**
     * 把 "yyyy/MM/dd" 或 "yyyy-MM-dd" 转成 "yyyy年M月d日"（withYear 为 false 时 "M月d日"）
     */
    public static String getConVertDate(String date, boolean withYear)
    {
        // Either separator is accepted, and parseInt drops leading zeros; e.g. "2012/08/08" gives
        // "2012年8月8日", or "8月8日" without the year.
        String[] f = date.trim().split("[/\\-]");
        String monthDay = Integer.parseInt(f[1]) + "月" + Integer.parseInt(f[2]) + "日";
        return withYear ? Integer.parseInt(f[0]) + "年" + monthDay : monthDay;
    }

    /**
     * 节气：给定日期（"yyyy年M月d日"）当天（北京时间）交节的节气名，不是节气日则为空串。
     * 每月两个节气，由太阳视黄经到达 15° 的整数倍的时刻算出。
     */
    public static String GetJQ(String chineseDate)
    {
        String[] f = chineseDate.split("[年月日]");
        int year = Integer.parseInt(f[0]);
        int month = Integer.parseInt(f[1]);
        int day = Integer.parseInt(f[2]);
        // Month m holds terms 2(m-1) and 2m-1; e.g. January checks 0 小寒 and 1 大寒.
        for (int term = 2 * (month - 1); term < 2 * month; term++)
        {
            java.util.Calendar c = solarTermDate(year, term);
            // Calendar months are zero-based, hence the +1.
            if (c.get(java.util.Calendar.MONTH) + 1 == month && c.get(java.util.Calendar.DAY_OF_MONTH) == day)
            {
                return SOLAR_TERMS[term];
            }
        }
        return "";
    }

    /**
     * year 年第 term 个节气（0 小寒 … 23 冬至）交节的北京时间日期（UTC 时区的 Calendar 中的年月日）
     */
    private static java.util.Calendar solarTermDate(int year, int term)
    {
        // Terms are 15° apart, starting at 285° for 小寒; e.g. term 5 (春分) is 360 % 360 = 0°.
        double longitude = (285 + 15 * term) % 360;
        // 儒略日（力学时）：从 1 月 6 日附近起，每个节气约 15.22 天，再以牛顿法逼近
        double jd = 2451545.0 + 365.2422 * (year - 2000) + 5 + 15.2184 * term - 0.5;
        // Each step moves jd by the longitude still missing, times about 1.0146 days per degree
        // (365.2422 / 360); eight steps let it settle.
        for (int i = 0; i < 8; i++)
        {
            double diff = longitude - sunApparentLongitude(jd);
            // Wraps the difference into [-180, 180) so a target near 0° is approached from the
            // near side, e.g. from 359° to 0° is +1°, not -359°.
            diff -= 360 * Math.floor((diff + 180) / 360);
            jd += diff * 365.2422 / 360;
        }
        // An estimate of ΔT, the gap between dynamical and universal time, in seconds; e.g. year
        // 2000 gives t = 1.8 and 32 × 3.24 − 20 ≈ 83.7 s, which /86400 turns into days.
        double t = (year - 1820) / 100.0;
        double deltaT = (32 * t * t - 20) / 86400;
        // JD 2440587.5 is the Unix epoch, so this yields epoch milliseconds; eight hours are added
        // so that the calendar's UTC fields read as the Beijing date.
        long millis = Math.round((jd - deltaT - 2440587.5) * 86400000.0) + 8 * 3600000L;
        java.util.Calendar c = new java.util.GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(millis);
        return c;
    }

    /** 太阳视黄经（度），儒略日 jd（力学时）；低精度公式，误差约 0.01° */
    private static double sunApparentLongitude(double jd)
    {
        // t counts Julian centuries from J2000.0 (JD 2451545.0).
        double t = (jd - 2451545.0) / 36525;
        // The mean longitude, then the mean anomaly in radians for the sine terms below.
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        // The equation of the centre, which takes the mean longitude to the true one.
        double center = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        // omega, the longitude of the Moon's ascending node, drives the nutation term; the
        // constant 0.00569° covers aberration.
        double lambda = l0 + center - 0.00569 - 0.00478 * Math.sin(omega);
        // Normalizes into [0, 360), also for negative values, since floor rounds down.
        return lambda - 360 * Math.floor(lambda / 360);
    }

    // ---- weather data ----

    private static final String[] ZHOU_WEEK_NAMES = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static boolean isConnectInternet(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline.
        return info != null && info.isConnected();
    }

    /** Whether the current city was never updated, or last updated longer ago than the update interval. */
    public static boolean isNeedUpdateByInterval()
    {
        String last = WeatherData.getCityInfo(Gl.getCurrentCityIndex()).m_lastUpdateTime;
        try
        {
            // The update time is read in the device's default zone; a null, empty or unparsable
            // time counts as due.
            long age = System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(last).getTime();
            // The interval is in hours, e.g. 3 gives 10,800,000 ms.
            return age >= Gl.getUpdateInterval() * 60 * 60 * 1000;
        }
        catch (Exception e)
        {
            return true;
        }
    }

    /** Today, "yyyy/MM/dd" (LifeUtil's). */
    public static String getCurrentDate()
    {
        return LifeUtil.getCurrentDate();
    }

    /** Days from date ("yyyy-MM-dd") to today in the city's timezone, e.g. "1" for yesterday; "" when date is bad. */
    public static String getDateDiff(String date, int timezone)
    {
        try
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(cityZone(timezone));
            // Formatting now and parsing it back gives midnight today in the city's zone, so the
            // time of day drops out of the difference.
            long today = format.parse(format.format(new Date())).getTime();
            // A future date gives a negative count, e.g. "-1" for tomorrow.
            return String.valueOf(Math.round((today - format.parse(date).getTime()) / (double) DAY_MILLIS));
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /** "" when dateTime ("yyyy-MM-dd HH:mm") is today in the city's timezone, else how many days ago, e.g. "2天前". */
    public static String getDateDiffDescription(String dateTime, int timezone)
    {
        String diff = getDateDiff(dateTime.split(" ")[0], timezone);
        // An empty (unparsable) result and zero or negative differences show nothing; only past
        // days get "N天前".
        if (diff.length() == 0 || Integer.parseInt(diff) <= 0)
        {
            return "";
        }
        return diff + "天前";
    }

    /** dateTime ("yyyy-MM-dd HH:mm", in the city's timezone) as "HH:mm" on this device's clock. */
    public static String getNowTimeByTimezone(String dateTime, int timezone)
    {
        try
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            format.setTimeZone(cityZone(timezone));
            // Parsed at the city's offset and formatted at the device's; e.g. "2012-08-08 20:00"
            // at GMT+8 shows "13:00" on a device at GMT+1.
            return new SimpleDateFormat("HH:mm").format(format.parse(dateTime));
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /** The name of a Calendar.DAY_OF_WEEK, e.g. "周一"; "" for any other number. */
    public static String GetZhouWeekName(int week)
    {
        // Calendar.SUNDAY is 1, so index week - 1 starts the week on 周日.
        return (week >= 1 && week <= 7) ? ZHOU_WEEK_NAMES[week - 1] : "";
    }

    private static TimeZone cityZone(int timezone)
    {
        // A whole-hour offset only, e.g. 8 gives "GMT+8" and -5 gives "GMT-5".
        return TimeZone.getTimeZone(String.format("GMT%+d", timezone));
    }

    // ---- widget hot areas ----

    /**
     * Opens what the custom hot areas screen saved for hot area slot of the widgets of size
     * ("4x2", "4x1"): an app ("package|class"), the voice broadcast, an update now, the almanac, the
     * nine-grid, or nothing ("none"). False when the slot keeps its own function ("default") or the app can't be opened.
     */
    public static boolean widgetIntentCustomLoader(Context context, int slot, String size)
    {
        // The saved value is split on '|'; only an app entry ("package|class") reads the second
        // part.
        String[] spr = Gl.getHotAreaCustomLoaderValue(slot, size).split("\\|");
        if (spr[0].equals("default"))
        {
            // false tells the widget to run the slot's built-in action; true means the tap was
            // handled.
            return false;
        }
        else if (spr[0].equals("none"))
        {
            return true;
        }
        else if (spr[0].equals("voice"))
        {
            PlayerUtil.playVoiceOnWidget(context);
            return true;
        }
        else if (spr[0].equals("updatenow"))
        {
            // When offline, only a notice is shown, yet the tap still counts as handled.
            if (!isConnectInternet(context))
            {
                Toast.makeText(context, R.string.dialog_nonetwork, Toast.LENGTH_LONG).show();
            }
            else
            {
                String cityName = WeatherData.getCityInfo(Gl.getCurrentCityIndex()).mCityName;
                Toast.makeText(context, context.getString(R.string.Toast_updating) + cityName
                        + context.getString(R.string.please_wating), Toast.LENGTH_SHORT).show();
                WeatherUpdateService.start(true);
            }
            return true;
        }
        else if (spr[0].equals("huangli"))
        {
            return startOutside(context, new Intent(context, com.dradenix.mjweather.olympic.activity.HuangLiActivity.class));
        }
        else if (spr[0].equals("9grid"))
        {
            return startOutside(context, new Intent(context, com.dradenix.mjweather.olympic.settings.FastLoaderActivity.class));
        }
        // Any other value is taken as an app's package and class, started with ACTION_MAIN.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(spr[0], spr[1]);
        return startOutside(context, intent);
    }

    /** Opens the clock (its alarms); isCalled: whether the hot area's custom app was opened. */
    public static void IntentClock(Context context, boolean isCalled)
    {
        // The result of startOutside is dropped, so a device without a clock app only logs the
        // miss.
        startOutside(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    /** Opens the calendar app; isCalled as for IntentClock. */
    public static void intentCalendar(Context context, boolean isCalled)
    {
        // makeMainSelectorActivity lets any app in the calendar category answer.
        startOutside(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR));
    }

    /** Starts another app's activity from a widget (a new task); false when there is none. */
    private static boolean startOutside(Context context, Intent intent)
    {
        // Widgets and services start activities from a context that is not an activity, which
        // needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            MojiLog.e("Util", "no activity for " + intent, e);
            return false;
        }
    }

    // ---- sharing ----

    /** Whether the phone is in airplane mode (no SIM network for SMS). */
    public static boolean isAirplaneModeOn()
    {
        // A missing setting reads as 0, i.e. off.
        return Settings.System.getInt(Gl.Ct().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    // ---- push check and storage ----

    private static final int PUSH_NOTIFICATION_ID = 1201;

    /** Shows text in the status bar under the app's name; touching it opens the app. */
    public static void sendPushNotification(String text)
    {
        Context context = Gl.Ct();
        // Needs the new-task flag, since the app context is not an activity.
        Intent open = new Intent(context, Gl.getMainActivityClass()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // One fixed id means each new notification replaces the last; auto cancel removes it once
        // touched, and newer Android versions require FLAG_IMMUTABLE or its opposite on a pending
        // intent.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(PUSH_NOTIFICATION_ID, notification);
    }

    /** Whether the SD card is there to write on. */
    public static boolean getStorageState()
    {
        // Only MEDIA_MOUNTED counts; a card mounted read-only does not.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // ---- skins ----

    /** Whether a market app can open the market's links on this device. */
    public static boolean isAndroidMarketAvailable(Context context)
    {
        // Asks whether any activity handles a market: link to this app's own package.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        return !context.getPackageManager().queryIntentActivities(market, 0).isEmpty();
    }
}
