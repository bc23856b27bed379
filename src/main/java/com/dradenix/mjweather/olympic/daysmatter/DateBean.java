/*
 * Converts between solar and lunar dates written as "y-M-d", by way of NongliUtil.
 */
package com.dradenix.mjweather.olympic.daysmatter;

import com.dradenix.mjweather.olympic.util.NongliUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 公历与农历日期互换，日期都写作 "y-M-d"（月从 1 起）。
 */
public class DateBean
{
    /** 农历 "y-M-d"（非闰月）对应的公历日期，当天零点 */
    public static Date getGregorianCalendar(String lunar)
    {
        int[] f = parse(lunar);
        return NongliUtil.toSolar(f[0], f[1], f[2], false).getTime();
    }

    /** 公历 "y-M-d" 对应的农历日期：年、月（Calendar 中从 0 起）、日为农历的 Date */
    public static Date getLunarCalendar(String solar)
    {
        int[] f = parse(solar);
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months count from 0, hence f[1] - 1; clear() beforehand zeroes the time fields.
        c.set(f[0], f[1] - 1, f[2]);
        return new NongliUtil(c).getNongliDate();
    }

    private static int[] parse(String date)
    {
        // For example "2012-8-15" gives {2012, 8, 15}; fewer than three parts or non-numeric parts
        // throw.
        String[] s = date.trim().split("-");
        return new int[] {Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2])};
    }
}
