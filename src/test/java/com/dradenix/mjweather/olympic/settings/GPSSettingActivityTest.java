/*
 * Checks that the GPS location check box follows the GPS provider's real state. Checking the box
 * while the provider is off shows a dialog. Accepting it starts the system location source
 * settings for a result. When any result comes back, the box and Gl.getGpsLocationState are set
 * from the provider's state at that moment. Declining the dialog clears both.
 */
package com.dradenix.mjweather.olympic.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.provider.Settings;

import com.dradenix.mjweather.olympic.Gl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GPSSettingActivityTest
{
    private static void setGps(boolean on)
    {
        LocationManager lm = (LocationManager) Gl.Ct().getSystemService(Context.LOCATION_SERVICE);
        // The screen reads this flag when the box is checked and again when the settings result
        // returns, so tests flip it between those points.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    @Test
    public void checkingWithGpsOffOffersSettingsAndFollowsRealStateOnReturn()
    {
        setGps(false);
        GPSSettingActivity activity = Robolectric.buildActivity(GPSSettingActivity.class).setup().get();
        CheckBoxPreference box = (CheckBoxPreference) activity.findPreference("CheckBox_Gps_Location");

        box.setChecked(true);
        // The dialog comes from the preference change, so the looper is idled before the dialog is
        // looked up.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started intent is kept so the same request can be answered twice below.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // The user turns GPS on and comes back: the box follows and the choice is kept.
        setGps(true);
        // RESULT_CANCELED is sent both times: the box follows the provider, not the result code.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(box.isChecked());
        assertTrue(Gl.getGpsLocationState());

        // Back again with GPS still off: the box is cleared.
        setGps(false);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(box.isChecked());
        assertFalse(Gl.getGpsLocationState());
    }

    @Test
    public void decliningTurnsTheOptionOff()
    {
        setGps(false);
        GPSSettingActivity activity = Robolectric.buildActivity(GPSSettingActivity.class).setup().get();
        CheckBoxPreference box = (CheckBoxPreference) activity.findPreference("CheckBox_Gps_Location");
        box.setChecked(true);
        ShadowLooper.idleMainLooper();
        // Declining leaves the system settings unstarted and clears the box and the stored state.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(box.isChecked());
        assertFalse(Gl.getGpsLocationState());
    }
}
