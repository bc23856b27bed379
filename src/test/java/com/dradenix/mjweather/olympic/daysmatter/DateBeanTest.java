/*
 * Checks DateBean's conversions between lunar and Gregorian dates, given as unpadded
 * year-month-day strings, by formatting the returned Date as yyyy-MM-dd. getGregorianCalendar
 * takes a lunar date and getLunarCalendar a solar one, so each test pairs inverse calls. A day
 * inside a leap month reads back with the plain month number, and that number on input means the
 * regular month.
 */
package com.dradenix.mjweather.olympic.daysmatter;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateBeanTest
{
    private static String format(Date date)
    {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    @Test
    public void convertsBothWays()
    {
        assertEquals("2012-01-23", format(DateBean.getGregorianCalendar("2012-1-1")));
        assertEquals("2012-01-01", format(DateBean.getLunarCalendar("2012-1-23")));
        // The day before the lunar new year belongs to the previous lunar year: solar 2012-1-22
        // maps to 2011-12-29.
        assertEquals("2011-12-29", format(DateBean.getLunarCalendar("2012-1-22")));
    }

    @Test
    public void aLeapMonthDayReadsAsItsMonthAndTheMonthNumberMeansTheRegularMonth()
    {
        assertEquals("2012-04-15", format(DateBean.getLunarCalendar("2012-6-4")));
        assertEquals("2012-05-05", format(DateBean.getGregorianCalendar("2012-4-15")));
    }
}
