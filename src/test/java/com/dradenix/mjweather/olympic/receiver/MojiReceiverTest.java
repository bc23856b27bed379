/*
 * Sends clock-change, boot and connectivity broadcasts through the manifest receivers, then reads
 * the alarms left in Robolectric's AlarmManager and the services started. Matters are stored with
 * their alarm milliseconds, so the tests can see which reminder a broadcast re-arms. The
 * ResetDateService intent a broadcast starts is then run by hand to check that it moves repeating
 * dates and schedules its own next run for midnight.
 */
package com.dradenix.mjweather.olympic.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.daysmatter.DaysMatterService;
import com.dradenix.mjweather.olympic.daysmatter.DaysMatterSqliteManager;
import com.dradenix.mjweather.olympic.daysmatter.DaysMatterUtil;
import com.dradenix.mjweather.olympic.daysmatter.ResetDateService;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MojiReceiverTest
{
    private static ShadowAlarmManager alarms()
    {
        return shadowOf((AlarmManager) Gl.Ct().getSystemService(Context.ALARM_SERVICE));
    }

    /** When the alarm that starts the service is set to go off; null when none. */
    private static Long alarmFor(Class<?> service)
    {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
        {
            // Alarms are matched by the component of the intent saved in their PendingIntent; the
            // first match wins.
            if (service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
            {
                return alarm.triggerAtTime;
            }
        }
        return null;
    }

    /** Sends the broadcast through the manifest and returns the ResetDateService intent it started, or null. */
    private static Intent broadcast(String action)
    {
        Gl.Ct().sendBroadcast(new Intent(action));
        // Lets the receivers run before the started services are read.
        ShadowLooper.idleMainLooper();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Reading drains the started-service queue, so services consumed here are gone for later
        // calls.
        for (Intent started = app.getNextStartedService(); started != null; started = app.getNextStartedService())
        {
            if (ResetDateService.class.getName().equals(started.getComponent().getClassName()))
            {
                return started;
            }
        }
        return null;
    }

    private static String daysFromToday(int days)
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Test
    public void aClockChangeRearmsTheReminderAndTheResetMovesRepeatingDates()
    {
        DaysMatterSqliteManager db = new DaysMatterSqliteManager(Gl.Ct());
        // A weekly matter ten days past, whose stored alarm is also in the past.
        db.insertDaysMatter("周会", "perweek", "festival", daysFromToday(-10), true, "09:00", false, 0,
                DaysMatterUtil.getMillisecond(daysFromToday(-10) + "09:00"));
        long next = DaysMatterUtil.getMillisecond(daysFromToday(3) + "09:00");
        db.insertDaysMatter("还信用卡", "once", "repayment", daysFromToday(3), true, "09:00", false, 0, next);

        Intent reset = broadcast(Intent.ACTION_TIME_CHANGED);
        // The reminder alarm is expected at the once matter three days ahead, not at the past
        // weekly one.
        assertEquals(next, (long) alarmFor(DaysMatterService.class));

        Robolectric.buildService(ResetDateService.class, reset).create().startCommand(0, 1);
        Cursor moved = db.getDaysMatterById(1);
        moved.moveToFirst();
        // Ten days back plus two whole weeks gives four days ahead, on the same weekday.
        assertEquals(daysFromToday(4), moved.getString(moved.getColumnIndex("date")));
        // Compared as doubles within 999 ms: the reset service's next run is tomorrow at 00:00.
        assertEquals(DaysMatterUtil.getMillisecond(daysFromToday(1) + "00:00"), alarmFor(ResetDateService.class), 999);
    }

    @Test
    public void aBootRearmsTheReminderAndConnectivityTheUpdate()
    {
        long next = DaysMatterUtil.getMillisecond(daysFromToday(3) + "09:00");
        new DaysMatterSqliteManager(Gl.Ct()).insertDaysMatter("还信用卡", "once", "repayment", daysFromToday(3), true, "09:00", false, 0, next);

        // Boot is expected to start ResetDateService and re-arm the reminder, but to set no
        // weather update alarm while no city is stored.
        assertEquals(ResetDateService.class.getName(), broadcast(Intent.ACTION_BOOT_COMPLETED).getComponent().getClassName());
        assertEquals(next, (long) alarmFor(DaysMatterService.class));
        assertNull(alarmFor(WeatherUpdateService.class));

        WeatherData.addCity(101, "北京"); // a city to update
        // Connectivity starts no ResetDateService, but with a city stored it leaves an alarm for
        // WeatherUpdateService.
        assertNull(broadcast(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNotNull(alarmFor(WeatherUpdateService.class));
    }
}
