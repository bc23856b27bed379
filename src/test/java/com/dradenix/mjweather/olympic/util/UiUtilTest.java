/*
 * Checks how UiUtil maps alert codes to icons and text colours, and how it decides day or night to
 * pick the background and weather icon. Day or night comes from the sunrise and sunset of the
 * city's first day entry, compared with the city's local time from its timezone offset. With no
 * day entry, the weather's own day flag decides.
 */
package com.dradenix.mjweather.olympic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.data.WeatherDayDetailInfo;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiUtilTest
{
    @Test
    public void alertIconAndColourFollowTypeAndLevel()
    {
        // Codes with no matching icon, such as 75 and 151, give 0.
        assertEquals(R.drawable.warning_rain_b, UiUtil.getWeatherAlertIcon(21));
        assertEquals(R.drawable.warning_hot_temp_r, UiUtil.getWeatherAlertIcon(74));
        assertEquals(R.drawable.warning_freeze_o, UiUtil.getWeatherAlertIcon(143));
        // no blue drought icon: the nearest level's
        assertEquals(R.drawable.warning_drought_o, UiUtil.getWeatherAlertIcon(81));
        assertEquals(0, UiUtil.getWeatherAlertIcon(75));
        assertEquals(0, UiUtil.getWeatherAlertIcon(151));
        // Code 70 gets white instead of a level colour.
        assertEquals(Color.rgb(60, 150, 255), UiUtil.getWeatherAlertTextColor(21));
        assertEquals(Color.rgb(255, 230, 0), UiUtil.getWeatherAlertTextColor(72));
        assertEquals(Color.rgb(255, 40, 40), UiUtil.getWeatherAlertTextColor(134));
        assertEquals(Color.WHITE, UiUtil.getWeatherAlertTextColor(70));
    }

    @Test
    public void dayAndNightFollowTheCitysSunriseAndSunset()
    {
        CityWeatherInfo city = new CityWeatherInfo();
        city.mShowType = CityWeatherInfo.ShowType.ST_OK;
        city.mWeatherMainInfo.mDaylight = 1;
        assertTrue(UiUtil.isDay(city)); // no sunrise known: the day flag of the weather
        // a city where it is about noon now
        city.mWeatherMainInfo.mTimezone = 12 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        WeatherDayDetailInfo today = new WeatherDayDetailInfo();
        today.mSunRise = "06:00";
        today.mSunSet = "18:00";
        city.mWeatherDayDetailInfoList.add(today);
        assertTrue(UiUtil.isDay(city));
        // Local noon lies between 06:00 and 18:00, so the fine-day background is picked.
        assertEquals(R.drawable.bg0_fine_day, UiUtil.getWeatherBgResourceId(city));

        // Local noon is before a 14:00 sunrise, so the city counts as night and gets the night
        // background.
        today.mSunRise = "14:00";
        today.mSunSet = "20:00";
        assertFalse(UiUtil.isDay(city));
        assertEquals(R.drawable.bg30_fine_night, UiUtil.getWeatherBgResourceId(city));
        assertEquals(32, UiUtil.getBgKind(18, false));
        // With false, code 0 gets its night icon nw0 while code 13 keeps w13.
        assertEquals(R.drawable.nw0, UiUtil.getWeatherIconResouceId(0, false));
        assertEquals(R.drawable.w13, UiUtil.getWeatherIconResouceId(13, false));
    }
}
