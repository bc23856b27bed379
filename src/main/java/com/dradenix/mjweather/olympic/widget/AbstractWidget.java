package com.dradenix.mjweather.olympic.widget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.common.WeatherData;

/**
 * The app's home-screen widgets.
 */
public abstract class AbstractWidget extends AppWidgetProvider
{
    /** Broadcast when the current city changes: the weather screen and the widgets show the new one. */
    public static final String ACTION_CITY_CHANGED = "com.dradenix.mjweather.olympic.action.CITY_CHANGED";

    /** Moves to the next of the user's cities (after the last, the first), keeps it and tells the screens and widgets. */
    public static void changeCityIndex(Context context)
    {
        int count = WeatherData.getCityCount();
        if (count == 0)
        {
            return;
        }
        Gl.saveCurrentCityIndex((Gl.getCurrentCityIndex() + 1) % count);
        context.sendBroadcast(new Intent(ACTION_CITY_CHANGED).setPackage(context.getPackageName()));
    }
}
