/*
 * Tests WeatherUpdateService in three ways: a full update against the TestSupport.Server rule, the
 * XML parser on a hand-built answer and on error or truncated input, and the next-update time
 * worked out from interval, window and auto-share time. runUpdate is public and static so that
 * AutoUpdateSettingActivityTest can run the service from an alarm's intent. Settings go in through
 * Gl and SharedPreferences. After each preference write, Gl's matching reset method runs so the
 * next calculation reads the new value.
 */
package com.dradenix.mjweather.olympic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.TestSupport;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.data.WeatherMainInfo;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeatherUpdateServiceTest
{
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();

    /** Runs the service the app last started (or intent) and waits until its update ends. */
    public static void runUpdate(Intent intent) throws Exception
    {
        // A null intent takes the service start recorded by the application shadow, so a
        // WeatherUpdateService.start call must come before it.
        if (intent == null)
        {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Only create and startCommand are driven. The update then runs until the current city's
        // show type leaves ST_UPDATING, polled for up to 10 seconds.
        Robolectric.buildService(WeatherUpdateService.class, intent).create().startCommand(0, 1);
        CityWeatherInfo city = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
        // The await result is not asserted here; callers check mShowType themselves.
        TestSupport.await(10, () -> city.mShowType != CityWeatherInfo.ShowType.ST_UPDATING);
    }

    @Test
    public void updateNowReplacesTheWeatherAndAFailureKeepsIt() throws Exception
    {
        // addCity returns the index under which WeatherData keeps the CityWeatherInfo that later
        // updates change.
        CityWeatherInfo city = WeatherData.getCityInfo(WeatherData.addCity(1301, "西安"));
        WeatherUpdateService.start(true);
        runUpdate(null);
        assertEquals(CityWeatherInfo.ShowType.ST_OK, city.mShowType);
        // A marker value a real refresh must overwrite, which proves the second update replaced
        // the data.
        city.mWeatherMainInfo.mCurrentTemperature = 999;

        WeatherUpdateService.start(true);
        runUpdate(null);
        assertNotEquals(999, city.mWeatherMainInfo.mCurrentTemperature);
        assertEquals("西安", city.mWeatherMainInfo.mCityName);

        WeatherMainInfo kept = city.mWeatherMainInfo;
        // Later requests go to this address instead of the rule's server, so the third update
        // fails.
        System.setProperty("mjweather.server", "http://127.0.0.1:1"); // nothing listens there
        WeatherUpdateService.start(true);
        runUpdate(null);
        // After a failed update the very same WeatherMainInfo object is still held, the show type
        // is back to ST_OK, and a toast says no data was found.
        assertSame(kept, city.mWeatherMainInfo);
        assertEquals(CityWeatherInfo.ShowType.ST_OK, city.mShowType);
        assertEquals(Gl.Ct().getString(R.string.msg_weather_data_no_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parserReadsTheAnswerAndRejectsErrors() throws Exception
    {
        // The answer is built in two parts so that the prefix alone, without yesterday, alert and
        // pm, can serve as the incomplete answer further down.
        StringBuilder xml = new StringBuilder("<weather cityid=\"7\" city=\"测试\" tz=\"8\" spec=\"0\">"
                + "<current date=\"2024/05/01\" time=\"08:00\" temp=\"20\" desc=\"晴\" id=\"0\" high=\"25\" low=\"12\" wind=\"北风\""
                + " windspeed=\"3\" humidity=\"40\" uv=\"强\" daylight=\"1\" beforedawn=\"0\"/>");
        // Five day elements with dates on days 1 to 5 and highs 20 + i, so 20 to 24.
        for (int i = 0; i < 5; i++)
        {
            xml.append("<day date=\"2024/05/0").append(i + 1).append("\" week=\"").append(i + 4).append("\" high=\"").append(20 + i)
                    .append("\" low=\"10\" dayid=\"1\" nightid=\"0\" desc=\"多云\" wind=\"南风\" windspeed=\"2\" sunrise=\"05:20\""
                            + " sunset=\"19:00\" kind=\"\" festival=\"1|劳动节\"/>");
        }
        String answer = xml + "<yesterday date=\"2024/04/30\" high=\"18\" low=\"9\" dayid=\"7\" nightid=\"7\"/>"
                + "<alert icon=\"72\" desc=\"高温预警\" detail=\"d\" time=\"2024/05/01 08:00\" end=\"\" url=\"\"/>"
                + "<pm cityid=\"7\" city=\"测试\" aqi=\"120\" pm25=\"0.084\" pm10=\"0.132\" time=\"2024-05-01 08:00:00\"/></weather>";
        CityWeatherInfo city = WeatherUpdateService.parseWeather(answer);
        // Seven trend entries: the asserts require yesterday's date at index 5 and the current
        // reading's date at index 6.
        assertEquals(7, city.mWeatherTrendInfoList.size());
        assertEquals("2024/04/30", city.mWeatherTrendInfoList.get(5).mDate);
        assertEquals("2024/05/01", city.mWeatherTrendInfoList.get(6).mDate);
        // Index 3 has high 23, which is day i = 3 (20 + 3), so the four forecast entries keep the
        // first four days in order.
        assertEquals(4, city.mWeatherMainInfo.mForecastInfoList.size());
        assertEquals(23, city.mWeatherMainInfo.mForecastInfoList.get(3).mHighTemperature);
        assertEquals(5, city.mWeatherDayDetailInfoList.size());
        assertEquals("72", city.mWeatherAlertInfoList.get(0).mAlertIconId);
        // An aqi of 120 must map to the pm_leavel_3 string.
        assertEquals(Gl.Ct().getString(R.string.pm_leavel_3), city.mPMInfo.mQualityLevel);

        try
        {
            // An error element becomes a ServerError whose message is the element's text.
            WeatherUpdateService.parseWeather("<error>没有该城市的天气数据</error>");
            fail();
        }
        catch (WeatherUpdateService.ServerError e)
        {
            assertEquals("没有该城市的天气数据", e.getMessage());
        }
        try
        {
            // The current and day elements with only a closing tag must be rejected with a message
            // containing "incomplete".
            WeatherUpdateService.parseWeather(xml + "</weather>");
            fail();
        }
        catch (Exception e)
        {
            assertTrue(e.getMessage().contains("incomplete"));
        }
    }

    /**
     * Builds a local-time Calendar on the given day of a fixed month, with seconds and
     * milliseconds zeroed, so results compare exactly with getTimeInMillis.
     */
    private static Calendar at(int day, int hour, int minute)
    {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MAY, day, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static long next(Calendar now)
    {
        return WeatherUpdateService.getNextUpdateTime(now);
    }

    @Test
    public void nextUpdateFollowsIntervalWindowAndShareTime()
    {
        WeatherData.addCity(101, "北京");
        Gl.saveUpdateInterval(3.0f);
        Gl.saveUpdateStartTime("06:00");
        Gl.saveUpdateEndTime("22:00");
        // inside the window: the interval; past the end: the next start; the share time when sooner
        assertEquals(at(1, 13, 0).getTimeInMillis(), next(at(1, 10, 0)));
        // 20:30 plus 3 hours is 23:30, past the 22:00 end, so the next day's 06:00 start is used.
        assertEquals(at(2, 6, 0).getTimeInMillis(), next(at(1, 20, 30)));
        // the share time (08:00) counts only while auto share is on
        assertEquals(at(1, 10, 0).getTimeInMillis(), next(at(1, 7, 0)));
        // resetEnableAutoShare makes Gl reread the preference; from 07:00, the 08:00 share time
        // then comes before 10:00.
        PreferenceManager.getDefaultSharedPreferences(Gl.Ct()).edit().putBoolean("share_checkbox_preference", true).commit();
        Gl.resetEnableAutoShare();
        assertEquals(at(1, 8, 0).getTimeInMillis(), next(at(1, 7, 0)));
        // a window over midnight
        Gl.saveUpdateStartTime("22:00");
        Gl.saveUpdateEndTime("06:00");
        assertEquals(at(1, 22, 0).getTimeInMillis(), next(at(1, 10, 0)));
        assertEquals(at(2, 1, 0).getTimeInMillis(), next(at(1, 22, 0)));
        // auto update off: only the share time
        PreferenceManager.getDefaultSharedPreferences(Gl.Ct()).edit().putBoolean("checkbox_preference", false).commit();
        // With auto update off only the share time counts: from 10:00, past today's 08:00, the
        // next one is 08:00 the next day.
        Gl.resetAutoUpdate();
        assertEquals(at(2, 8, 0).getTimeInMillis(), next(at(1, 10, 0)));
        // neither: the alarm set before is cancelled
        WeatherUpdateService.setNextUpdateTime();
        AlarmManager alarms = (AlarmManager) Gl.Ct().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        PreferenceManager.getDefaultSharedPreferences(Gl.Ct()).edit().putBoolean("share_checkbox_preference", false).commit();
        Gl.resetEnableAutoShare();
        WeatherUpdateService.setNextUpdateTime();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
