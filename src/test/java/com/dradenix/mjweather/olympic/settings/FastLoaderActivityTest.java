/*
 * Checks the nine-button grid screen reached from a widget hot area and what each of its buttons
 * starts or shows. tapHotArea stores a hot area value for slot 1 of the 4x2 widget, feeds the
 * widget its left bitmap button action and returns the activity that action started. open calls it
 * with 9grid|9grid to build the grid. Tests tap buttons and read back the started activity, the
 * next started service or the latest toast. Cities come from WeatherData.addCity and button slots
 * from Gl, so each test sets them up before opening the grid.
 */
package com.dradenix.mjweather.olympic.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;

import com.dradenix.mjweather.olympic.CMojiWidget4x2;
import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.activity.HuangLiActivity;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;
import com.dradenix.mjweather.olympic.util.PlayerUtil;
import com.dradenix.mjweather.olympic.widget.skinshop.SkinInstallerActivity;
import com.dradenix.mjweather.olympic.widget.skinshop.SkinSelector;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FastLoaderActivityTest
{
    /** The 4x2 widget's top left hot area, set to value; the activity it starts. */
    private static Intent tapHotArea(String value)
    {
        Gl.saveHotAreaCustomLoaderValue(value, 1, "4x2");
        // Cleared so the returned intent is the one this action caused, or null.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Calls onReceive directly rather than broadcasting, so the widget handles the action
        // before the start is read.
        new CMojiWidget4x2().onReceive(Gl.Ct(), new Intent("com.dradenix.mjweather.olympic.widget.LEFT_BITMAP_BUTTON"));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the nine-grid from the hot area set to it. */
    private static Activity open()
    {
        Intent intent = tapHotArea("9grid|9grid");
        assertEquals(FastLoaderActivity.class.getName(), intent.getComponent().getClassName());
        // The grid is built from the exact intent the hot area produced, extras included.
        return Robolectric.buildActivity(FastLoaderActivity.class, intent).setup().get();
    }

    private static String click(Activity grid, int button)
    {
        grid.findViewById(button).performClick();
        Intent started = shadowOf(grid).getNextStartedActivity();
        // Null when the tap started no activity, as with buttons that only show a toast or start a
        // service.
        return started == null ? null : started.getComponent().getClassName();
    }

    private static Intent nextService()
    {
        // Robolectric removes the service from its queue as it returns it, so a second call after
        // one start returns null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void hotAreaSetToTheAlmanacOpensIt()
    {
        assertEquals(HuangLiActivity.class.getName(), tapHotArea("huangli|huangli").getComponent().getClassName());
    }

    @Test
    public void nextCitySwitchesAndUpdatesWhenDue()
    {
        WeatherData.addCity(1301, "西安");
        Activity grid = open();
        // With only one city, the next-city button has nothing to switch to: it shows the no-city
        // toast and finishes the grid.
        click(grid, R.id.Button01);
        assertEquals(Gl.Ct().getString(R.string.Widget_check_Nocity), ShadowToast.getTextOfLatestToast());
        assertTrue(grid.isFinishing());

        WeatherData.addCity(101, "北京");
        // With two cities the switch moves the current index from 0 to 1. Beijing has no last
        // update time, so an update service is also started.
        click(open(), R.id.Button01);
        assertEquals(1, Gl.getCurrentCityIndex());
        assertEquals("正在更新北京，请稍候…", ShadowToast.getTextOfLatestToast());
        assertEquals(WeatherUpdateService.class.getName(), nextService().getComponent().getClassName());

        // Xi'an was updated a moment ago: only the switch
        WeatherData.getCityInfo(0).m_lastUpdateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        // The update time is set to the current minute in yyyy-MM-dd HH:mm form, so city 0 counts
        // as freshly updated. Switching back to it only shows a toast and starts no service.
        click(open(), R.id.Button01);
        assertEquals(0, Gl.getCurrentCityIndex());
        assertEquals("切换到西安，请稍候…", ShadowToast.getTextOfLatestToast());
        assertNull(nextService());
    }

    @Test
    public void updateNowOfflineSaysSo()
    {
        WeatherData.addCity(1301, "西安");
        ConnectivityManager cm = (ConnectivityManager) Gl.Ct().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the update-now button show the no-network toast instead of
        // starting a service.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity grid = open();
        click(grid, R.id.Button02);
        assertEquals(Gl.Ct().getString(R.string.dialog_nonetwork), ShadowToast.getTextOfLatestToast());
        assertNull(nextService());
        assertTrue(grid.isFinishing());
    }

    @Test
    public void menuOpensSdInstallerSkinSelectorAndCustomHotAreas()
    {
        Class<?>[] screens = { SkinInstallerActivity.class, SkinSelector.class, CustomLoaderActivity.class };
        // A fresh grid is opened for each menu item because choosing an item finishes the grid.
        // The item at index i must start screens[i].
        for (int item = 0; item < screens.length; item++)
        {
            Activity grid = open();
            click(grid, R.id.Button03);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            assertEquals(screens[item].getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
            assertTrue(grid.isFinishing());
        }
    }

    @Test
    public void slotsRunWhatEachIsSetTo()
    {
        WeatherData.addCity(1301, "西安");
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        // Registers the notes component with the package manager so a slot set to it can be
        // resolved and started.
        shadowOf(Gl.Ct().getPackageManager()).addActivityIfNotPresent(notes);
        // Slots are numbered from 1 and map in order onto Button04 to Button09, so slot 1 is
        // Button04 and slot 6 is Button09. Slot 5 is left unset, and Button08 then opens the
        // custom loader screen.
        Gl.saveCustomLoaderValue("voice|voice", 1);
        Gl.saveCustomLoaderValue("updatenow|updatenow", 2);
        Gl.saveCustomLoaderValue("huangli|huangli", 3);
        // A saved name replaces the label of slot 3's button.
        Gl.saveCustomLoaderName("黄历", 3);
        Gl.saveCustomLoaderValue("com.example.notes|com.example.notes.Main", 4);
        Gl.saveCustomLoaderValue("9grid|9grid", 6);
        // With the voice data file gone, the voice slot starts nothing and shows the
        // missing-voice-data toast.
        new File(PlayerUtil.TTS_DATA_FRD_PATH).delete();
        Activity grid = open();

        assertNull(click(grid, R.id.Button04));
        assertEquals(Gl.Ct().getString(R.string.dialog_widget_novoicedata), ShadowToast.getTextOfLatestToast());
        click(grid, R.id.Button05);
        assertEquals("正在更新西安，请稍候…", ShadowToast.getTextOfLatestToast());
        assertEquals(WeatherUpdateService.class.getName(), nextService().getComponent().getClassName());
        assertEquals("黄历", ((Button) grid.findViewById(R.id.Button06)).getText().toString());
        assertEquals(HuangLiActivity.class.getName(), click(grid, R.id.Button06));
        assertEquals(notes.getClassName(), click(grid, R.id.Button07));
        assertEquals(CustomLoaderActivity.class.getName(), click(grid, R.id.Button08));
        // A slot set to the grid itself starts nothing and shows the thisisit toast.
        assertNull(click(grid, R.id.Button09));
        assertEquals(Gl.Ct().getString(R.string.thisisit), ShadowToast.getTextOfLatestToast());
    }
}
