/*
 * Robolectric tests for adding cities, run against the server that the Server rule starts for each
 * test. openAddCity starts the app with no city, which must open AddCityActivity. typeAndPick then
 * types a search, taps the first match and runs a weather update so the city's data is loaded. The
 * tests check the saved city, its weather, the main screen's title and page dots, a city the
 * server does not know, and the widget configure action.
 */
package com.dradenix.mjweather.olympic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.TestSupport;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.service.WeatherUpdateServiceTest;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddCityActivityTest
{
    /**
     * JUnit starts the server before each test and stops it after, so every test begins with a
     * running server.
     */
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();

    /** Starts the app as the launcher does; with no city it opens the add-city screen. */
    private static AddCityActivity openAddCity()
    {
        Intent launch = Gl.Ct().getPackageManager().getLaunchIntentForPackage(Gl.Ct().getPackageName());
        TabSelectorActivity main = Robolectric.buildActivity(TabSelectorActivity.class, launch).setup().get();
        // With no city yet, starting the main screen must start AddCityActivity next; the
        // assertion fails if it started anything else.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddCityActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AddCityActivity.class, next).setup().get();
    }

    /** Types text and taps the first city offered; returns its name. */
    private static String typeAndPick(AddCityActivity screen, String text) throws Exception
    {
        ((EditText) screen.findViewById(R.id.EditText01)).setText(text);
        GridView grid = screen.findViewById(R.id.GridDefaultCity);
        // The grid's first entry after typing is a Map holding the city under "name"; it is read
        // before the tap, which finishes the screen.
        String name = ((Map<?, ?>) grid.getAdapter().getItem(0)).get("name").toString();
        grid.performItemClick(null, 0, 0);
        // Picking a city finishes the add-city screen.
        assertTrue(screen.isFinishing());
        // Runs the weather update that the new city needs, so the checks below see its data.
        WeatherUpdateServiceTest.runUpdate(null);
        return name;
    }

    @Test
    public void typingPinyinAddsTheCityWithItsWeather() throws Exception
    {
        assertEquals("杭州", typeAndPick(openAddCity(), "hangz"));
        CityWeatherInfo city = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
        assertEquals("杭州", city.mCityName);
        // ST_OK, the trend list's seven entries and the weather_601.xml file together show that
        // the update fetched and stored the city's weather.
        assertEquals(CityWeatherInfo.ShowType.ST_OK, city.mShowType);
        assertEquals("杭州", city.mWeatherMainInfo.mCityName);
        assertEquals(7, city.mWeatherTrendInfoList.size());
        assertTrue(Gl.Ct().getFileStreamPath("weather_601.xml").exists());
    }

    /** Opens the add-city screen from the weather screen's menu. */
    private static AddCityActivity addCityFromMenu(TabSelectorActivity main)
    {
        Intent next = TestSupport.openFromMenu(main, R.string.add_city);
        assertEquals(AddCityActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AddCityActivity.class, next).setup().get();
    }

    @Test
    public void theMenuAddsASecondAndAThirdCity() throws Exception
    {
        assertEquals("杭州", typeAndPick(openAddCity(), "hangz"));
        // Built after a city exists, so this main screen does not open the add-city screen on its
        // own.
        TabSelectorActivity main = Robolectric.buildActivity(TabSelectorActivity.class).setup().get();
        assertEquals("上海", typeAndPick(addCityFromMenu(main), "shangh"));
        assertEquals("北京", typeAndPick(addCityFromMenu(main), "beij"));
        assertEquals(3, WeatherData.getCityCount());
        // The title shows the city added last, and there is one index dot per city.
        assertEquals("北京", ((TextView) main.findViewById(R.id.title_city_name)).getText().toString());
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.workspace_city_index)).getChildCount());
    }

    @Test
    public void aCityTheServerDoesNotKnowShowsItsError() throws Exception
    {
        assertEquals("三沙", typeAndPick(openAddCity(), "三沙"));
        // A city the server has no weather for stays at ST_NOSET and shows its message in a toast.
        assertEquals(CityWeatherInfo.ShowType.ST_NOSET, WeatherData.getCityInfo(Gl.getCurrentCityIndex()).mShowType);
        assertEquals("没有该城市的天气数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWidgetAsksForACityEvenWhenOneIsSet()
    {
        // A city is already saved; the configure action must still lead to AddCityActivity.
        WeatherData.addCity(101, "北京");
        Intent configure = new Intent("com.dradenix.mjweather.olympic.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE");
        configure.setPackage(Gl.Ct().getPackageName());
        TabSelectorActivity main = Robolectric.buildActivity(TabSelectorActivity.class, configure).setup().get();
        assertEquals(AddCityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
