/*
 * Checks PlayerUtil's weather broadcast in three ways. The daily voice alarm is set at the saved
 * time and speaks when VoiceService runs it. The widget speak action starts speech and a second
 * press stops it. The next voice time skips the weekend when working days only is on. setUp counts
 * non-zero PCM bytes through a listener on Robolectric's AudioTrack shadow, puts the speech engine
 * files in place, and fetches one city's weather through the test server so there is text to read.
 * tearDown removes the listener, since it is registered on the shadow class rather than on this
 * instance.
 */
package com.dradenix.mjweather.olympic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.service.VoiceService;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;
import com.dradenix.mjweather.olympic.service.WeatherUpdateServiceTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import mjserver.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerUtilTest
{
    /** Non-zero PCM bytes that reached AudioTrack. */
    private final AtomicInteger mSound = new AtomicInteger();
    /**
     * Counts every non-zero byte written to any AudioTrack. Silence adds nothing, so a count above
     * a threshold shows speech reached the output.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener mCounter = (track, data, format) ->
    {
        for (byte b : data)
        {
            mSound.addAndGet(b != 0 ? 1 : 0);
        }
    };

    @Before
    public void setUp() throws Exception
    {
        ShadowAudioTrack.addAudioDataListener(mCounter);
        putEngineData();
        // The server runs only for the update and is stopped before anything is spoken, so speech
        // uses the stored weather.
        StandInServer server = StandInServer.startForApp();
        // The new city is made current so the broadcast has a city to describe.
        Gl.saveCurrentCityIndex(WeatherData.addCity(101, "北京"));
        WeatherUpdateService.start(true);
        WeatherUpdateServiceTest.runUpdate(null);
        server.stop();
    }

    @After
    public void tearDown()
    {
        ShadowAudioTrack.removeAudioDataListener(mCounter);
    }

    /** Leaves only the speech engine's two data files in the voice data folder. */
    public static void putEngineData() throws Exception
    {
        // Both data files are expected in the folder of TTS_DATA_FRD_PATH. Everything else in it
        // is deleted first, so only these two files remain.
        File dir = new File(PlayerUtil.TTS_DATA_FRD_PATH).getParentFile();
        dir.mkdirs();
        for (File file : dir.listFiles())
        {
            file.delete();
        }
        // The files are created empty; VoicePlayerTest shows that their presence decides whether
        // anything is spoken.
        new FileOutputStream(PlayerUtil.TTS_DATA_FRD_PATH).close();
        new FileOutputStream(PlayerUtil.TTS_DATA_BKD_PATH).close();
    }

    /** The alarm of the daily broadcast, or null. */
    public static ShadowAlarmManager.ScheduledAlarm voiceAlarm()
    {
        AlarmManager alarms = (AlarmManager) Gl.Ct().getSystemService(Context.ALARM_SERVICE);
        // Scans every scheduled alarm and returns the one whose saved intent targets VoiceService,
        // since update alarms share the same list.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
        {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (VoiceService.class.getName().equals(intent.getComponent().getClassName()))
            {
                return alarm;
            }
        }
        return null;
    }

    private static void awaitSpeechEnd() throws Exception
    {
        // Polls up to 600 × 50 ms, about 30 seconds, idling the main looper each round so posted
        // work can clear isBroadcasting. The final assert fails on timeout.
        for (int i = 0; i < 600 && PlayerUtil.isBroadcasting; i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertFalse(PlayerUtil.isBroadcasting);
    }

    @Test
    public void theDailyBroadcastSpeaksTheWeatherAtItsTime() throws Exception
    {
        Gl.saveAutoVoiceTime("06:45");
        // commit rather than apply writes the value before resetAutoVoicePlay makes Gl read it
        // again.
        PreferenceManager.getDefaultSharedPreferences(Gl.Ct()).edit().putBoolean("EnableAutoVoicePlay", true).commit();
        Gl.resetAutoVoicePlay();
        PlayerUtil.startVoiceService();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(voiceAlarm().triggerAtTime);
        // Compares minutes of the day: 6 × 60 + 45 = 405.
        assertEquals(6 * 60 + 45, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        // Replays the alarm's saved intent into a newly built VoiceService, as the alarm firing
        // would.
        Intent fired = shadowOf(voiceAlarm().operation).getSavedIntent();
        Robolectric.buildService(VoiceService.class, fired).create().startCommand(0, 1);
        assertTrue(PlayerUtil.isBroadcasting);
        awaitSpeechEnd();
        assertTrue(mSound.get() > 16000);
    }

    @Test
    public void speakNowSpeaksTheWeatherAndStopsOnASecondPress() throws Exception
    {
        PlayerUtil.playVoiceOnWidget(Gl.Ct());
        assertTrue(PlayerUtil.isBroadcasting);
        awaitSpeechEnd();
        assertTrue(mSound.get() > 16000);

        // After the first speech has ended, one press starts speech again and the next press at
        // once stops it and shows the stop toast.
        PlayerUtil.playVoiceOnWidget(Gl.Ct());
        PlayerUtil.playVoiceOnWidget(Gl.Ct());
        assertFalse(PlayerUtil.isBroadcasting);
        assertEquals(Gl.Ct().getString(R.string.voice_play_stop_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void workingDaysOnlySkipsTheWeekend()
    {
        Gl.saveAutoVoiceTime("07:30");
        Calendar saturday = Calendar.getInstance();
        // This day is a Saturday at 08:00, after the 07:30 voice time, so today's slot has passed.
        // With working days only the next time falls on Monday the 3rd; without it, on Sunday the
        // 2nd.
        saturday.set(2024, Calendar.JUNE, 1, 8, 0, 0);
        PreferenceManager.getDefaultSharedPreferences(Gl.Ct()).edit().putBoolean("alarm_only_working_day", true).commit();
        Gl.resetAlarmOnlyWorkingDay();
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(PlayerUtil.getNextVoiceTime(saturday));
        assertEquals(Calendar.MONDAY, next.get(Calendar.DAY_OF_WEEK));
        assertEquals(3, next.get(Calendar.DAY_OF_MONTH));

        PreferenceManager.getDefaultSharedPreferences(Gl.Ct()).edit().putBoolean("alarm_only_working_day", false).commit();
        Gl.resetAlarmOnlyWorkingDay();
        next.setTimeInMillis(PlayerUtil.getNextVoiceTime(saturday));
        assertEquals(2, next.get(Calendar.DAY_OF_MONTH));
    }
}
