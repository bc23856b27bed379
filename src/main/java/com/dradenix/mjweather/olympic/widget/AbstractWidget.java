/*
 * Base class for the home-screen widget providers: each subclass names its size and handles taps.
 * onReceive splits incoming broadcasts between tap handling and AppWidgetProvider's standard
 * dispatch, which calls onUpdate. onUpdate hands all drawing to the widget service for the
 * subclass's type. changeCityIndex is a static helper that steps the current city and broadcasts
 * the change.
 */
package com.dradenix.mjweather.olympic.widget;

import android.appwidget.AppWidgetManager;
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
        // With no cities there is nothing to step to, and the modulo below would divide by zero.
        int count = WeatherData.getCityCount();
        if (count == 0)
        {
            return;
        }
        // Wraps around past the last city: with 3 cities and current index 2, (2 + 1) % 3 gives 0.
        Gl.saveCurrentCityIndex((Gl.getCurrentCityIndex() + 1) % count);
        // setPackage keeps the broadcast inside this app, so only its own receivers see the
        // change.
        context.sendBroadcast(new Intent(ACTION_CITY_CHANGED).setPackage(context.getPackageName()));
    }

    /** The hot areas' actions: this prefix, then LEFT_, RIGHT_, LEFT_BOTTOM_, ... BITMAP_BUTTON. */
    private static final String HOT_AREA_PREFIX = "com.dradenix.mjweather.olympic.widget.";

    /** "4x2", "5x1" or "5x2" (WidgetManager). */
    protected abstract String getWidgetType();

    /** A tap on one of the widget's hot areas; action is its broadcast's action. */
    protected abstract void onHotArea(Context context, String action);

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Both the prefix and the _BITMAP_BUTTON suffix must match; any other action, including
        // the standard widget ones, goes to the base class.
        if (action != null && action.startsWith(HOT_AREA_PREFIX) && action.endsWith("_BITMAP_BUTTON"))
        {
            onHotArea(context, action);
        }
        else
        {
            super.onReceive(context, intent);
        }
    }

    /** The widget service draws the widgets of this type and keeps their clocks going. */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // The widget's type and an UPDATE_WIDGET request are passed on, and the appWidgetIds given
        // here are not used.
        WidgetManager.startWidgetService(context, getWidgetType(), WidgetManager.WidgetServiceType.UPDATE_WIDGET);
    }
}
