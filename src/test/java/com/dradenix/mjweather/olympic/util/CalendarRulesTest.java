/*
 * Checks NongliUtil's lunar calendar conversion and Util's solar-term lookup against fixed
 * Gregorian dates. The checks cover lunar year, month, day and leap flag, the formatted lunar date
 * string, month lengths and leap months from the year table, and which days carry a solar term
 * name. Dates are built through nongli, which takes a one-based month.
 */
package com.dradenix.mjweather.olympic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class CalendarRulesTest
{
    private static NongliUtil nongli(int year, int month, int day)
    {
        // clear() zeroes every field, so the time of day cannot affect the result. The month is
        // shifted down by one because Calendar months start at 0.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return new NongliUtil(c);
    }

    @Test
    public void lunarDateOfSpringFestivalItsEveAndALeapMonth()
    {
        NongliUtil springFestival = nongli(2012, 1, 23);
        assertEquals(2012, springFestival.getYear());
        assertEquals(1, springFestival.getMonth());
        assertEquals(1, springFestival.getDay());
        assertEquals("壬辰年正月初一", springFestival.getNongliDateString());

        // The day before the lunar new year still belongs to the previous lunar year, so getYear
        // drops by one.
        NongliUtil eve = nongli(2012, 1, 22);
        assertEquals("辛卯年腊月廿九", eve.getNongliDateString());
        assertEquals(2011, eve.getYear());

        // This day lies in a leap month: isLeap is true and the string marks the month as leap.
        // The day a month earlier has the same month number but no flag.
        NongliUtil leap = nongli(2012, 6, 4);
        assertTrue(leap.isLeap());
        assertEquals("壬辰年闰四月十五", leap.getNongliDateString());
        assertFalse(nongli(2012, 5, 5).isLeap());
        assertEquals("壬辰年四月十五", nongli(2012, 5, 5).getNongliDateString());
    }

    @Test
    public void datesOfTheOfficialCalendarWhereAComputedTableDiffers()
    {
        // These strings pin the month starts for the tested years, so any change to the table that
        // shifts one of them fails here.
        assertEquals("丁未年正月初一", nongli(2027, 2, 6).getNongliDateString());
        assertEquals("丁未年正月三十", nongli(2027, 3, 7).getNongliDateString());
        assertEquals("庚戌年正月初一", nongli(2030, 2, 3).getNongliDateString());
        assertEquals("壬辰年七月初一", nongli(2012, 8, 17).getNongliDateString());
        assertEquals("戊戌年十月初一", nongli(2018, 11, 8).getNongliDateString());
        assertEquals("丁卯年闰六月初一", nongli(1987, 7, 26).getNongliDateString());
        assertEquals("丁卯年七月初一", nongli(1987, 8, 24).getNongliDateString());
    }

    @Test
    public void monthLengthsFollowTheYearTable()
    {
        // monthDays takes a lunar year and month: month 12 of 2011 has 29 days and month 1 of 2012
        // has 30. leapMonth gives the leap month number, or 0 when the year has none.
        assertEquals(29, NongliUtil.monthDays(2011, 12));
        assertEquals(30, NongliUtil.monthDays(2012, 1));
        assertEquals(4, NongliUtil.leapMonth(2012));
        assertEquals(0, NongliUtil.leapMonth(2013));
    }

    @Test
    public void solarTermsOfKnownDates()
    {
        // With true, getConVertDate turns a slash- or dash-separated date into the year-month-day
        // form that GetJQ reads. GetJQ returns a term name, or an empty string on a day without
        // one, such as the day after the first term.
        assertEquals("2012年2月4日", Util.getConVertDate("2012/02/04", true));
        assertEquals("立春", Util.GetJQ(Util.getConVertDate("2012/02/04", true)));
        assertEquals("", Util.GetJQ(Util.getConVertDate("2012/02/05", true)));
        assertEquals("清明", Util.GetJQ("2012年4月4日"));
        assertEquals("夏至", Util.GetJQ("2012年6月21日"));
        assertEquals("秋分", Util.GetJQ("2012年9月22日"));
        assertEquals("冬至", Util.GetJQ(Util.getConVertDate("2020-12-21", true)));
    }
}
