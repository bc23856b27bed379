/*
 * Checks that the saved city list and fetched weather outlive an application restart. Two cities
 * are added, the second becomes current, and one update run fetches it. Calling
 * Application.onCreate again then reloads everything from storage. After that, the city left
 * unfetched comes back as not set, while the fetched one keeps its temperature and its trend list.
 */
package com.dradenix.mjweather.olympic.common;

import static org.junit.Assert.assertEquals;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;
import com.dradenix.mjweather.olympic.service.WeatherUpdateServiceTest;

import mjserver.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataTest
{
    @Test
    public void citiesSurviveARestart() throws Exception
    {
        StandInServer server = StandInServer.startForApp();
        WeatherData.addCity(101, "北京");
        // addCity returns the new city's index, here 1, which is saved as the current city.
        Gl.saveCurrentCityIndex(WeatherData.addCity(1202, "青岛"));
        WeatherUpdateService.start(true);
        WeatherUpdateServiceTest.runUpdate(null);
        server.stop();
        // Captured before the restart so it can be compared with the value reloaded afterwards.
        int temperature = WeatherData.getCityInfo(1).mWeatherMainInfo.mCurrentTemperature;

        RuntimeEnvironment.getApplication().onCreate(); // the app starts again
        assertEquals(2, WeatherData.getCityCount());
        assertEquals("北京", WeatherData.getCityInfo(0).mCityName);
        assertEquals(CityWeatherInfo.ShowType.ST_NOSET, WeatherData.getCityInfo(0).mShowType);
        CityWeatherInfo qingdao = WeatherData.getCityInfo(1);
        assertEquals(CityWeatherInfo.ShowType.ST_OK, qingdao.mShowType);
        assertEquals(temperature, qingdao.mWeatherMainInfo.mCurrentTemperature);
        // All seven trend entries come back from storage.
        assertEquals(7, qingdao.mWeatherTrendInfoList.size());
    }
}
