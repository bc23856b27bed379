package com.dradenix.mjweather.olympic.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.common.WeatherData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Helpers shared by the screens, the widgets and the services.
 */
public class Util
{
    public static boolean IsOpenGPS(Context context)
    {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    // ---- weather data ----

    private static final String[] ZHOU_WEEK_NAMES = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static boolean isConnectInternet(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the current city was never updated, or last updated longer ago than the update interval. */
    public static boolean isNeedUpdateByInterval()
    {
        String last = WeatherData.getCityInfo(Gl.getCurrentCityIndex()).m_lastUpdateTime;
        try
        {
            long age = System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(last).getTime();
            return age >= Gl.getUpdateInterval() * 60 * 60 * 1000;
        }
        catch (Exception e)
        {
            return true;
        }
    }

    /** Today, "yyyy/MM/dd". */
    public static String getCurrentDate()
    {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    /** Days from date ("yyyy-MM-dd") to today in the city's timezone, e.g. "1" for yesterday; "" when date is bad. */
    public static String getDateDiff(String date, int timezone)
    {
        try
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(cityZone(timezone));
            long today = format.parse(format.format(new Date())).getTime();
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
        return (week >= 1 && week <= 7) ? ZHOU_WEEK_NAMES[week - 1] : "";
    }

    private static TimeZone cityZone(int timezone)
    {
        return TimeZone.getTimeZone(String.format("GMT%+d", timezone));
    }
}
