/*
 * Robolectric tests of the voice-broadcast settings screen. They cover turning the broadcast on
 * with and without the speech engine data and the background-music data, the working-days-only
 * option and the time picker. They also cover the data check, which reports a missing card,
 * missing files or up-to-date data. Before each test the card is mounted,
 * PlayerUtilTest.putEngineData writes the engine files and the screen is opened from the main
 * menu; tests delete files to create the missing cases. Downloads run against the
 * TestSupport.Server rule, and voice alarms are read through PlayerUtilTest.voiceAlarm.
 */
package com.dradenix.mjweather.olympic.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.widget.CheckBox;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.TestSupport;
import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;
import com.dradenix.mjweather.olympic.util.PlayerUtil;
import com.dradenix.mjweather.olympic.util.PlayerUtilTest;

import java.io.File;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutoVoiceSettingActivityTest
{
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();
    /**
     * Built anew by open() before every test.
     */
    private AutoVoiceSettingActivity mScreen;

    /** Only the speech engine's data on the SD card; the screen opened from the app's menu. */
    @Before
    public void open() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PlayerUtilTest.putEngineData();
        TabSelectorActivity main = Robolectric.buildActivity(TabSelectorActivity.class).setup().get();
        Intent intent = TestSupport.openFromMenu(main, R.string.Setting_voice_play);
        mScreen = Robolectric.buildActivity(AutoVoiceSettingActivity.class, intent).setup().get();
    }

    /**
     * Sets a checkbox preference and idles the main looper, so any dialog or saved setting it
     * triggers is in place before the test asserts.
     */
    private void check(String key, boolean on)
    {
        ((CheckBoxPreference) mScreen.findPreference(key)).setChecked(on);
        ShadowLooper.idleMainLooper();
    }

    private void click(String key)
    {
        mScreen.onPreferenceTreeClick(mScreen.getPreferenceScreen(), mScreen.findPreference(key));
        ShadowLooper.idleMainLooper();
    }

    private String message()
    {
        // The message text of the latest alert dialog, used to tell which offer or report is
        // shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Presses a button of the latest dialog and waits until a download it starts has ended. */
    private static void press(int button) throws Exception
    {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        // Polls up to 500 times at 10 ms, about 5 seconds, while the latest dialog is a showing
        // ProgressDialog. Each idle lets the finished download dismiss it.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing(); i++)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void turningOnWithoutDataDownloadsItThenTurnsOn() throws Exception
    {
        // With both engine files gone, turning on must not enable the broadcast and must offer the
        // data instead.
        new File(PlayerUtil.TTS_DATA_FRD_PATH).delete();
        new File(PlayerUtil.TTS_DATA_BKD_PATH).delete();
        check("EnableAutoVoicePlay", true);
        assertFalse(Gl.getAutoVoicePlay());
        assertEquals(mScreen.getString(R.string.voice_no_data), message());
        // Accepting downloads the data. When it is done a toast reports it newest, and the FRD and
        // BG files exist.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(mScreen.getString(R.string.voice_data_newest), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(PlayerUtil.TTS_DATA_FRD_PATH).exists() && new File(PlayerUtil.TTS_DATA_BG_PATH).exists());

        // With the data now present a second attempt enables the broadcast, ticks the box and
        // schedules a voice alarm.
        check("EnableAutoVoicePlay", true);
        assertTrue(Gl.getAutoVoicePlay());
        assertTrue(((CheckBoxPreference) mScreen.findPreference("EnableAutoVoicePlay")).isChecked());
        assertTrue(PlayerUtilTest.voiceAlarm() != null);
    }

    @Test
    public void turningOnWithOneDataFileMissingOffersTheData()
    {
        // One missing engine file is enough to block turning on and bring up the same offer.
        new File(PlayerUtil.TTS_DATA_BKD_PATH).delete();
        check("EnableAutoVoicePlay", true);
        assertFalse(Gl.getAutoVoicePlay());
        assertEquals(mScreen.getString(R.string.voice_no_data), message());
    }

    @Test
    public void withoutMusicTurningOnOffersItUntilNotReminded() throws Exception
    {
        // Engine data is present but music is not, so the broadcast turns on and the music is
        // offered.
        check("EnableAutoVoicePlay", true);
        assertTrue(Gl.getAutoVoicePlay());
        assertEquals(mScreen.getString(R.string.voice_no_bgdata), message());
        ((CheckBox) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setChecked(true);
        press(DialogInterface.BUTTON_NEGATIVE);
        Dialog offer = ShadowDialog.getLatestDialog();
        check("EnableAutoVoicePlay", false);
        check("EnableAutoVoicePlay", true);
        assertSame(offer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void workingDaysOnlyIsKeptAndTurningItOffSetsTheAlarm()
    {
        check("EnableAutoVoicePlay", true);
        check("alarm_only_working_day", true);
        assertTrue(Gl.getAlarmOnlyWorkingDay());
        // Rescheduling now must place the alarm on a day PlayerUtil.isWorkingDay accepts.
        PlayerUtil.startVoiceService(); // as on a clock change
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(PlayerUtilTest.voiceAlarm().triggerAtTime);
        assertTrue(PlayerUtil.isWorkingDay(at));
        // Once the option is off, the next alarm falls within one day of now.
        check("alarm_only_working_day", false);
        assertFalse(Gl.getAlarmOnlyWorkingDay());
        assertTrue(PlayerUtilTest.voiceAlarm().triggerAtTime <= System.currentTimeMillis() + 24 * 3600 * 1000L);

        // With the broadcast off, starting the voice service leaves no alarm scheduled.
        check("EnableAutoVoicePlay", false);
        PlayerUtil.startVoiceService();
        assertNull(PlayerUtilTest.voiceAlarm());
    }

    @Test
    public void theTimeSetIsSavedAndScheduled()
    {
        check("EnableAutoVoicePlay", true);
        click("setautotime");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 06:05 is saved zero-padded and shown in the summary; the alarm fires at 6 * 60 + 5 = 365
        // minutes after midnight.
        picker.updateTime(6, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("06:05", Gl.getAutoVoiceTime());
        assertEquals(mScreen.getString(R.string.voice_set_time) + "06:05", mScreen.findPreference("setautotime").getSummary().toString());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(PlayerUtilTest.voiceAlarm().triggerAtTime);
        assertEquals(6 * 60 + 5, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
    }

    @Test
    public void checkingTheDataOffersWhatIsMissingThenSaysItIsNewest() throws Exception
    {
        // With the card removed the check reports no SD card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click("UpdateVoiceData");
        assertEquals(mScreen.getString(R.string.dialog_widget_nosdcard), message());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // Engine data present but music missing, so music is offered. After the download the data
        // is not expired and the next check reports it newest.
        click("UpdateVoiceData");
        assertEquals(mScreen.getString(R.string.voice_no_bgdata), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(PlayerUtil.isDataExpired());
        click("UpdateVoiceData");
        assertEquals(mScreen.getString(R.string.voice_data_newest), message());
    }
}
