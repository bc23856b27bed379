package com.dradenix.mjweather.olympic.daysmatter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;

import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.PlayerUtil;
import com.dradenix.mjweather.olympic.util.VoicePlayer;

import java.io.File;

/**
 * 倒数日语音
 * 
 * @file DaysMatterService.java
 */
public class DaysMatterService extends Service {

	private final static String TAG = "DaysMatterService";
	private final static int DAYS_MATTER_VOICE_ENABLE = 1;

	private VoicePlayer mDaysMatterPlayer;

	private Dialog mDaysMatterDialog;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Handles the alarm that is due now, then schedules the next one. The next alarm is looked up
	 * even when nothing is due; the service then stops unless a reminder is still showing.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		MojiLog.v(TAG, "onStart");

		DaysMatterInfo alarmInfo = DaysMatterUtil.getCurrentNoticeAlarm();
		if (alarmInfo != null) {
			// The dialog comes first: it stops an earlier reminder's voice, not this one's.
			showDaysMatterDialog(getResources().getString(R.string.days_matter_dialog_content_today) + alarmInfo.mTitle);

			// Speaks only when mVoiceEnable equals 1 and both TTS data files exist. Otherwise the
			// dialog above is shown without voice.
			if (alarmInfo.mVoiceEnable == DAYS_MATTER_VOICE_ENABLE && isExistsVoiceData()) {

				play(getResources().getString(R.string.days_matter_boradcast_content) + alarmInfo.mTitle);
			}

			// Runs only after the dialog has been shown for the due alarm.
			DaysMatterUtil.resetAlarmMillisecond(alarmInfo);
		} else if (mDaysMatterDialog == null || !mDaysMatterDialog.isShowing()) {
			// Nothing is due and no reminder is showing, so no button or voice will call stop().
			stopSelf();
		}

		DaysMatterInfo nextAlarmInfo = DaysMatterUtil.getNextDaysMatterInfo();

		if (nextAlarmInfo != null) {
			// When no next item exists, no new alarm is set.
			DaysMatterUtil.setNextAlarm(nextAlarmInfo.mMillisecond);
		}

	}
	/**
	 * Every dialog button, cancel and the end of the voice come here, so the service stops itself.
	 */
	private void stop() {
		if (mDaysMatterPlayer != null) {
			mDaysMatterPlayer.stop();
			PlayerUtil.isBroadcasting = false;
		}
		stopSelf();
	}

	private void play(String content) {
		if(mDaysMatterPlayer == null){

			mDaysMatterPlayer = new VoicePlayer();
		}
		// The finish listener is registered again on every play, even when the player object is
		// reused.
		mDaysMatterPlayer.init(this, new VoicePlayer.OnVoiceFinishedListener() {
			@Override
			public void onVoiceFinished() {
				PlayerUtil.isBroadcasting = false;
				mDaysMatterPlayer.cleanup();
				MojiLog.v(TAG, "onVoiceFinished");
				stop();
			}
		});

		mDaysMatterPlayer.setBroadcastContent(content);
		mDaysMatterPlayer.play(false, false);

		// Stays true until the voice finishes, stop() runs, or a newer dialog replaces this one.
		PlayerUtil.isBroadcasting = true;

	}
	private boolean isExistsVoiceData() {
		File dat1File = new File(PlayerUtil.TTS_DATA_BKD_PATH);
		File dat2File = new File(PlayerUtil.TTS_DATA_FRD_PATH);

		if (dat1File.exists() && dat2File.exists()) {
			return true;
		} else {
			return false;
		}
	}

	private void showDaysMatterDialog(String content) {
		// A dialog still showing from an earlier start is dismissed and its voice cut off, so only
		// one reminder is visible and audible.
		if (mDaysMatterDialog != null && mDaysMatterDialog.isShowing()) {
			mDaysMatterDialog.dismiss();
			
			if (mDaysMatterPlayer != null) {
				mDaysMatterPlayer.stop();
				PlayerUtil.isBroadcasting = false;
			}
		}
		mDaysMatterDialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.days_matter_dialog_title)
				.setMessage(content).setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						stop();
						Intent intent = new Intent(DaysMatterService.this, DaysMatterActivity.class);  
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
						startActivity(intent);  
					}
				}).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						stop();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						stop();
					}
				}).create();

		// A Service has no activity window, so the dialog needs the system-alert window type to be
		// shown.
		mDaysMatterDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		mDaysMatterDialog.show();
	}
}
