/*
 * Runs DaysMatterService end to end under Robolectric: a matter due this minute is stored, the
 * service is started the way its alarm would start it, and the tests check the dialog text, the
 * bytes of speech written to AudioTrack, the service stopping itself and the next alarm. Speech
 * needs two data files, which voiceDataAndAWholeMinute creates empty before anything is stored.
 * Audio is counted through a ShadowAudioTrack listener that each test adds first and removes at
 * its end.
 */
package com.dradenix.mjweather.olympic.daysmatter;

import static org.junit.Assert.assertEquals;
import static com.dradenix.mjweather.olympic.TestSupport.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.util.PlayerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DaysMatterServiceTest
{
    /** Makes the speech data files, then waits so that a matter due now stays due for the whole test. */
    private static void voiceDataAndAWholeMinute() throws Exception
    {
        for (String path : new String[] { PlayerUtil.TTS_DATA_FRD_PATH, PlayerUtil.TTS_DATA_BKD_PATH })
        {
            new File(path).getParentFile().mkdirs();
            new FileOutputStream(path).close();
        }
        // Exits only at second 50 or earlier, leaving at least nine seconds of the minute from
        // which the due time is built.
        while (Calendar.getInstance().get(Calendar.SECOND) > 50)
        {
            Thread.sleep(500);
        }
    }

    @Test
    public void theAlarmShowsTheMatterSpeaksItsTitleAndArmsItsNextDate() throws Exception
    {
        AtomicInteger sound = new AtomicInteger();
        // Adds the length of every buffer written, across all tracks.
        ShadowAudioTrack.OnAudioDataWrittenListener counter = (track, data, format) -> sound.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(counter);
        voiceDataAndAWholeMinute();
        String date = DaysMatterUtil.getCurrentDate();
        String time = DaysMatterUtil.getCurrentTime();
        // Date and time are joined with no separator, as getMillisecond is called throughout these
        // tests.
        long due = DaysMatterUtil.getMillisecond(date + time);
        new DaysMatterSqliteManager(Gl.Ct()).insertDaysMatter("妈妈生日", "perweek", "birthday", date, true, time, true, 0, due);

        // The alarm scheduled here is read back below, and its saved intent starts the service
        // exactly as a fired alarm would.
        DaysMatterUtil.setNextAlarm(due);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Gl.Ct().getSystemService(Context.ALARM_SERVICE));
        Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        ServiceController<DaysMatterService> service = Robolectric.buildService(DaysMatterService.class, fired).create().startCommand(0, 1);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Gl.Ct().getString(R.string.days_matter_dialog_content_today) + "妈妈生日", shadowOf(dialog).getMessage().toString());
        // The service is expected to stop itself once the spoken title ends, within the await
        // limit.
        assertTrue(await(30, () -> shadowOf(service.get()).isStoppedBySelf())); // by the end of the voice
        assertTrue(sound.get() > 16000);
        // Seven days of 86400000 ms each, 604800000 ms, after the due time: the weekly matter is
        // re-armed exactly one week on.
        assertEquals(due + 7 * 24 * 3600 * 1000L, alarms.peekNextScheduledAlarm().triggerAtTime);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the started activity is read.
        ShadowLooper.idleMainLooper();
        assertEquals(DaysMatterActivity.class.getName(), shadowOf(service.get()).getNextStartedActivity().getComponent().getClassName());
        ShadowAudioTrack.removeAudioDataListener(counter);
    }

    @Test
    public void aMatterDueWhileAnotherIsShownIsStillSpoken() throws Exception
    {
        AtomicInteger sound = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener counter = (track, data, format) -> sound.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(counter);
        voiceDataAndAWholeMinute();
        String date = DaysMatterUtil.getCurrentDate();
        String time = DaysMatterUtil.getCurrentTime();
        DaysMatterSqliteManager db = new DaysMatterSqliteManager(Gl.Ct());
        db.insertDaysMatter("还信用卡", "once", "repayment", date, true, time, false, 0, 0);
        // The first matter is already showing when the second one, stored with true where the
        // first had false, arrives with start id 2.
        ServiceController<DaysMatterService> service = Robolectric.buildService(DaysMatterService.class).create().startCommand(0, 1);
        db.insertDaysMatter("妈妈生日", "once", "birthday", date, true, time, true, 0, 0);
        service.startCommand(0, 2);

        // The latest dialog is expected to show the second title, not the first.
        assertEquals(Gl.Ct().getString(R.string.days_matter_dialog_content_today) + "妈妈生日",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Waits for the speech to finish before the bytes are counted.
        await(30, () -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(sound.get() > 16000);
        ShadowAudioTrack.removeAudioDataListener(counter);
    }
}
