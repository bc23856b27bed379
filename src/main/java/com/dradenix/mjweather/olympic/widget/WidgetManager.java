/*
 * Maps the three widget size strings to their provider classes and view builders, and starts
 * WidgetService with an intent carrying the size and the action. updateWidgets is the drawing path
 * the service calls. For each size in TYPES it asks AppWidgetManager for the placed ids and sends
 * one freshly built RemoteViews to all of them. It returns the total so the service can tell when
 * none are placed.
 */
package com.dradenix.mjweather.olympic.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dradenix.mjweather.olympic.CMojiWidget4x2;
import com.dradenix.mjweather.olympic.CMojiWidget5x1;
import com.dradenix.mjweather.olympic.CMojiWidget5x2;

/**
 * The widget types ("4x2", "5x1", "5x2"), their providers and view builders, and the widget
 * service (WidgetService) that redraws them.
 */
public class WidgetManager
{
    /**
     * The order in which updateWidgets draws the sizes; each must be known to getWidgetClassByType
     * and getViewsBuilder.
     */
    private static final String[] TYPES = { "4x2", "5x1", "5x2" };

    /** What the widget service does when started. */
    public enum WidgetServiceType
    {
        /** Redraws the widgets (the weather, the city or the background changed). */
        UPDATE_WIDGET,
        /** Loads the current skin again (Gl.getCurrentSkinDir), then redraws every widget. */
        RELOAD_SKIN
    }

    /** The provider that gets the hot areas' broadcasts of widgetType. */
    public static Class<? extends AbstractWidget> getWidgetClassByType(String widgetType)
    {
        if ("4x2".equals(widgetType))
        {
            return CMojiWidget4x2.class;
        }
        // Any other string, null included, gives the 5x2 provider.
        return "5x1".equals(widgetType) ? CMojiWidget5x1.class : CMojiWidget5x2.class;
    }

    /**
     * Starts (or tells) the widget service; it keeps the widgets' clocks going while any is
     * placed. widgetType: the type to redraw, null for every type.
     */
    public static void startWidgetService(Context context, String widgetType, WidgetServiceType type)
    {
        Intent intent = new Intent(context, WidgetService.class);
        // A null widgetType is stored as a null extra, which the service reads back as null and
        // treats as every size.
        intent.putExtra(WidgetService.EXTRA_WIDGET_TYPE, widgetType);
        // Sent as the enum's name; the service compares it with RELOAD_SKIN.name().
        intent.putExtra(WidgetService.EXTRA_SERVICE_TYPE, type.name());
        context.startService(intent);
    }

    /** Draws every placed widget of widgetType (null: of every type); how many there are. */
    static int updateWidgets(Context context, String widgetType)
    {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int count = 0;
        for (String type : TYPES)
        {
            // null matches every type; a string not in TYPES matches none, and 0 is returned.
            if (widgetType != null && !widgetType.equals(type))
            {
                continue;
            }
            // With no placed widget of this size, no builder is created and nothing is drawn.
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, getWidgetClassByType(type)));
            if (ids != null && ids.length > 0)
            {
                // One RemoteViews per size is shared by all its widgets, so they all show the same
                // drawing.
                manager.updateAppWidget(ids, getViewsBuilder(context, type).getRemoteViews());
                count += ids.length;
            }
        }
        return count;
    }

    private static AbstractWidgetRemoteViews getViewsBuilder(Context context, String widgetType)
    {
        if ("4x2".equals(widgetType))
        {
            return new WidgetRemoteViews4x2(context, widgetType);
        }
        if ("5x1".equals(widgetType))
        {
            return new WidgetRemoteViews5x1(context, widgetType);
        }
        // As in getWidgetClassByType, anything other than "4x2" or "5x1" gets the 5x2 builder.
        return new WidgetRemoteViews5x2(context, widgetType);
    }
}
