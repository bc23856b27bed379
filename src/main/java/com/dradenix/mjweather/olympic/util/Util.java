package com.dradenix.mjweather.olympic.util;

import android.content.Context;
import android.location.LocationManager;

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

    private static final String[] SOLAR_TERMS = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
            "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬",
            "小雪", "大雪", "冬至"};

    /**
     * 把 "yyyy/MM/dd" 或 "yyyy-MM-dd" 转成 "yyyy年M月d日"（withYear 为 false 时 "M月d日"）
     */
    public static String getConVertDate(String date, boolean withYear)
    {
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
        for (int term = 2 * (month - 1); term < 2 * month; term++)
        {
            java.util.Calendar c = solarTermDate(year, term);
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
        double longitude = (285 + 15 * term) % 360;
        // 儒略日（力学时）：从 1 月 6 日附近起，每个节气约 15.22 天，再以牛顿法逼近
        double jd = 2451545.0 + 365.2422 * (year - 2000) + 5 + 15.2184 * term - 0.5;
        for (int i = 0; i < 8; i++)
        {
            double diff = longitude - sunApparentLongitude(jd);
            diff -= 360 * Math.floor((diff + 180) / 360);
            jd += diff * 365.2422 / 360;
        }
        double t = (year - 1820) / 100.0;
        double deltaT = (32 * t * t - 20) / 86400;
        long millis = Math.round((jd - deltaT - 2440587.5) * 86400000.0) + 8 * 3600000L;
        java.util.Calendar c = new java.util.GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(millis);
        return c;
    }

    /** 太阳视黄经（度），儒略日 jd（力学时）；低精度公式，误差约 0.01° */
    private static double sunApparentLongitude(double jd)
    {
        double t = (jd - 2451545.0) / 36525;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double center = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double lambda = l0 + center - 0.00569 - 0.00478 * Math.sin(omega);
        return lambda - 360 * Math.floor(lambda / 360);
    }
}
