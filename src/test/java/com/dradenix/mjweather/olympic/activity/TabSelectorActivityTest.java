/*
 * Exercises the main weather screen end to end under Robolectric. Cities are added to WeatherData,
 * the screen is launched with the package's launch intent, and WeatherUpdateServiceTest.runUpdate
 * fetches weather so the views can be compared with the parsed CityWeatherInfo fields. fling
 * simulates a horizontal swipe as down, move and up events and then drains the main looper.
 * assertShowsCity checks the title, the page dots and the background together. Other tests cover
 * the first-start tutorial gallery, the forecast day dialog, the air-quality dialog and its
 * download, and the trend tab, whose drawing is read through the Robolectric bitmap description.
 */
package com.dradenix.mjweather.olympic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.TestSupport;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.data.Constants;
import com.dradenix.mjweather.olympic.data.ForecastInfo;
import com.dradenix.mjweather.olympic.data.WeatherDayDetailInfo;
import com.dradenix.mjweather.olympic.data.WeatherMainInfo;
import com.dradenix.mjweather.olympic.data.WeatherTrendInfo;
import com.dradenix.mjweather.olympic.daysmatter.DaysMatterSqliteManager;
import com.dradenix.mjweather.olympic.service.WeatherUpdateServiceTest;
import com.dradenix.mjweather.olympic.util.NongliUtil;
import com.dradenix.mjweather.olympic.util.UiUtil;
import com.dradenix.mjweather.olympic.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TabSelectorActivityTest
{
    /**
     * JUnit applies this rule around every test in the class, and the weather fetches done by
     * runUpdate depend on it.
     */
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();

    private static ActivityController<TabSelectorActivity> launch()
    {
        // Uses the same launcher intent the system would send, so the activity sees a normal
        // launch rather than the widget configure action used in
        // aSecondScreenClosingLeavesTheFirstJoined.
        Intent launch = Gl.Ct().getPackageManager().getLaunchIntentForPackage(Gl.Ct().getPackageName());
        return Robolectric.buildActivity(TabSelectorActivity.class, launch).setup();
    }

    /** Starts the app with Beijing and Shanghai added, Beijing's weather fetched from the stand-in. */
    private static TabSelectorActivity startWithTwoCities() throws Exception
    {
        WeatherData.addCity(101, "北京");
        WeatherData.addCity(201, "上海");
        // Marking the tutorial as shown keeps the first-start gallery out of the way;
        // tutorialShowsOnTheFirstStartOnly shows it appearing when this is skipped.
        Gl.saveTutorialShown();
        TabSelectorActivity screen = launch().get();
        // The fetch happens after launch, so the screen must refresh itself when the update
        // completes instead of only reading data at startup.
        WeatherUpdateServiceTest.runUpdate(null);
        return screen;
    }

    private static String text(View view)
    {
        return ((TextView) view).getText().toString();
    }

    private static int shownResource(ImageView view)
    {
        // Reads back the resource id the drawable was created from, so icons are compared with the
        // id UiUtil computes instead of comparing bitmaps.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheCurrentCitysWeather() throws Exception
    {
        TabSelectorActivity screen = startWithTwoCities();
        CityWeatherInfo city = WeatherData.getCityInfo(0);
        WeatherMainInfo main = city.mWeatherMainInfo;
        assertEquals(CityWeatherInfo.ShowType.ST_OK, city.mShowType);
        assertEquals("北京", text(screen.findViewById(R.id.title_city_name)));
        assertEquals(main.mCurrentTemperature + "°", text(screen.findViewById(R.id.cityview_temp)));
        assertEquals(main.mWeatherDescription, text(screen.findViewById(R.id.cityview_des)));
        assertEquals(main.mLowTemperature + "°C~" + main.mHighTemperature + "°C", text(screen.findViewById(R.id.cityview_temp_range)));
        assertEquals(main.mWindDirection + main.mWindSpeed + "级", text(screen.findViewById(R.id.cityview_wind)));
        // mSolarUpdateDate is split as year/month/day. For example, "2012/05/20" yields a Calendar
        // for 20 May 2012, with the month made zero-based by the minus one. The expected text is
        // then "05/20 " followed by that day's lunar date.
        String[] date = main.mSolarUpdateDate.split("/");
        Calendar day = Calendar.getInstance();
        // clear() drops the current time of day, so the Calendar holds only the parsed date before
        // NongliUtil reads it.
        day.clear();
        day.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
        assertEquals(main.mSolarUpdateDate.substring(5) + " " + new NongliUtil(day).getNongliDateString(),
                text(screen.findViewById(R.id.cityview_date)));
        assertTrue(text(screen.findViewById(R.id.cityview_public)).endsWith("发布"));
        // The alert banner is checked either way: visible with the first alert's text when the
        // fetched data has alerts, otherwise gone.
        boolean alert = city.mWeatherAlertInfoList.size() > 0;
        assertEquals(alert ? View.VISIBLE : View.GONE, screen.findViewById(R.id.cityview_alert).getVisibility());
        if (alert)
        {
            assertEquals(city.mWeatherAlertInfoList.get(0).mAlertDescription, text(screen.findViewById(R.id.cityview_alert_des)));
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cityview_pm).getVisibility());
        assertEquals(String.valueOf(city.mPMInfo.mQualityIndex), text(screen.findViewById(R.id.city_view_pm_desc)));
        // Index 3 is the fourth forecast column, matched against the forecast4 views.
        ForecastInfo fourth = main.mForecastInfoList.get(3);
        assertEquals(Util.GetZhouWeekName(fourth.mWeek), text(screen.findViewById(R.id.forecast4_week)));
        assertEquals(fourth.mLowTemperature + "°C/" + fourth.mHighTemperature + "°C", text(screen.findViewById(R.id.forecast4_temp_range)));
        assertEquals(UiUtil.getWeatherIconResouceId(fourth.mWeatherIconId, true),
                shownResource((ImageView) screen.findViewById(R.id.forecast4_icon)));
    }

    private static void fling(TabSelectorActivity screen, float fromX, float toX)
    {
        long t = SystemClock.uptimeMillis();
        // All three events share down time t and the same y of 300 while x runs from fromX to toX.
        // So fromX greater than toX is a leftward swipe, which moves to the next city, and the
        // reverse moves back.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
        // Runs what the gesture posted to the main looper, such as the page switch, before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void assertShowsCity(TabSelectorActivity screen, int index, String name)
    {
        assertEquals(index, Gl.getCurrentCityIndex());
        assertEquals(name, text(screen.findViewById(R.id.title_city_name)));
        LinearLayout dots = screen.findViewById(R.id.workspace_city_index);
        // With two cities there are two dots. The focused drawable must sit at the current index
        // and the plain one at 1 - index, which names the other dot only when there are exactly
        // two.
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.indicator_focused, shownResource((ImageView) dots.getChildAt(index)));
        assertEquals(R.drawable.indicator, shownResource((ImageView) dots.getChildAt(1 - index)));
        // The background must follow the shown city's weather through the same UiUtil mapping, so
        // it changes on every page switch.
        assertEquals(UiUtil.getWeatherBgResourceId(WeatherData.getCityInfo(index)),
                shownResource((ImageView) screen.findViewById(R.id.WeatherBackSwitcher)));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void descriptionKeepsItsSizeOnADenseScreen() throws Exception
    {
        TabSelectorActivity screen = startWithTwoCities();
        TextView des = screen.findViewById(R.id.cityview_des);
        // On an xhdpi configuration the description is sized from this dimension: scaled by 0.6
        // when the text has six or more characters, otherwise unchanged. For example, a 30-pixel
        // size becomes 18. The half-pixel tolerance absorbs rounding.
        float size = screen.getResources().getDimension(R.dimen.weather_current_info_description_textsize);
        assertEquals(des.getText().length() >= 6 ? size * 0.6f : size, des.getTextSize(), 0.5f);
    }

    @Test
    public void flingMovesToTheOtherCityAndBack() throws Exception
    {
        TabSelectorActivity screen = startWithTwoCities();
        assertShowsCity(screen, 0, "北京");
        fling(screen, 400, 50);
        WeatherUpdateServiceTest.runUpdate(null); // the city moved to is fetched
        assertShowsCity(screen, 1, "上海");
        // The name comes from the fetched data, so this confirms the second city's own weather
        // arrived and the first city's was not reused.
        assertEquals("上海", WeatherData.getCityInfo(1).mWeatherMainInfo.mCityName);
        assertEquals(WeatherData.getCityInfo(1).mWeatherMainInfo.mCurrentTemperature + "°", text(screen.findViewById(R.id.cityview_temp)));
        fling(screen, 50, 400);
        assertShowsCity(screen, 0, "北京");
    }

    @Test
    public void aSecondScreenClosingLeavesTheFirstJoined() throws Exception
    {
        WeatherData.addCity(101, "北京");
        WeatherData.addCity(201, "上海");
        Gl.saveTutorialShown();
        ActivityController<TabSelectorActivity> first = launch();
        // a widget's configure tap opens a second screen on top, which then closes
        first.pause();
        Intent configure = new Intent("com.dradenix.mjweather.olympic.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE");
        // A second instance of the same activity, started with the widget configure action instead
        // of the launcher intent.
        ActivityController<TabSelectorActivity> second = Robolectric.buildActivity(TabSelectorActivity.class, configure).setup();
        second.pause();
        first.resume();
        // The second screen is torn down only after the first has resumed. The fling that follows
        // must still switch the first screen to the other city, so that teardown must leave the
        // first instance's paging working.
        second.stop().destroy();
        fling(first.get(), 400, 50);
        assertShowsCity(first.get(), 1, "上海");
    }

    @Test
    public void eachCityShowsInItsOwnWeathersColours() throws Exception
    {
        TabSelectorActivity screen = startWithTwoCities();
        // The weather id is changed on the cached data before the fling back redraws the page, so
        // colours are decided from mWeatherId when a city is shown.
        WeatherData.getCityInfo(0).mWeatherMainInfo.mWeatherId = 15; // snow: a light background
        fling(screen, 400, 50);
        WeatherUpdateServiceTest.runUpdate(null);
        WeatherData.getCityInfo(1).mWeatherMainInfo.mWeatherId = 2; // shade: a dark background
        fling(screen, 50, 400);
        // Back on the first city, the light background gets dark text: black forecast labels and
        // dark grey rgb(55,55,55) for the updating label.
        assertEquals(Color.BLACK, ((TextView) screen.findViewById(R.id.forecast1_week)).getCurrentTextColor());
        assertEquals(Color.rgb(55, 55, 55), ((TextView) screen.findViewById(R.id.cityview_updating)).getCurrentTextColor());
        fling(screen, 400, 50);
        // On the second city the same views turn white, so colours are reapplied for each city as
        // the page changes, not set once for the whole screen.
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.forecast1_week)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.forecast4_temp_range)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.cityview_updating)).getCurrentTextColor());
    }

    @Test
    public void forecastColumnOpensTheDaysDetail() throws Exception
    {
        TabSelectorActivity screen = startWithTwoCities();
        WeatherDayDetailInfo day = WeatherData.getCityInfo(0).mWeatherDayDetailInfoList.get(1);
        DaysMatterSqliteManager matters = new DaysMatterSqliteManager(screen);
        // Stores an anniversary on the second forecast day. The stored date uses dashes where the
        // forecast uses slashes, so "2012/05/20" becomes "2012-05-20".
        matters.insertDaysMatter("结婚纪念日", "0", "commemorate", day.mDate.replace('/', '-'), false, "08:00", false, 0, 0);
        matters.close();
        // Opens the detail for the second forecast column, the same day the anniversary was stored
        // for.
        screen.findViewById(R.id.forecast_second).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(Util.GetZhouWeekName(day.mWeek) + "  " + day.mDate.substring(5), text(detail.findViewById(R.id.Daily_detail_date)));
        // kind note, weather, the anniversary, festival and solar term, sun
        ListView rows = detail.findViewById(R.id.listView_daily_detail);
        // There are five rows in the order given above. Row 2 shows the anniversary title followed
        // by a newline, and row 4 puts two spaces before the sunrise time.
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals(day.mKind, text(rows.getAdapter().getView(0, null, rows).findViewById(R.id.TextView_KindNote)));
        assertEquals("结婚纪念日\n", text(rows.getAdapter().getView(2, null, rows).findViewById(R.id.TextView_Days_Matter)));
        assertEquals("  " + day.mSunRise, text(rows.getAdapter().getView(4, null, rows).findViewById(R.id.TextView_SunRise)));
    }

    @Test
    public void pmDialogOffersTheAirQualityAppAndDownloadsIt() throws Exception
    {
        // The download lands under Constants.PATH_SD_DOWNLOAD_FILE, so external storage is marked
        // mounted before the screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TabSelectorActivity screen = startWithTwoCities();
        screen.findViewById(R.id.cityview_pm).performClick();
        Dialog pm = ShadowDialog.getLatestDialog();
        assertTrue(pm.isShowing());
        assertEquals("空气质量指数：" + WeatherData.getCityInfo(0).mPMInfo.mQualityIndex, text(pm.findViewById(R.id.pm_quality_index)));
        pm.findViewById(R.id.pm_aqi_entry_layout).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.pm_download_desc), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        File apk = new File(Constants.PATH_SD_DOWNLOAD_FILE, "MjAQI.apk");
        Intent install = null;
        // The download finishes asynchronously, so this polls up to 500 times at 10 ms each, about
        // five seconds. Each pass drains the main looper so the install intent can be started, and
        // the loop stops at the first started activity.
        for (int i = 0; i < 500 && install == null; i++)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(install);
        // The install intent must carry the Android package MIME type and point at the downloaded
        // file. The file's contents must be the body the server returned.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("MjAQI.apk"));
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("Stand-in package"));
    }

    @Test
    public void trendTabDrawsTheTrend() throws Exception
    {
        TabSelectorActivity screen = startWithTwoCities();
        screen.findViewById(R.id.radio_trend).performClick();
        // Choosing the trend tab hides the weather pages and shows the trend layout in their
        // place.
        assertEquals(View.GONE, screen.findViewById(R.id.workspace_weather_info).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.trendxml).getVisibility());
        ImageView trend = screen.findViewById(R.id.trend_content);
        // six days drawn, each with a day and a night point
        String drawn = shadowOf(((BitmapDrawable) trend.getDrawable()).getBitmap()).getDescription();
        // Each dot drawn appears in the bitmap description as "drawable/trend_dot_...". Splitting
        // on that text gives one more piece than there are dots, so 12 dots means six days with a
        // day and a night point each.
        assertEquals(12, drawn.split("drawable/trend_dot_").length - 1);
    }

    /** The x of each trend dot drawn, one a line of the trend picture's description. */
    private static Set<String> trendDotColumns(TabSelectorActivity screen)
    {
        screen.findViewById(R.id.radio_trend).performClick();
        String drawn = shadowOf(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.trend_content)).getDrawable()).getBitmap()).getDescription();
        Set<String> columns = new HashSet<String>();
        for (String line : drawn.split("\n"))
        {
            if (line.contains("drawable/trend_dot_"))
            {
                // Keeps only x from a line shaped like "... at (x,y)...". The set merges dots that
                // share a column, so its size counts distinct x positions.
                columns.add(line.replaceAll(".* at \\((\\d+),.*", "$1"));
            }
        }
        return columns;
    }

    @Test
    public void trendTabDrawsAWeekOfOneTemperature() throws Exception
    {
        TabSelectorActivity screen = startWithTwoCities();
        for (WeatherTrendInfo day : WeatherData.getCityInfo(0).mWeatherTrendInfoList)
        {
            // With every high equal to every low the week is flat, yet it must still spread over
            // six distinct x positions.
            day.mHighTemperature = day.mLowTemperature = 20;
        }
        assertEquals(6, trendDotColumns(screen).size());
    }

    @Test
    public void trendTabDrawsANightOnlyDayInItsOwnColumn() throws Exception
    {
        TabSelectorActivity screen = startWithTwoCities();
        // A day without a day part still draws its remaining point in its own column, keeping six
        // distinct x values.
        WeatherData.getCityInfo(0).mWeatherTrendInfoList.get(2).mHighWeatherID = 44; // no day part
        assertEquals(6, trendDotColumns(screen).size());
    }

    @Test
    public void tutorialShowsOnTheFirstStartOnly()
    {
        ActivityController<TabSelectorActivity> first = launch();
        Gallery tutorial = first.get().findViewById(R.id.galleryid);
        assertNotNull(tutorial);
        long t = SystemClock.uptimeMillis();
        // A fast leftward fling, with x velocity -3000, on the tutorial gallery asks it to advance
        // one page.
        tutorial.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0),
                MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 300, 0), -3000, 0);
        for (int i = 0; i < 100; i++) // the page slides frame by frame
        {
            // Each step advances the clock by 16 ms and runs one main-looper task, so 100 steps
            // give the slide 1.6 seconds to settle on position 1.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, tutorial.getSelectedItemPosition());
        // Clicking the selected item at position 1 ends the tutorial, after which the gallery must
        // be gone from the layout.
        tutorial.performItemClick(tutorial.getSelectedView(), 1, 1);
        assertNull(first.get().findViewById(R.id.galleryid));
        first.pause().stop().destroy();

        // A fresh launch after the first screen is destroyed must not show the gallery, so the
        // shown flag outlives the activity.
        assertNull(launch().get().findViewById(R.id.galleryid));
    }
}
