/*
 * Checks the daily auto share that the weather update service starts when its alarm fires. Weather
 * is fetched first and two share accounts are saved; only the account saved with true should get a
 * post of the city description plus an image marker. A second alarm on the same day adds nothing.
 * alarmFires follows the real alarm path: it schedules the next update, replays the intent saved
 * in that alarm, then polls the last success share date.
 */
package com.dradenix.mjweather.olympic.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.TestSupport;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;
import com.dradenix.mjweather.olympic.service.WeatherUpdateServiceTest;
import com.dradenix.mjweather.olympic.util.db.ShareOAuthShareSqliteManager;
import com.dradenix.mjweather.olympic.util.http.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AutoShareTest
{
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();

    /** Runs the update service as the alarm does and waits for the auto share it starts. */
    private static void alarmFires() throws Exception
    {
        // Schedules the update alarm so its PendingIntent can be read back. Running the saved
        // intent gives the service the same extras a real alarm would.
        WeatherUpdateService.setNextUpdateTime();
        AlarmManager alarms = (AlarmManager) Gl.Ct().getSystemService(Context.ALARM_SERVICE);
        Intent intent = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        WeatherUpdateServiceTest.runUpdate(intent);
        // Polls up to 2000 × 10 ms, about 20 seconds, while the last success share date starts
        // with 0000. On timeout it returns quietly and the caller's assertions fail instead. On
        // the second alarm the date is already today, so there is no wait.
        for (int i = 0; i < 2000 && Gl.getLastSuccessShareDate().startsWith("0000"); i++)
        {
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theAlarmAtTheShareTimeSharesOnceADayToTheUsableAccounts() throws Exception
    {
        WeatherData.addCity(1301, "西安");
        WeatherUpdateService.start(true);
        WeatherUpdateServiceTest.runUpdate(null);
        ShareOAuthShareSqliteManager db = new ShareOAuthShareSqliteManager(Gl.Ct());
        // The first account is saved with true and is expected to get the post; the second is
        // saved with false and is expected to get none.
        db.saveAccount("weather_fan", "sunny123", "CHANNEL_SINA", true);
        db.saveAccount("rain_lover", "cloud456", "CHANNEL_KAIXIN", false);
        // Turns on the share preference, then resetEnableAutoShare makes Gl read it again. A share
        // time of 00:00 has already passed whenever the test runs.
        PreferenceManager.getDefaultSharedPreferences(Gl.Ct()).edit().putBoolean("share_checkbox_preference", true).apply();
        Gl.resetEnableAutoShare();
        Gl.saveAutoShareTime("00:00");

        alarmFires();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, Gl.getLastSuccessShareDate());
        String text = WeatherData.getCityWeatherDescription(0, 3, true);
        // The server's Posts endpoint returns what each user was sent. Here that is the
        // description for city 0, days 3, followed by the image marker and a newline, and an empty
        // body for the unused account.
        assertEquals(text + " [img/1.jpg]\n", HttpUtil.doGet("t.api.example", "/weibo/Posts?UserName=weather_fan").mEntity);
        assertEquals("", HttpUtil.doGet("t.api.example", "/weibo/Posts?UserName=rain_lover").mEntity);

        // Already tried today: the next alarm shares nothing.
        alarmFires();
        // The body is unchanged after the second alarm, so exactly one post was made today.
        assertEquals(text + " [img/1.jpg]\n", HttpUtil.doGet("t.api.example", "/weibo/Posts?UserName=weather_fan").mEntity);
    }
}
