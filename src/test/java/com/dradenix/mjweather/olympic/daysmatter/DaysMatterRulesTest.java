/*
 * Checks the date rules for repeating matters against the real current date. Rows are stored
 * through DaysMatterSqliteManager, a DaysMatterUtil call moves or re-arms them, and each row is
 * read back by id and compared with a date worked out here by plus, lunar and format. Ids follow
 * insertion order from 1, so every expectation array must keep the order in which its rows are
 * saved. The last test walks a daylight-saving zone to check whole-day counts and weekday rules.
 */
package com.dradenix.mjweather.olympic.daysmatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.util.NongliUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The repeat rules, for every repeat type, solar (0) and lunar (1); expectations count from today. */
@RunWith(RobolectricTestRunner.class)
public class DaysMatterRulesTest
{
    /**
     * Read once per test instance, so every expected date in one test counts from the same moment.
     */
    private final Calendar mToday = Calendar.getInstance();
    /**
     * Lunar year, month and day of today, from which the lunar expectations are built.
     */
    private final NongliUtil mLunarToday = new NongliUtil(mToday);

    private static String format(Calendar c)
    {
        // Year-month-day in the default time zone, the form in which the date column is compared.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Today moved by amount of field; lenient, as java.util.Date moves a month or a year. */
    private String plus(int field, int amount)
    {
        Calendar c = (Calendar) mToday.clone();
        // Lenient set rather than add: on 31 January, plus(MONTH, 1) asks for 31 February, which
        // rolls on into March, whereas add would stop at February's last day.
        c.set(field, c.get(field) + amount);
        return format(c);
    }

    /** The solar date of a lunar date; month 13 is the first month of the next year. */
    private static String lunar(int year, int month, int day)
    {
        // Only one year is carried per call, but the recursion repeats it, so month 25 lands two
        // years on; lm + 1 below relies on this when today is in lunar month 12.
        return month > 12 ? lunar(year + 1, month - 12, day) : format(NongliUtil.toSolar(year, month, day, false));
    }

    /** Saves the rows {repeat_type, calendar, date} and returns the manager. */
    private static DaysMatterSqliteManager save(Object[][] rows)
    {
        DaysMatterSqliteManager db = new DaysMatterSqliteManager(Gl.Ct());
        for (Object[] row : rows)
        {
            // row[3], the expectation, is never stored; the title is "t", the time 08:00 with the
            // notice on, and the last argument, which the other tests fill with the alarm
            // millisecond, is 0 here.
            db.insertDaysMatter("t", (String) row[0], "birthday", (String) row[2], true, "08:00", false, (Integer) row[1], 0);
        }
        return db;
    }

    private static Cursor row(DaysMatterSqliteManager db, int id)
    {
        Cursor c = db.getDaysMatterById(id);
        // The cursor starts before its first row, so the column reads would fail without this
        // move.
        c.moveToFirst();
        return c;
    }

    @Test
    public void pastDatesMoveToTheNextDateOfTheirRepeat()
    {
        int ly = mLunarToday.getYear();
        int lm = mLunarToday.getMonth();
        Calendar firstOfMonth = (Calendar) mToday.clone();
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        // The 1st of the month two months back, so the monthly row is surely past.
        firstOfMonth.add(Calendar.MONTH, -2);
        String monthlyStored = format(firstOfMonth);
        // Expected next 1st: if today is the 1st, two months on is today itself; otherwise three
        // months on, e.g. stored 1 March with today 15 May gives 1 June.
        firstOfMonth.add(Calendar.MONTH, mToday.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 3);
        Calendar yearly = (Calendar) mToday.clone();
        yearly.add(Calendar.DATE, -5);
        // Five days before today, two years back; three years on is next year, because this year's
        // date already passed five days ago.
        yearly.add(Calendar.YEAR, -2);
        String yearlyStored = format(yearly);
        yearly.add(Calendar.YEAR, 3);
        Calendar monthEnd = (Calendar) mToday.clone();
        monthEnd.set(Calendar.DAY_OF_MONTH, monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Each row is {repeat type, calendar, stored date, expected date}: a once matter keeps its
        // past date, a weekly one stored 10 days ago lands 4 days ahead on the same weekday, and
        // the lunar monthly one goes to the 1st of the next lunar month unless today is that 1st.
        Object[][] rows = {
                { "once", 0, plus(Calendar.DATE, -10), plus(Calendar.DATE, -10) },
                { "perweek", 0, plus(Calendar.DATE, -10), plus(Calendar.DATE, 4) },
                { "perweek", 1, plus(Calendar.DATE, -10), plus(Calendar.DATE, 4) },
                { "permonth", 0, monthlyStored, format(firstOfMonth) },
                { "permonth", 0, "2011-01-31", format(monthEnd) }, // the 31st: this month's last day
                { "permonth", 1, lunar(ly - 1, lm, 1), lunar(ly, mLunarToday.getDay() > 1 ? lm + 1 : lm, 1) },
                { "peryear", 0, yearlyStored, format(yearly) },
                { "peryear", 1, lunar(ly - 2, lm, 1), lunar(ly + 1, lm, 1) },
        };
        DaysMatterSqliteManager db = save(rows);
        // One call resets every stored row; nothing selects rows, so all of them must be in place
        // first.
        DaysMatterUtil.resetDateByRepeateType();
        for (int i = 0; i < rows.length; i++)
        {
            Cursor c = row(db, i + 1);
            assertEquals(rows[i][0] + " " + rows[i][1], rows[i][3], c.getString(c.getColumnIndex("date")));
        }
    }

    @Test
    public void afterItsAlarmAMatterIsArmedForItsNextDate()
    {
        int ly = mLunarToday.getYear();
        int lm = mLunarToday.getMonth();
        // Lunar month 12 rolls into month 1 of the next year; lm % 12 + 1 gives 12 → 1 and 5 → 6.
        int nextYear = lm == 12 ? ly + 1 : ly;
        int nextMonth = lm % 12 + 1;
        String today = format(mToday);
        Calendar monthOn = (Calendar) mToday.clone();
        monthOn.add(Calendar.MONTH, 1); // not lenient: the 31st gives the next month's last day
        // For the lunar monthly row the day is capped at the next lunar month's length, e.g. day
        // 30 into a 29-day month expects day 29.
        Object[][] rows = {
                { "once", 0, today, null },
                { "perweek", 0, today, plus(Calendar.DATE, 7) },
                { "perweek", 1, today, plus(Calendar.DATE, 7) },
                { "permonth", 0, today, format(monthOn) },
                { "permonth", 1, today, lunar(nextYear, nextMonth, Math.min(mLunarToday.getDay(), NongliUtil.monthDays(nextYear, nextMonth))) },
                { "peryear", 0, today, plus(Calendar.YEAR, 1) },
                { "peryear", 1, today, lunar(ly + 1, lm, mLunarToday.getDay()) },
        };
        DaysMatterSqliteManager db = save(rows);
        for (int i = 0; i < rows.length; i++)
        {
            // The info is built by hand with today's date; only its mId ties it to the stored row
            // that the call rewrites.
            DaysMatterInfo info = new DaysMatterInfo();
            info.mId = i + 1;
            info.mRepeateType = (String) rows[i][0];
            info.mCalendar = (Integer) rows[i][1];
            info.mDate = today;
            info.mTime = "08:00";
            DaysMatterUtil.resetAlarmMillisecond(info);
            Cursor c = row(db, i + 1);
            if (rows[i][3] == null)
            {
                // A once matter has no next date, so its notice is expected to be switched off
                // rather than re-armed.
                assertEquals(0, c.getInt(c.getColumnIndex("notice_enable")));
            }
            else
            {
                // The stored millisecond is formatted back in the default zone, so the expectation
                // reads as a wall-clock date at 08:00.
                assertEquals(rows[i][0] + " " + rows[i][1], rows[i][3] + " 08:00",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(c.getLong(c.getColumnIndex("millisecond")))));
            }
        }
    }

    @Test
    public void aMatterWithNoResetDateIsNotArmedOnAnEarlierCallsDate()
    {
        DaysMatterSqliteManager db = save(new Object[][] { { "permonth", 1, plus(Calendar.DATE, 40) } });
        // Called only for its effect; the result is dropped, and the assertion below checks that
        // this date three days ahead does not become the alarm.
        DaysMatterUtil.getMillisecond(plus(Calendar.DATE, 3) + "08:00");
        DaysMatterInfo info = new DaysMatterInfo();
        info.mId = 1;
        info.mRepeateType = "permonth";
        info.mCalendar = 1;
        info.mDate = plus(Calendar.DATE, 40); // still ahead: the lunar monthly rule gives no reset date
        info.mTime = "08:00";
        DaysMatterUtil.resetAlarmMillisecond(info);
        Cursor c = row(db, 1);
        // Still 0 from save, or at least in the past: the matter 40 days away is not armed on the
        // earlier call's date.
        assertTrue(c.getLong(c.getColumnIndex("millisecond")) < System.currentTimeMillis());
    }

    @Test
    public void daysAndWeeksStayWholeAcrossDaylightSaving() throws Exception
    {
        TimeZone zone = TimeZone.getDefault();
        // A zone with daylight saving, so the 801 days walked below cross several clock changes;
        // finally restores the default for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try
        {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, -400);
            // days and day advance together, and day keeps the current time of day, so a 23- or
            // 25-hour day must not change the count.
            for (int days = -400; days <= 400; days++, day.add(Calendar.DATE, 1))
            {
                // Expected as the signed day count from today, e.g. "-400" for the first date.
                assertEquals(String.valueOf(days), DaysMatterUtil.getLeftDaysOfMatter(format(day)));
                DaysMatterInfo info = new DaysMatterInfo();
                info.mDate = format(day);
                Calendar next = Calendar.getInstance();
                // The weekly rule's next date is parsed back so its weekday can be compared with
                // the stored date's.
                next.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(DaysMatterUtil.getresetDateByWeekRepeat(info)));
                assertEquals(info.mDate, day.get(Calendar.DAY_OF_WEEK), next.get(Calendar.DAY_OF_WEEK));
            }
        }
        finally
        {
            TimeZone.setDefault(zone);
        }
    }
}
