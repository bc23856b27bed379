/*
 * Checks the home-screen widgets end to end under Robolectric. Placed 4x2, 5x1 and 5x2 widgets are
 * drawn by WidgetService and show a city prompt until weather exists. They redraw on the minute
 * tick, and their hot areas open the expected activities or show toasts. They also draw a chosen
 * skin's pictures and colour mask. Widgets are created through ShadowAppWidgetManager. Robolectric
 * only records started services, so runWidgetService replays each recorded WidgetService intent
 * into one service instance kept for the test. The skins held by Gl are cleared after each test.
 */
package com.dradenix.mjweather.olympic.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.CDialogManager;
import com.dradenix.mjweather.olympic.CMojiWidget4x2;
import com.dradenix.mjweather.olympic.CMojiWidget5x1;
import com.dradenix.mjweather.olympic.CMojiWidget5x2;
import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.TestSupport;
import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;
import com.dradenix.mjweather.olympic.service.WeatherUpdateServiceTest;
import com.dradenix.mjweather.olympic.widget.skin.SkinUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest
{
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();
    /**
     * Built on the first WidgetService intent and reused, so every later intent reaches the same
     * service instance.
     */
    private ServiceController<WidgetService> mService;

    @After
    public void unloadSkins()
    {
        // the loaded skins are static: the next test loads its own
        Gl.setCurrentSkin4x2(null);
        Gl.setCurrentSkin5x1(null);
        Gl.setCurrentSkin5x2(null);
    }

    static ShadowAppWidgetManager widgets()
    {
        return shadowOf(AppWidgetManager.getInstance(Gl.Ct()));
    }

    /** Runs the widget service with the intents the app started it with. */
    private void runWidgetService()
    {
        Intent intent;
        // Drains the recorded started services, skips intents for other services, and delivers
        // each WidgetService intent as a start command.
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
        // Reads the widget's drawing from the widgetCustomLayer image; the cast expects a
        // BitmapDrawable there.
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
        // The city object is kept so its name can be changed later, which forces a visibly
        // different drawing.
        CityWeatherInfo city = WeatherData.getCityInfo(WeatherData.addCity(1301, "西安"));
        int[] ids = { widgets().createWidget(CMojiWidget4x2.class, R.layout.widget_4x2),
                widgets().createWidget(CMojiWidget5x1.class, R.layout.widget_5x1),
                widgets().createWidget(CMojiWidget5x2.class, R.layout.widget_5x2) };
        // Before any weather exists, every widget shows the select-city prompt.
        runWidgetService();
        for (int id : ids)
        {
            assertEquals(Gl.Ct().getString(R.string.click_widget_to_select_city), message(id));
        }

        // After an update the message is cleared and each widget has a picture.
        WeatherUpdateService.start(true);
        WeatherUpdateServiceTest.runUpdate(null);
        for (int id : ids)
        {
            assertEquals("", message(id));
            assertNotNull(picture(id));
        }

        // Takes a copy, so a redraw into the same bitmap cannot change the snapshot.
        Bitmap before = picture(ids[0]).copy(Bitmap.Config.ARGB_8888, false);
        city.mCityName = "长安";
        // After the rename, the minute tick must produce a different picture, which shows the tick
        // triggers a redraw.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertFalse(before.sameAs(picture(ids[0])));
    }

    /** Taps a hot area of widget id; the activity it starts, if any. */
    private static Intent tap(int id, int area)
    {
        // Clears earlier activities so only what this tap starts is returned, or null when it
        // starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        widgets().getViewFor(id).findViewById(area).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void hotAreasOpenClockCalendarCustomAppNextCityTheAppAndUpdateNow() throws Exception
    {
        WeatherData.addCity(1301, "西安");
        WeatherUpdateService.start(true);
        WeatherUpdateServiceTest.runUpdate(null);
        int id = widgets().createWidget(CMojiWidget4x2.class, R.layout.widget_4x2);
        int id51 = widgets().createWidget(CMojiWidget5x1.class, R.layout.widget_5x1);
        runWidgetService();

        // The left time area of the 4x2 and the right text area of the 5x1 both open the alarm
        // list. The right time area opens a calendar app through the intent's selector.
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, tap(id, R.id.TimeLeftHotArea).getAction());
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, tap(id51, R.id.TextInfoRightHotArea).getAction());
        assertTrue(tap(id, R.id.TimeRightHotArea).getSelector().hasCategory(Intent.CATEGORY_APP_CALENDAR));
        assertEquals(TabSelectorActivity.class.getName(), tap(id, R.id.WeatherIconHotArea).getComponent().getClassName());
        assertEquals(TabSelectorActivity.class.getName(), tap(id51, R.id.TextInfoLeftHotArea).getComponent().getClassName());

        // With a single city the next-city area only shows a toast. Once a second city exists it
        // switches to index 1, and that city has no weather, so the widget shows the prompt.
        tap(id, R.id.TextInfoLeftHotArea);
        assertEquals(Gl.Ct().getString(R.string.Widget_check_Nocity), ShadowToast.getTextOfLatestToast());
        WeatherData.addCity(101, "北京");
        tap(id, R.id.TextInfoLeftHotArea);
        assertEquals(1, Gl.getCurrentCityIndex());
        assertEquals("切换到北京，请稍候…", ShadowToast.getTextOfLatestToast());
        // Beijing has no weather yet
        assertEquals(Gl.Ct().getString(R.string.click_widget_to_select_city), message(id));

        // Beijing's widget asks for a city; back to Xi'an
        assertEquals(TabSelectorActivity.class.getName(), tap(id, R.id.TextInfoLeftHotArea).getComponent().getClassName());
        // Advances the index, wrapping from 1 back to 0, so the update area then acts on the first
        // city.
        AbstractWidget.changeCityIndex(Gl.Ct());
        ShadowLooper.idleMainLooper();
        tap(id, R.id.TextInfoRightHotArea);
        assertEquals("正在更新西安，请稍候…", ShadowToast.getTextOfLatestToast());
        // Without an active network, the same update tap shows the no-network toast instead.
        ConnectivityManager cm = (ConnectivityManager) Gl.Ct().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(id, R.id.TextInfoRightHotArea);
        assertEquals(Gl.Ct().getString(R.string.dialog_nonetwork), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoCityEachHotAreaAsksForOne()
    {
        // No city is added, so on both sizes every hot area opens the app so a city can be chosen.
        int id = widgets().createWidget(CMojiWidget5x2.class, R.layout.widget_5x2);
        int id51 = widgets().createWidget(CMojiWidget5x1.class, R.layout.widget_5x1);
        runWidgetService();
        for (int area : new int[] { R.id.TimeLeftHotArea, R.id.TimeRightHotArea, R.id.TextInfoLeftHotArea,
                R.id.WeatherIconHotArea, R.id.TextInfoRightHotArea })
        {
            assertEquals(TabSelectorActivity.class.getName(), tap(id, area).getComponent().getClassName());
        }
        assertEquals(TabSelectorActivity.class.getName(), tap(id51, R.id.TextInfoRightHotArea).getComponent().getClassName());
    }

    private static void writePicture(File file, int color) throws Exception
    {
        // A 10 × 10 solid PNG, so any pixel read from it gives that colour.
        Bitmap picture = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void chosenSkinDrawsItsPicturesAndColourMaskUntilNoBackgroundIsChosen() throws Exception
    {
        // Builds a skinT skin for this screen type and the 4x2 widget: a red background at x 0,
        // and a white mask at x 20 tinted by the default mask colour 0000ff at full alpha ff.
        File folder = new File(SkinUtil.getMojiDir() + "skinT");
        folder.mkdirs();
        FileWriter w = new FileWriter(new File(folder, "setting.xml"));
        w.write("<Skin><SkinInformation Name=\"红\" Author=\"甲\" SkinEngineVersion=\"3.5\"/>"
                + "<SingleScreenSetting Resolution=\"" + Gl.getScreenTypeString() + "\" WidgetType=\"4x2\" DefaultMaskAlpha=\"ff\""
                + " DefaultMaskColor=\"0000ff\" UseColorMask=\"TRUE\" useOrgNumberIcon=\"false\" useOrgBackground=\"false\" useOrgWeahterIcon=\"false\">"
                + "<DrawPicture Type=\"CT_BACKGROUND\" FileName=\"bg\" X=\"0\" Y=\"0\" Width=\"0\" Height=\"0\" NeedScale=\"false\"/>"
                + "<DrawPicture Type=\"CT_BACKGROUND_MASK\" FileName=\"mask\" X=\"20\" Y=\"0\" Width=\"0\" Height=\"0\" NeedScale=\"false\"/>"
                + "</SingleScreenSetting></Skin>");
        w.close();
        writePicture(new File(folder, "bg.png"), Color.RED);
        writePicture(new File(folder, "mask.png"), Color.WHITE);
        int id = widgets().createWidget(CMojiWidget4x2.class, R.layout.widget_4x2);
        runWidgetService();

        // Selects the skin and asks the service to reload skins, then delivers that request.
        Gl.saveCurrentSkinDir("skinT");
        WidgetManager.startWidgetService(Gl.Ct(), null, WidgetManager.WidgetServiceType.RELOAD_SKIN);
        runWidgetService();
        // Pixel (1, 1) lies in the red background. Pixel (21, 1) lies in the mask drawn at x 20,
        // where the white is tinted to blue.
        assertEquals(Color.RED, picture(id).getPixel(1, 1));
        assertEquals(Color.BLUE, picture(id).getPixel(21, 1));

        // ShowBackGroundCheck needs a real activity for its dialog. Clicking list item 1 is
        // expected to turn the background off, after which both pixels read 0, fully transparent.
        new CDialogManager(Robolectric.buildActivity(Activity.class).setup().get()).ShowBackGroundCheck();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        runWidgetService();
        assertEquals(0, picture(id).getPixel(1, 1));
        assertEquals(0, picture(id).getPixel(21, 1));
    }
}
