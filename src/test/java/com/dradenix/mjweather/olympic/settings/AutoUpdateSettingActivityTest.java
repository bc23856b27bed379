/*
 * Robolectric tests of the auto-update settings screen opened from the main menu. They cover the
 * interval dialog and its validation, the on/off switch and the start and end time pickers. They
 * also check that the alarm these settings schedule carries an intent that runs
 * WeatherUpdateService. Preferences are clicked through onPreferenceTreeClick, with the main
 * looper idled afterwards so posted dialogs and saves have run. Results are read back through Gl.
 */
package com.dradenix.mjweather.olympic.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.EditText;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.TestSupport;
import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.service.WeatherUpdateServiceTest;

import java.util.Calendar;

import mjserver.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateSettingActivityTest
{
    /** Opens the screen from the app's menu, with one city set. */
    private static AutoUpdateSettingActivity open()
    {
        WeatherData.addCity(2001, "长沙");
        TabSelectorActivity main = Robolectric.buildActivity(TabSelectorActivity.class).setup().get();
        Intent intent = TestSupport.openFromMenu(main, R.string.Setting_auto_update);
        assertEquals(AutoUpdateSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AutoUpdateSettingActivity.class, intent).setup().get();
    }

    private static void click(AutoUpdateSettingActivity screen, String key)
    {
        // Calls the screen's handler directly instead of clicking a view, then idles the main
        // looper so any dialog it opens is shown.
        screen.onPreferenceTreeClick(screen.getPreferenceScreen(), screen.findPreference(key));
        ShadowLooper.idleMainLooper();
    }

    private static ShadowAlarmManager alarms()
    {
        return shadowOf((AlarmManager) Gl.Ct().getSystemService(Context.ALARM_SERVICE));
    }

    private static void enterInterval(String text)
    {
        // Fills the latest dialog's interval field and presses OK. A rejected value leaves a new
        // dialog as the latest one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_update_inteval)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void intervalAndSwitchScheduleTheUpdateAndTheAlarmRunsIt() throws Exception
    {
        // With equal times the whole day is inside the window, so the interval alone decides when
        // the alarm fires.
        Gl.saveUpdateStartTime("00:00");
        Gl.saveUpdateEndTime("00:00"); // all day
        AutoUpdateSettingActivity screen = open();
        click(screen, "update_interval");
        Dialog first = ShadowDialog.getLatestDialog();
        // 30 is rejected: an error toast appears and a fresh dialog, shown in place of the first,
        // asks again.
        enterInterval("30");
        assertEquals(screen.getString(R.string.update_interval_error), ShadowToast.getTextOfLatestToast());
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // 0.5 is accepted, saved and written into the summary.
        enterInterval("0.5");
        assertEquals(0.5f, Gl.getUpdateInterval(), 0);
        assertEquals("每隔0.5小时", screen.findPreference("update_interval").getSummary().toString());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // With a half-hour interval the alarm must fall within 31 minutes of now; the extra minute
        // allows for test run time.
        assertTrue(alarm.triggerAtTime <= Calendar.getInstance().getTimeInMillis() + 31 * 60 * 1000L);

        CheckBoxPreference box = (CheckBoxPreference) screen.findPreference("checkbox_preference");
        // The box is set before each click so that the handler acts on the new state; Gl must
        // follow it both ways.
        box.setChecked(false);
        click(screen, "checkbox_preference");
        assertFalse(Gl.getAutoUpdate());
        box.setChecked(true);
        click(screen, "checkbox_preference");
        assertTrue(Gl.getAutoUpdate());

        // The alarm runs the update.
        StandInServer server = StandInServer.startForApp();
        // The scheduled PendingIntent's saved intent is the service start, which runUpdate builds
        // the service from.
        Intent update = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        WeatherUpdateServiceTest.runUpdate(update);
        server.stop();
        // Index 0 is the city open() added, now updated from the server.
        assertEquals(CityWeatherInfo.ShowType.ST_OK, WeatherData.getCityInfo(0).mShowType);
    }

    @Test
    public void startAndEndTimesAreSaved()
    {
        AutoUpdateSettingActivity screen = open();
        click(screen, "update_start_time");
        // 07:05 confirmed in the picker is saved zero-padded as "07:05".
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:05", Gl.getUpdateStartTime());
        click(screen, "update_end_time");
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:30", Gl.getUpdateEndTime());
        // The summary is the end-time label followed by the saved time.
        assertEquals(screen.getString(R.string.update_end_time) + "21:30", screen.findPreference("update_end_time").getSummary().toString());
    }
}
