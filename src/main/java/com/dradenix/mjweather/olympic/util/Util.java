package com.dradenix.mjweather.olympic.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * Helpers shared by the screens, the widgets and the services.
 */
public class Util
{
    public static boolean IsOpenGPS(Context context)
    {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
