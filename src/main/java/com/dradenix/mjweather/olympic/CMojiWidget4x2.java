/*
 * Overrides only getWidgetType, so all behaviour comes from CMojiWidget5x2 running with the type
 * "4x2".
 */
package com.dradenix.mjweather.olympic;

/**
 * The 4x2 widget: the 5x2 widget's hot areas (whose custom slots are the "4x2" ones), drawn by
 * WidgetRemoteViews4x2.
 */
public class CMojiWidget4x2 extends CMojiWidget5x2
{
    @Override
    protected String getWidgetType()
    {
        return "4x2";
    }
}
