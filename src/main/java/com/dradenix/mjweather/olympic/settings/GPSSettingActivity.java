/*
 * Keeps the automatic GPS location checkbox in step with whether the device's GPS is actually on.
 * Turning the box on while GPS is off brings up a dialog. The dialog either opens the system
 * location settings, whose result re-syncs the box, or unchecks it. Every change to the box is
 * followed by a reset of Gl's GPS location state, either through the change listener (registered
 * between onResume and onPause) or by a direct call where the listener is not active.
 */
package com.dradenix.mjweather.olympic.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.provider.Settings;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.Util;

public class GPSSettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private static final String TAG = "GPSSettingActivity";

    /**
     * Matched in onActivityResult to recognise the return from the location settings screen.
     */
    private static final int CODE_GPS_SETTING_REQUEST = 0;

    private CheckBoxPreference mGpsAutoLocation;

    private Dialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MojiLog.v(TAG, "onCreate");

        addPreferencesFromResource(R.xml.gps_setting);
        initPreference();
    }

    protected void onResume()
    {
        super.onResume();
        MojiLog.v(TAG, "onResume");
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    protected void onPause()
    {
        super.onPause();
        MojiLog.v(TAG, "onPause");
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        MojiLog.v(TAG, "onSharedPreferenceChanged: key = " + key);

        // Also fires when the dialog handlers uncheck the box, since the listener is still
        // registered while the dialog is showing. The box is then unchecked, so no second dialog
        // appears.
        if (key.equals("CheckBox_Gps_Location"))
        {
            Gl.resetGpsLocationState();
            if (mGpsAutoLocation.isChecked() && !Util.IsOpenGPS(this))
            {
                showGpsNotifyDialog();
            }
        }
    }

    private void initPreference()
    {
        mGpsAutoLocation = (CheckBoxPreference) findPreference("CheckBox_Gps_Location");

        // This runs in onCreate before the listener is registered, so Gl is reset directly.
        if (!Util.IsOpenGPS(this))
        {
            mGpsAutoLocation.setChecked(false);
            Gl.resetGpsLocationState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // onActivityResult runs before onResume, so the listener is not registered yet. The box is
        // set from the real GPS state, and Gl is reset here explicitly.
        if (requestCode == CODE_GPS_SETTING_REQUEST)
        {
            mGpsAutoLocation.setChecked(Util.IsOpenGPS(this));
            Gl.resetGpsLocationState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showGpsNotifyDialog()
    {
        mDialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
                .setTitle(R.string.first_run_dlg_title)
                .setMessage(R.string.Auto_locaiton_gps).setPositiveButton(R.string.button_Setting, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, CODE_GPS_SETTING_REQUEST);
                    }
                }).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Declining leaves GPS off, so the box is turned back off.
                        mGpsAutoLocation.setChecked(false);
                        Gl.resetGpsLocationState();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog)
                    {
                        // Backing out of the dialog is treated the same as pressing cancel.
                        mGpsAutoLocation.setChecked(false);
                        Gl.resetGpsLocationState();
                    }
                }).create();
        mDialog.show();
    }
}
