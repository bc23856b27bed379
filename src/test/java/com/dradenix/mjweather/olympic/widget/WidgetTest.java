package com.dradenix.mjweather.olympic.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.CMojiWidget4x2;
import com.dradenix.mjweather.olympic.CMojiWidget5x1;
import com.dradenix.mjweather.olympic.CMojiWidget5x2;
import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;
import com.dradenix.mjweather.olympic.service.WeatherUpdateServiceTest;

import mjserver.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest
{
    private StandInServer mServer;
    private ServiceController<WidgetService> mService;

    @Before
    public void startServer() throws Exception
    {
        mServer = StandInServer.startForApp();
    }

    @After
    public void stopServer()
    {
        mServer.stop();
    }

    static ShadowAppWidgetManager widgets()
    {
        return shadowOf(AppWidgetManager.getInstance(Gl.Ct()));
    }

    /** Runs the widget service with the intents the app started it with. */
    private void runWidgetService()
    {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
        {
            if (!WidgetService.class.getName().equals(intent.getComponent().getClassName()))
            {
                continue;
            }
            if (mService == null)
            {
                mService = Robolectric.buildService(WidgetService.class, intent).create();
            }
            mService.withIntent(intent).startCommand(0, 1);
        }
    }

    private static Bitmap picture(int id)
    {
        ImageView image = widgets().getViewFor(id).findViewById(R.id.widgetCustomLayer);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static String message(int id)
    {
        return ((TextView) widgets().getViewFor(id).findViewById(R.id.TextViewMessage)).getText().toString();
    }

    @Test
    public void placedWidgetsShowTheWeatherAndRedrawEachMinuteAndAfterAnUpdate() throws Exception
    {
        CityWeatherInfo city = WeatherData.getCityInfo(WeatherData.addCity(1301, "西安"));
        int[] ids = { widgets().createWidget(CMojiWidget4x2.class, R.layout.widget_4x2),
                widgets().createWidget(CMojiWidget5x1.class, R.layout.widget_5x1),
                widgets().createWidget(CMojiWidget5x2.class, R.layout.widget_5x2) };
        runWidgetService();
        for (int id : ids)
        {
            assertEquals(Gl.Ct().getString(R.string.click_widget_to_select_city), message(id));
        }

        WeatherUpdateService.start(true);
        WeatherUpdateServiceTest.runUpdate(null);
        for (int id : ids)
        {
            assertEquals("", message(id));
            assertNotNull(picture(id));
        }

        Bitmap before = picture(ids[0]).copy(Bitmap.Config.ARGB_8888, false);
        city.mCityName = "长安";
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertFalse(before.sameAs(picture(ids[0])));
    }
}
