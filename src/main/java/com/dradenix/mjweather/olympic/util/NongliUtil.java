/*
 * Converts a Gregorian date to its lunar year, month, day and leap flag. It counts days from
 * 1900-01-31, which is lunar 1900 month 1 day 1, then walks off whole lunar years and then months,
 * taking their lengths from LUNAR_INFO. toSolar walks the same lengths forward to turn a lunar
 * date back into a Gregorian one. Day counts come from epochDay in UTC, so time zones and daylight
 * saving never shift them.
 */
package com.dradenix.mjweather.olympic.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 农历：公历日期对应的农历年月日，在构造时算出。
 * 农历 1900–2100 年每年的月份大小与闰月取自下表（农历历表本身的数据），换算由天数推算。
 */
public class NongliUtil
{
    /**
     * 每个农历年一项：低 4 位为闰月（0 无闰月），第 16 位为闰月是否大月，
     * 0x8000 >> (月 - 1) 为该月是否大月（30 天，否则 29 天）。
     */
    private static final int[] LUNAR_INFO = {
        0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
        0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
        0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
        0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
        0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
        0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
        0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
        0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
        0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
        0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
        0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
        0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
        0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
        0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
        0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
        0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
        0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
        0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
        0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
        0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
        0x0d520,
    };
    /**
     * LUNAR_INFO[year - FIRST_YEAR] holds a year's entry, so every lookup needs a year from 1900
     * to 2100.
     */
    private static final int FIRST_YEAR = 1900;
    /** 公历 1900-01-31 是农历 1900 年正月初一 */
    private static final long FIRST_DAY = epochDay(1900, 1, 31);

    private static final String GAN = "甲乙丙丁戊己庚辛壬癸";
    private static final String ZHI = "子丑寅卯辰巳午未申酉戌亥";
    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿"};
    private static final String DIGITS = "一二三四五六七八九十";

    /**
     * Set only by the constructor and only read afterwards.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private boolean mLeap;

    public NongliUtil(Calendar cal)
    {
        // The fields of cal are read in its own time zone, so the result follows the date the
        // caller sees.
        int offset = (int) (epochDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH)) - FIRST_DAY);
        int year = FIRST_YEAR;
        while (offset >= yearDays(year))
        {
            offset -= yearDays(year);
            year++;
        }
        int leapMonth = leapMonth(year);
        int month = 1;
        boolean leap = false;
        // Months are taken in calendar order, with the leap month right after its regular month:
        // with leapMonth 4 the walk goes 1, 2, 3, 4, leap 4, 5. A leapMonth of 0 never equals
        // month, which starts at 1, so such a year has no leap step.
        while (true)
        {
            int days = leap ? leapDays(year) : monthDays(year, month);
            if (offset < days)
            {
                break;
            }
            offset -= days;
            if (!leap && month == leapMonth)
            {
                leap = true;
            }
            else
            {
                leap = false;
                month++;
            }
        }
        mYear = year;
        mMonth = month;
        // A leftover offset of 0 is the first day of the month.
        mDay = offset + 1;
        mLeap = leap;
    }

    /** 农历年 */
    public int getYear()
    {
        return mYear;
    }

    /** 农历月，1–12（闰月同其所闰之月） */
    public int getMonth()
    {
        return mMonth;
    }

    /** 农历日，1–30 */
    public int getDay()
    {
        return mDay;
    }

    /** 是否闰月 */
    public boolean isLeap()
    {
        return mLeap;
    }

    /** 以农历年、月（从 0 起）、日为年月日的 Date，供比较先后 */
    public Date getNongliDate()
    {
        // clear zeroes the time fields; a leap month gives the same Date as its regular month.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mYear, mMonth - 1, mDay);
        return c.getTime();
    }

    /** 例："壬辰年正月初一"、"壬辰年闰四月十五" */
    public String getNongliDateString()
    {
        // Year 4 starts the sixty-year cycle, so for 2012 the cycle value is 2008; 2008 % 10 = 8
        // and 2008 % 12 = 4 give 壬辰.
        int cycle = mYear - 4;
        String day;
        // Days 10, 20 and 30 are spelled 初十, 二十 and 三十; every other day takes a tens prefix and a
        // digit, so 21 becomes 廿一.
        if (mDay == 10 || mDay == 20 || mDay == 30)
        {
            day = (mDay == 10 ? "初" : mDay == 20 ? "二" : "三") + "十";
        }
        else
        {
            day = DAY_TENS[mDay / 10] + DIGITS.charAt(mDay % 10 - 1);
        }
        return "" + GAN.charAt(cycle % 10) + ZHI.charAt(cycle % 12) + "年" + (mLeap ? "闰" : "")
                + MONTH_NAMES[mMonth - 1] + "月" + day;
    }

    /** 农历 year 年 month 月（1–12，非闰月）的天数 */
    public static int monthDays(int year, int month)
    {
        // 0x10000 >> month is the same bit as 0x8000 >> (month - 1).
        return (LUNAR_INFO[year - FIRST_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    /** 农历 year 年闰几月，0 为无闰月 */
    public static int leapMonth(int year)
    {
        return LUNAR_INFO[year - FIRST_YEAR] & 0xf;
    }

    /** 农历 year 年闰月的天数，无闰月为 0 */
    public static int leapDays(int year)
    {
        if (leapMonth(year) == 0)
        {
            return 0;
        }
        return (LUNAR_INFO[year - FIRST_YEAR] & 0x10000) != 0 ? 30 : 29;
    }

    private static int yearDays(int year)
    {
        int days = leapDays(year);
        for (int m = 1; m <= 12; m++)
        {
            days += monthDays(year, m);
        }
        return days;
    }

    /** 农历日期对应的公历日期（当天零点，本地时区）；leap 为闰月 */
    public static Calendar toSolar(int year, int month, int day, boolean leap)
    {
        long offset = 0;
        for (int y = FIRST_YEAR; y < year; y++)
        {
            offset += yearDays(y);
        }
        int leapMonth = leapMonth(year);
        // Each regular month before the target adds its length, and the leap month's length
        // follows right after its regular month; a leap target then also skips its own regular
        // month.
        for (int m = 1; m < month; m++)
        {
            offset += monthDays(year, m);
            if (m == leapMonth)
            {
                offset += leapDays(year);
            }
        }
        if (leap && month == leapMonth)
        {
            offset += monthDays(year, month);
        }
        // The day count is turned into a date in UTC and its fields are copied into a local
        // Calendar, so the result is local midnight of that date rather than an instant shifted by
        // the zone offset.
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis((FIRST_DAY + offset + day - 1) * 86400000L);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return c;
    }

    /** 公历日期距 1970-01-01 的天数 */
    private static long epochDay(int year, int month, int day)
    {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, month - 1, day);
        // Midnight UTC is a whole number of days from the epoch, so the division is exact even for
        // dates before 1970.
        return utc.getTimeInMillis() / 86400000L;
    }
}
