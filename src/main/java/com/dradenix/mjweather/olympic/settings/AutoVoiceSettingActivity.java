/*
 * Settings screen for the scheduled voice weather broadcast, with an enable checkbox, a
 * working-days-only checkbox, the daily play time and a voice data check. Checkbox changes arrive
 * through the SharedPreferences listener, which is registered only between onResume and onPause.
 * Both checkbox and time changes can end in PlayerUtil.startVoiceService. Enabling playback and
 * the manual data check both go through checkUpdateVoiceData. It inspects three data files on
 * external storage and shows download or status dialogs through CDialogManager.
 */
package com.dradenix.mjweather.olympic.settings;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dradenix.mjweather.olympic.CDialogManager;
import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.PlayerUtil;

import java.io.File;

public class AutoVoiceSettingActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener {

    private String TAG = "AutoVoicePlaySetActivity";
    private CheckBoxPreference mAutocheck;
    private CheckBoxPreference mVoiceWorkingDays;
    private Preference mSetAutoTime;
    private static final String PREFERENCE_KEY_DATA = "UpdateVoiceData";
	private Preference mVoiceDataUpdate;
	private CDialogManager mCDialogManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MojiLog.v(TAG, "onCreate");
		addPreferencesFromResource(R.xml.auto_voice_setting);
		// The dialog manager is built before initPreferences; checkUpdateVoiceData needs it for
		// every dialog it shows.
		mCDialogManager = new CDialogManager(this, null);
		initPreferences();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MojiLog.v(TAG,"onResume");
		// The listener is active only while the screen is in the foreground and is removed again
		// in onPause.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MojiLog.v(TAG,"onPause");
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	private void initPreferences() {
		mAutocheck = (CheckBoxPreference) findPreference("EnableAutoVoicePlay");
		mAutocheck.setSummaryOn(R.string.voice_open_already);
		mAutocheck.setSummaryOff(R.string.voice_close_already);
		
		mVoiceWorkingDays = (CheckBoxPreference) findPreference("alarm_only_working_day");
		mVoiceWorkingDays.setSummaryOn(R.string.workdays_open_already);
		mVoiceWorkingDays.setSummaryOff(R.string.workdays_close_already);
		
		mSetAutoTime = findPreference("setautotime");		
		mSetAutoTime.setSummary(this.getResources().getString(R.string.voice_set_time) + Gl.getAutoVoiceTime()); 
		
		mVoiceDataUpdate = findPreference(PREFERENCE_KEY_DATA);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Matches by identity against the cached preferences, so initPreferences must have run.
		// The manual data check passes true so that current data still gets a status dialog.
		if(preference == mSetAutoTime) {
			showTimePickerDialog();
		} else if(preference == mVoiceDataUpdate) {
			checkUpdateVoiceData(true);
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Gl's auto-play state is reset on every toggle; the data check runs only when the box is
		// now checked.
		if(key.equals("EnableAutoVoicePlay")) {
			Gl.resetAutoVoicePlay();
			if(mAutocheck.isChecked()) {
				Toast.makeText(Gl.Ct(), R.string.dialog_message_broadcast_max_memory, Toast.LENGTH_SHORT).show();
				if(checkUpdateVoiceData(false)) {
					PlayerUtil.startVoiceService();
				} else {
					// Without usable voice data the checkbox is turned back off and the player is
					// not started.
					mAutocheck.setChecked(false);
				}
			}
		} else if(key.equals("alarm_only_working_day")) {
			Gl.resetAlarmOnlyWorkingDay();
			// Turning the working-days restriction off restarts the voice service; turning it on
			// only resets Gl's value.
			if(!mVoiceWorkingDays.isChecked()) {
				PlayerUtil.startVoiceService();
			}
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		// Uses the same zero-padded HH:mm format that showTimePickerDialog splits, e.g. 9 and 0
		// become 09:00. The service is restarted after saving.
		String newTime = ((hour < 10)? ("0" + hour) : String.valueOf(hour)) + ":";  
		newTime += (minute < 10)? ("0" + minute) : minute;  
        mSetAutoTime.setSummary(getString(R.string.voice_set_time) + newTime);
		Gl.saveAutoVoiceTime(newTime);
		PlayerUtil.startVoiceService();
	}
	
	/**
	 * 显示设置定时打开的时间TimerPickerDialog
	 */
    private void showTimePickerDialog() {
        // Needs the stored time to hold numeric hour and minute parts around a colon; true selects
        // 24-hour mode.
        String[] playTimeValues = Gl.getAutoVoiceTime().split(":");
        new TimePickerDialog(
        		this, this,
               Integer.parseInt(playTimeValues[0]), Integer.parseInt(playTimeValues[1]),
                true).show();
    }
    
	/**
	 * 检查语音数据包是否已经下载完全,返回值为是否可以开启语音播报
	 * @param isUpdateVoiceData TRUE为点击语音更新检查版本时调用该方法，FALSE为开启自动语音播报时调用该方法.
	 */
	private boolean checkUpdateVoiceData(boolean isUpdateVoiceData) {
		boolean isCanStartService = false;
		File frdFile = new File(PlayerUtil.TTS_DATA_FRD_PATH);
		File bkdFile = new File(PlayerUtil.TTS_DATA_BKD_PATH);
		File voicebgmusic = new File(PlayerUtil.TTS_DATA_BG_PATH);
		// With no mounted external storage, only the SD card dialog is shown and false is
		// returned.
		if(!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 检查SD卡是否插入
			mCDialogManager.sHowSdcardDialog();
		} else {
			// All three files present and current: only the manual check reports up-to-date data
			// and returns false; the automatic call falls through to later branches.
			if(frdFile.exists() && bkdFile.exists() && voicebgmusic.exists() && !PlayerUtil.isDataExpired() && isUpdateVoiceData) {
				mCDialogManager.ShowMsgOKDialog(R.string.voice_data_newest);
			} else if (frdFile.exists() && bkdFile.exists() && (!voicebgmusic.exists() || PlayerUtil.isDataExpired())) {
				// Spoken data is present but the background music is missing or expired. The
				// manual check always offers the music download; enabling playback offers it only
				// if Gl has not recorded a prior notice.
				if(isUpdateVoiceData) {
					mCDialogManager.ShowVoiceDownLoad(false, R.string.voice_no_bgdata, "/download/tts_bg_music.zip");
				} else {
					if(!Gl.getIsNotifyVoiceDataUpdate()) {
						mCDialogManager.ShowVoiceDownLoad(true, R.string.voice_no_bgdata, "/download/tts_bg_music.zip");
					}
				}
				// Playback may start here because both spoken-data files exist.
				isCanStartService = true;
			} else if (frdFile.exists() && bkdFile.exists() || !voicebgmusic.exists() || PlayerUtil.isDataExpired()) {	
				// A data file missing while background music is missing or expired prompts the full
				// download and returns false.
				if((!frdFile.exists() || !bkdFile.exists()) && (!voicebgmusic.exists() || PlayerUtil.isDataExpired())) {
					mCDialogManager.ShowVoiceDownLoad(false, R.string.voice_no_data, "/download/tts_data_snda.zip");
				} else {
					// Reached when both data files exist and the music is present and current, the
					// usual result when enabling playback.
					isCanStartService = true;
				}
			} else {
				// Reached when a spoken-data file is missing while the background music is present
				// and current; it offers the voice data download and returns false.
				mCDialogManager.ShowVoiceDownLoad(false, R.string.voice_no_data, "/download/tts_data_voice.zip");
			}
		}
		
		return isCanStartService;
	}
}
