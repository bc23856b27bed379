/*
 * Drives the desktop display settings screen under Robolectric, opened through the main tab
 * screen's menu, and checks that each preference shows up in the matching Gl getter. The one test
 * runs its steps in order on a single screen. It picks a background, loads the skin twice (the
 * second time after pointing the current skin directory at skin404), picks a clock animation,
 * restores the defaults and finally follows two links. The restore step asserts against values
 * that earlier steps changed, so moving or dropping those steps would make it prove less.
 */
package com.dradenix.mjweather.olympic.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.TestSupport;
import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;
import com.dradenix.mjweather.olympic.widget.WidgetService;
import com.dradenix.mjweather.olympic.widget.skinshop.SkinInstallerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DesktopSettingActivityTest
{
    /** Opens the screen from the app's menu. */
    private static DesktopSettingActivity open()
    {
        TabSelectorActivity main = Robolectric.buildActivity(TabSelectorActivity.class).setup().get();
        Intent intent = TestSupport.openFromMenu(main, R.string.Setting_desktop_display);
        return Robolectric.buildActivity(DesktopSettingActivity.class, intent).setup().get();
    }

    /** A tap on the preference key; the activity it starts, if any. */
    private static Intent click(DesktopSettingActivity screen, String key)
    {
        // Clearing first means the returned intent is the one this tap started, or null when the
        // tap started nothing; otherwise an older start could be returned.
        shadowOf(screen).clearNextStartedActivities();
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
        // Idling runs work the click posted, so a dialog or activity start it triggers exists
        // before it is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Loads the skin into memory (a tap on the check box) and waits for the toast. */
    private static String loadSkin(DesktopSettingActivity screen) throws Exception
    {
        ShadowToast.reset();
        click(screen, "Is_Load_Skin_To_Memory");
        // The load reports through a toast that may come from posted or background work, so this
        // polls for up to 5 before reading. The reset above makes sure the text comes from this
        // load and not the previous one.
        TestSupport.await(5, () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void backgroundRestoreLoadSkinClockAnimationAndLinks() throws Exception
    {
        DesktopSettingActivity screen = open();

        click(screen, "BackgroundCheck");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Choosing the item at list position 1 in the background dialog stores 1 as the widget
        // background setting.
        assertEquals(1, Gl.getWidgetUseBackground());

        CheckBoxPreference load = (CheckBoxPreference) screen.findPreference("Is_Load_Skin_To_Memory");
        assertEquals(screen.getString(R.string.load_skin_success), loadSkin(screen));
        assertTrue(load.isChecked() && Gl.getIsLoadSkinToMemory());
        // The test expects the next load to fail for this directory name and the failure toast to
        // follow.
        Gl.saveCurrentSkinDir("skin404");
        assertEquals(screen.getString(R.string.load_skin_fail), loadSkin(screen));
        // the failed load leaves the box as it was, and the setting follows the box
        assertTrue(load.isChecked() && Gl.getIsLoadSkinToMemory());

        ListPreference items = (ListPreference) screen.findPreference("clock_animation_items");
        items.setValue("5");
        assertEquals(5, Gl.getClockAnimationItem());
        // The summary tracks the chosen entry: value 5 shows element 5 of clock_anim_entries.
        assertEquals(screen.getResources().getStringArray(R.array.clock_anim_entries)[5], items.getSummary());

        // Sets a non-default hot area for slot 1 of the 4x2 widget so the restore has something to
        // reset.
        Gl.saveHotAreaCustomLoaderValue("none|none", 1, "4x2");
        click(screen, "DefaultDesktop");
        // Cleared just before confirming so the service read below is the one the restore started.
        shadowOf(screen.getApplication()).clearStartedServices();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, Gl.getWidgetUseBackground());
        // Confirming resets every value touched above: background 0, skin directory ORG, hot area
        // default|default, clock animation 3, and it starts WidgetService and shows a toast.
        assertEquals("ORG", Gl.getCurrentSkinDir());
        assertEquals("default|default", Gl.getHotAreaCustomLoaderValue(1, "4x2"));
        assertEquals(3, Gl.getClockAnimationItem());
        assertEquals(WidgetService.class.getName(), shadowOf(screen.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(screen.getString(R.string.dialog_back_defaultweight_ok), ShadowToast.getTextOfLatestToast());

        assertEquals(SkinInstallerActivity.class.getName(), click(screen, "InstallSkin_sdcard").getComponent().getClassName());
        assertEquals(CustomLoaderActivity.class.getName(), click(screen, "Customize_Shortcut_Button").getComponent().getClassName());
    }
}
