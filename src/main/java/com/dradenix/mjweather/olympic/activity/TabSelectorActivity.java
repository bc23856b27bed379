package com.dradenix.mjweather.olympic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.settings.AutoUpdateSettingActivity;
import com.dradenix.mjweather.olympic.settings.GPSSettingActivity;
import com.dradenix.mjweather.olympic.settings.MojiAboutActivity;
import com.dradenix.mjweather.olympic.settings.MojiHelpActivity;

/**
 * The app's start: the weather screen, with an options menu that opens the other screens.
 */
public class TabSelectorActivity extends Activity
{
    /** The screens the menu opens, in menu order, with the string that names each. */
    private static final Object[][] MENU_SCREENS = {
            { R.string.Setting_AutoLocation, GPSSettingActivity.class },
            { R.string.Setting_auto_update, AutoUpdateSettingActivity.class },
            { R.string.Setting_help, MojiHelpActivity.class },
            { R.string.Setting_about, MojiAboutActivity.class },
            { R.string.days_matter, com.dradenix.mjweather.olympic.daysmatter.DaysMatterActivity.class },
    };

    private static final String ACTION_WIDGET_CONFIGURE = "com.dradenix.mjweather.olympic.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_weather_main);
        // No city yet, or a widget asks for one: add a city.
        if (WeatherData.getCityCount() == 0 || ACTION_WIDGET_CONFIGURE.equals(getIntent().getAction()))
        {
            startActivity(new Intent(this, AddCityActivity.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        for (int i = 0; i < MENU_SCREENS.length; i++)
        {
            menu.add(Menu.NONE, i, i, (Integer) MENU_SCREENS[i][0]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int i = item.getItemId();
        if (i < 0 || i >= MENU_SCREENS.length)
        {
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, (Class<?>) MENU_SCREENS[i][1]));
        return true;
    }
}
