/*
 * Keeps the widgets current from a long-running service. onCreate registers one receiver for the
 * minute tick, time and time-zone changes, the end of a weather update and city changes. Each of
 * these redraws every size through WidgetManager.updateWidgets. onStartCommand redraws the size
 * asked for, or all sizes after reloading the skin, and returns START_STICKY. The receiver stops
 * the service once updateWidgets reports no placed widget, and onDestroy removes the receiver.
 */
package com.dradenix.mjweather.olympic.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;
import com.dradenix.mjweather.olympic.widget.skin.SkinUtil;

/**
 * The widget service (WidgetManager.startWidgetService): redraws every placed widget each
 * minute, when the time or the time zone is set, when an update of the weather ends and when
 * the current city changes; stops when no widget is placed.
 */
public class WidgetService extends Service
{
    private static final String TAG = "WidgetService";

    /**
     * Intent extra keys shared with WidgetManager.startWidgetService.
     */
    static final String EXTRA_WIDGET_TYPE = "widget_type";
    static final String EXTRA_SERVICE_TYPE = "service_type";

    private final BroadcastReceiver mRedrawReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts carry no size, so all sizes redraw; a count of 0 means nothing is placed,
            // and the service ends itself.
            if (WidgetManager.updateWidgets(WidgetService.this, null) == 0)
            {
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        // ACTION_TIME_TICK reaches only receivers registered at run time, which is why the clock
        // needs this running service.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(WeatherUpdateService.ACTION_UPDATE_END);
        filter.addAction(AbstractWidget.ACTION_CITY_CHANGED);
        registerReceiver(mRedrawReceiver, filter);
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onCreate.
        unregisterReceiver(mRedrawReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String widgetType = null;
        // When the system restarts a sticky service it passes a null intent, and then every size
        // is redrawn.
        if (intent != null)
        {
            widgetType = intent.getStringExtra(EXTRA_WIDGET_TYPE);
            // Reloads from Gl.getCurrentSkinDir() and logs the result code (900, 901 or 902), then
            // redraws all sizes whatever widgetType asked for.
            if (WidgetManager.WidgetServiceType.RELOAD_SKIN.name().equals(intent.getStringExtra(EXTRA_SERVICE_TYPE)))
            {
                MojiLog.v(TAG, "reload skin " + SkinUtil.reloadSkin(this, Gl.getCurrentSkinDir()));
                widgetType = null;
            }
        }
        // The count is not checked here; if nothing is placed, the next broadcast stops the
        // service.
        WidgetManager.updateWidgets(this, widgetType);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Only started, never bound.
        return null;
    }
}
