/*
 * Runs the main weather screen: the current city's conditions, a forecast-day dialog, an
 * air-quality dialog, a trend tab and a menu of other screens. WeatherData holds the cities and Gl
 * keeps the current index. showCity reads both and passes the index to WorkspaceProxy, which calls
 * back into this activity's setCityIndexControl, setCityName and changeCityBg while it is
 * registered, between onResume and onPause. A backward fling saves a new index and broadcasts
 * ACTION_CITY_CHANGED, and mReceiver answers that broadcast by calling showCity. Touch events
 * reach the fling detector only through dispatchTouchEvent.
 */
package com.dradenix.mjweather.olympic.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;
import com.dradenix.mjweather.olympic.settings.AutoUpdateSettingActivity;
import com.dradenix.mjweather.olympic.settings.AutoVoiceSettingActivity;
import com.dradenix.mjweather.olympic.settings.DesktopSettingActivity;
import com.dradenix.mjweather.olympic.settings.GPSSettingActivity;
import com.dradenix.mjweather.olympic.settings.MojiAboutActivity;
import com.dradenix.mjweather.olympic.settings.MojiHelpActivity;
import com.dradenix.mjweather.olympic.settings.ShareSettingActivity;
import com.dradenix.mjweather.olympic.util.UiUtil;
import com.dradenix.mjweather.olympic.util.UrlUtil;
import com.dradenix.mjweather.olympic.util.Util;
import com.dradenix.mjweather.olympic.view.CityIndexControlView;
import com.dradenix.mjweather.olympic.view.CityNameView;
import com.dradenix.mjweather.olympic.view.CityWeatherBgSwitcher;
import com.dradenix.mjweather.olympic.view.CityWeatherInfoView;
import com.dradenix.mjweather.olympic.view.DailyDetailDialog;
import com.dradenix.mjweather.olympic.view.DrawTrendTempView;
import com.dradenix.mjweather.olympic.view.PmDialog;
import com.dradenix.mjweather.olympic.view.TutorialGalleryView;
import com.dradenix.mjweather.olympic.view.WorkspaceProxy;
import com.dradenix.mjweather.olympic.widget.AbstractWidget;
import com.dradenix.mjweather.olympic.util.AsyncPushTask;
import com.dradenix.mjweather.olympic.util.stats.StatsConstants;
import com.dradenix.mjweather.olympic.util.stats.StatsUtil;
import com.dradenix.mjweather.olympic.widget.skinshop.SkinSelector;

/**
 * The app's start: the weather screen, with an options menu that opens the other screens.
 * It shows the current city (a fling moves to the next or previous one), a forecast day's details,
 * its 7-day trend on the trend tab, the air-quality dialog, and the tutorial on the first start.
 */
public class TabSelectorActivity extends Activity implements CityIndexControlView, CityNameView, CityWeatherBgSwitcher
{
    /** The screens the menu opens, in menu order, with the string that names each. */
    private static final Object[][] MENU_SCREENS = {
            { R.string.Setting_AutoLocation, GPSSettingActivity.class },
            { R.string.Setting_auto_update, AutoUpdateSettingActivity.class },
            { R.string.Setting_help, MojiHelpActivity.class },
            { R.string.Setting_about, MojiAboutActivity.class },
            { R.string.share_setting_title, ShareSettingActivity.class },
            { R.string.Setting_voice_play, AutoVoiceSettingActivity.class },
            { R.string.menu_item_skin, SkinSelector.class },
            { R.string.huangli, HuangLiActivity.class },
            { R.string.Setting_desktop_display, DesktopSettingActivity.class },
            { R.string.rc_title, com.dradenix.mjweather.olympic.recommend.RecommendTabActivity.class },
            { R.string.days_matter, com.dradenix.mjweather.olympic.daysmatter.DaysMatterActivity.class },
            { R.string.add_city, AddCityActivity.class },
    };

    /**
     * Compared with the starting intent's action in onCreate; an intent carrying it opens
     * AddCityActivity even when cities already exist.
     */
    private static final String ACTION_WIDGET_CONFIGURE = "com.dradenix.mjweather.olympic.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE";

    /** The tutorial's pages. */
    private static final Integer[] TUTORIAL_PAGES = { R.drawable.teacher_first, R.drawable.teacher_second };

    /** The shortest sideways move, in dp, that a fling needs to change the city. */
    private static final int FLING_MIN_DISTANCE = 40;

    /**
     * Fills the views inside mCityView with a city's weather; showCity hands it the city each
     * time.
     */
    private CityWeatherInfoView mCityWeatherInfoView;
    /**
     * mCityView and mTrendView are the two tabs' contents, and exactly one is visible once a tab
     * is checked; their visibility also decides whether flings count and whether showCity redraws
     * the trend.
     */
    private View mCityView;
    private View mTrendView;
    /**
     * The tutorial gallery while it is on screen, null otherwise; while it is non-null, flings do
     * not change the city.
     */
    private View mTutorialView;
    private GestureDetector mGestureDetector;

    /** Shows the weather again when an update ends, and the new city when it changes. */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A change of city passes true for both checkUpdate and byUser, and the end of an
            // update passes false for both, so refreshing the views after an update never starts
            // another one.
            boolean cityChanged = AbstractWidget.ACTION_CITY_CHANGED.equals(intent.getAction());
            // The index comes from Gl.getCurrentCityIndex, not from the intent, so a sender must
            // save the index before broadcasting.
            showCity(Gl.getCurrentCityIndex(), cityChanged, cityChanged);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_weather_main);
        StatsUtil.getInstance().updateStatsPPV(StatsConstants.StatsPPV.ppv_weather);
        AsyncPushTask.startOnceADay(this, false);
        mCityView = findViewById(R.id.workspace_weather_info);
        mTrendView = findViewById(R.id.trendxml);
        // Must exist before onResume runs showCity, which hands it the city to display.
        mCityWeatherInfoView = new CityWeatherInfoView(this);
        mCityWeatherInfoView.findCityWeatherInfoViews(mCityView);
        // Converts the dp threshold to pixels: at density 2.0, 40 dp needs 80 px of sideways
        // travel.
        final float minDistance = FLING_MIN_DISTANCE * getResources().getDisplayMetrics().density;
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                // Without the starting event there is no distance to measure, so the fling is
                // ignored.
                if (e1 == null)
                {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // Rejects short or mostly vertical flings. With minDistance 80, dx -100 and dy 30
                // is accepted; dx 60 is too short; dx 100 with dy 150 moves more vertically than
                // sideways.
                if (Math.abs(dx) < minDistance || Math.abs(dx) < Math.abs(e2.getY() - e1.getY()))
                {
                    return false;
                }
                // A leftward fling (negative dx) moves to the next city, and a rightward one to
                // the previous city.
                moveCity(dx < 0);
                return true;
            }
        });
        // Column i opens the dialog for forecast day i, from 0 to 3.
        int[] columns = { R.id.forecast_first, R.id.forecast_second, R.id.forecast_third, R.id.forecast_fourth };
        for (int i = 0; i < columns.length; i++)
        {
            // A final copy of i for the anonymous listener to capture.
            final int day = i;
            findViewById(columns[i]).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The dialog opens only when the current city has that day; with three days in
                    // the list, the fourth column does nothing.
                    if (WeatherData.getCityInfo(Gl.getCurrentCityIndex()).mWeatherDayDetailInfoList.size() > day)
                    {
                        new DailyDetailDialog(TabSelectorActivity.this, R.style.Daily_datail_windws, day).show();
                    }
                }
            });
        }
        findViewById(R.id.cityview_pm).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                new PmDialog(TabSelectorActivity.this, R.style.Theme_CPopupWindows, UrlUtil.getAQIDownloadUrl()).show();
            }
        });
        ((RadioGroup) findViewById(R.id.main_radio)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Switching tabs swaps the two views, and the trend is drawn afresh each time its
                // tab is checked, so it always shows the current city.
                boolean trend = checkedId == R.id.radio_trend;
                mCityView.setVisibility(trend ? View.GONE : View.VISIBLE);
                mTrendView.setVisibility(trend ? View.VISIBLE : View.GONE);
                if (trend)
                {
                    drawTrend();
                }
            }
        });
        // mReceiver stays registered from onCreate to onDestroy, so it also runs while the screen
        // is paused.
        IntentFilter filter = new IntentFilter(WeatherUpdateService.ACTION_UPDATE_END);
        filter.addAction(AbstractWidget.ACTION_CITY_CHANGED);
        registerReceiver(mReceiver, filter);
        // showTutorial saves the shown flag itself, so the tutorial appears on one start only.
        if (!Gl.getTutorialShown())
        {
            showTutorial();
        }
        // No city yet, or a widget asks for one: add a city.
        if (WeatherData.getCityCount() == 0 || ACTION_WIDGET_CONFIGURE.equals(getIntent().getAction()))
        {
            // Started after the tutorial view was added, so the tutorial is waiting under it when
            // the user comes back.
            startActivity(new Intent(this, AddCityActivity.class));
        }
    }

    /** The screen in front holds WorkspaceProxy: a second weather screen may open over this one. */
    @Override
    protected void onResume()
    {
        super.onResume();
        WorkspaceProxy proxy = WorkspaceProxy.getInstance();
        proxy.setCityIndexControlView(this);
        proxy.setCityNameView(this);
        proxy.setCityWeatherBgSwitcher(this);
        // checkUpdate is true and byUser false: returning to the screen may start an update when
        // one is due, with false passed on to WeatherUpdateService.start.
        showCity(Gl.getCurrentCityIndex(), true, false);
    }

    @Override
    protected void onPause()
    {
        // Released before super.onPause so the proxy holds no callbacks into this screen while it
        // is not in front; onResume sets them again.
        WorkspaceProxy.getInstance().release();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The detector sees every event first but its result is ignored, so child views still
        // receive the touch; flings count only on the weather tab with no tutorial showing.
        if (mTutorialView == null && mCityView.getVisibility() == View.VISIBLE)
        {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the city at index through WorkspaceProxy (dots, name, background) and its weather;
     * checkUpdate: update it when its weather is due, byUser: the user moved to it.
     */
    private void showCity(int index, boolean checkUpdate, boolean byUser)
    {
        // With no cities there is nothing to show, and the views keep what they had.
        int count = WeatherData.getCityCount();
        if (count == 0)
        {
            return;
        }
        WorkspaceProxy proxy = WorkspaceProxy.getInstance();
        // Drives the three callbacks in order: dots, then title, then background.
        proxy.changeCityIndex(count, index);
        proxy.setCityName(index);
        proxy.changeCityBg(index, checkUpdate, byUser);
        CityWeatherInfo city = WeatherData.getCityInfo(index);
        mCityWeatherInfoView.setCityView(city);
        // The updating indicator shows only for ST_UPDATING.
        findViewById(R.id.cityview_updating).setVisibility(
                city.mShowType == CityWeatherInfo.ShowType.ST_UPDATING ? View.VISIBLE : View.GONE);
        // Keeps an open trend tab in step with the city being shown.
        if (mTrendView.getVisibility() == View.VISIBLE)
        {
            drawTrend();
        }
    }

    /** Moves to the next (or previous) city; the screens and widgets are told. */
    private void moveCity(boolean next)
    {
        // With a single city, a fling changes nothing.
        if (!WeatherData.hasMoreCity())
        {
            return;
        }
        if (next)
        {
            // The forward step is left to AbstractWidget.changeCityIndex.
            AbstractWidget.changeCityIndex(this);
        }
        else
        {
            int count = WeatherData.getCityCount();
            // Adding count before taking the remainder avoids a negative index: with 3 cities, (0
            // + 3 - 1) % 3 = 2, so the first city wraps to the last.
            Gl.saveCurrentCityIndex((Gl.getCurrentCityIndex() + count - 1) % count);
            // setPackage keeps the broadcast inside this app; mReceiver receives it and shows the
            // saved index with checkUpdate and byUser both true.
            sendBroadcast(new Intent(AbstractWidget.ACTION_CITY_CHANGED).setPackage(getPackageName()));
        }
    }

    /** Draws the current city's 7-day temperature trend into the trend tab. */
    private void drawTrend()
    {
        // A new bitmap, the screen's width and half its height, is made for each draw.
        int width = UiUtil.getScreenWidth();
        int height = UiUtil.getScreenHeight() / 2;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        DrawTrendTempView.onDraw(this, width, height, bitmap, new Canvas(bitmap),
                WeatherData.getCityInfo(Gl.getCurrentCityIndex()));
        ((ImageView) findViewById(R.id.trend_content)).setImageBitmap(bitmap);
    }

    /** The tutorial over the screen, a page a fling; a tap on the last page closes it. */
    private void showTutorial()
    {
        // Saved first, so closing the app mid-tutorial still counts the tutorial as shown.
        Gl.saveTutorialShown();
        TutorialGalleryView gallery = (TutorialGalleryView) getLayoutInflater().inflate(R.layout.tutorial_gallery, null);
        gallery.setAdapter(new ArrayAdapter<Integer>(this, 0, TUTORIAL_PAGES)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Reuses a recycled page view when the gallery offers one, and inflates a new one
                // otherwise.
                ImageView page = (ImageView) (convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.tutorial, parent, false));
                page.setImageResource(getItem(position));
                return page;
            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only a tap on the last page closes the tutorial; clearing mTutorialView lets
                // flings change the city again.
                if (position == TUTORIAL_PAGES.length - 1)
                {
                    ((ViewGroup) mTutorialView.getParent()).removeView(mTutorialView);
                    mTutorialView = null;
                }
            }
        });
        mTutorialView = gallery;
        // addContentView lays the gallery over the whole layout rather than replacing it.
        addContentView(gallery, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** CityIndexControlView: a dot per city, the current one lit. */
    public void setCityIndexControl(int count, int current)
    {
        // Rebuilt from scratch on each call, so a changed city count needs no other bookkeeping;
        // the padding is 3 pixels, not dp.
        LinearLayout dots = (LinearLayout) findViewById(R.id.workspace_city_index);
        dots.removeAllViews();
        for (int i = 0; i < count; i++)
        {
            ImageView dot = new ImageView(this);
            dot.setImageResource(i == current ? R.drawable.indicator_focused : R.drawable.indicator);
            dot.setPadding(3, 3, 3, 3);
            dots.addView(dot);
        }
    }

    /** CityNameView: the title shows the city's name. */
    public void setCityName(int index)
    {
        ((TextView) findViewById(R.id.title_city_name)).setText(WeatherData.getCityInfo(index).mCityName);
    }

    /** CityWeatherBgSwitcher: the city's weather background; updates the city when it is due. */
    public void changeCityBg(int cityIndex, boolean checkUpdate, boolean byUser)
    {
        CityWeatherInfo city = WeatherData.getCityInfo(cityIndex);
        ((ImageView) findViewById(R.id.WeatherBackSwitcher)).setImageResource(UiUtil.getWeatherBgResourceId(city));
        // Only the current city can start an update, and only when Util.isNeedUpdateByInterval
        // says one is due; byUser is passed on unchanged.
        if (checkUpdate && cityIndex == Gl.getCurrentCityIndex() && Util.isNeedUpdateByInterval())
        {
            WeatherUpdateService.start(byUser);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        for (int i = 0; i < MENU_SCREENS.length; i++)
        {
            // Item id and order are both the row index, which onOptionsItemSelected uses to find
            // the screen.
            menu.add(Menu.NONE, i, i, (Integer) MENU_SCREENS[i][0]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int i = item.getItemId();
        // Ids outside the table belong to other menu items and go to the default handling.
        if (i < 0 || i >= MENU_SCREENS.length)
        {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(this, (Class<?>) MENU_SCREENS[i][1]);
        // Picks out the recommendations row by its Class object.
        if (MENU_SCREENS[i][1] == com.dradenix.mjweather.olympic.recommend.RecommendTabActivity.class)
        {
            // The recommendations open on the hot list, place 1 (places 1 and 2 are the recommendation lists).
            intent.putExtra("place", 1);
        }
        startActivity(intent);
        return true;
    }
}
