/*
 * Settings screen for automatic weather updates. It loads three preferences from XML and shows
 * their current values from Gl as summaries. Clicking one opens an edit dialog. The interval
 * dialog and the time pickers each save the new value through Gl and refresh the matching summary.
 * When auto update is on, they also call WeatherUpdateService.setNextUpdateTime, so the schedule
 * follows the new setting. The dialog callbacks write to the cached preference fields, so init
 * must run in onCreate before any click.
 */
package com.dradenix.mjweather.olympic.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;

public class AutoUpdateSettingActivity extends PreferenceActivity {

	private final static String TAG = "AutoUpdateSettingActivity";
	
	private static final String PREFERENCE_KEY_INTERVAL_LIST = "update_interval";
    private static final String PREFERENCE_KEY_START_LIST = "update_start_time";
    private static final String PREFERENCE_KEY_END_LIST = "update_end_time";
    
    private Preference mIntervalPreference = null;
    private Preference mStartPreference = null;
    private Preference mEndPreference = null;
    
    /**
     * Holds the dialog most recently opened by either dialog method; each new dialog replaces this
     * reference.
     */
    private Dialog mCurrentDialog;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MojiLog.v(TAG, "onCreate");		
		addPreferencesFromResource(R.xml.auto_update_setting);
		init();
	}

    private void init() {
    	mIntervalPreference = findPreference(PREFERENCE_KEY_INTERVAL_LIST);
    	// The interval is shown trimmed by updateIntervalInteger, so a stored 2.0 appears as 2
    	// followed by the hour string.
    	mIntervalPreference.setSummary(getString(R.string.update_interval_summary) + updateIntervalInteger(String.valueOf(Gl.getUpdateInterval())) 
    			+ getString(R.string.hour));
    	mStartPreference = findPreference(PREFERENCE_KEY_START_LIST);
    	mStartPreference.setSummary(getString(R.string.update_start_time) + Gl.getUpdateStartTime());
    	
    	mEndPreference = findPreference(PREFERENCE_KEY_END_LIST);
    	mEndPreference.setSummary(getString(R.string.update_end_time) + Gl.getUpdateEndTime());
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
    	 // Each branch only opens a dialog or reschedules; super is still called for every click.
    	 if (preference.getKey().equals(PREFERENCE_KEY_START_LIST)) {
    		 showTimePickerDialog(true);
         } else if (preference.getKey().equals(PREFERENCE_KEY_END_LIST)) {
        	 showTimePickerDialog(false);
         } else if (preference.getKey().equals(PREFERENCE_KEY_INTERVAL_LIST)) {
        	 showSetUpdateIntervalDialog();
         } else if (preference.getKey().equals("checkbox_preference")) {
        	 // The auto-update checkbox resets Gl's auto-update state first, then reschedules only
        	 // if auto update is now reported on; turning it off does no rescheduling here.
        	 Gl.resetAutoUpdate();
	        	if(Gl.getAutoUpdate()) {
	        		WeatherUpdateService.setNextUpdateTime();
	        	}
         } 
            
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
    
    // 显示设置更新间隔对话框
    private void showSetUpdateIntervalDialog() {
    	LayoutInflater factory = LayoutInflater.from(this);
        final View autoIntervalView = factory.inflate(R.layout.auto_update_interval, null);
        final EditText editText = (EditText) autoIntervalView.findViewById(R.id.edittext_update_inteval);
        // The field is prefilled with the current interval in trimmed form, e.g. 3 rather than
        // 3.0.
        editText.setText(updateIntervalInteger(String.valueOf(Gl.getUpdateInterval())));
        editText.requestFocus();
        
        mCurrentDialog = new AlertDialog.Builder(AutoUpdateSettingActivity.this)
	       .setIcon(R.drawable.icon)
	       .setTitle(R.string.update_interval_title)
	       .setView(autoIntervalView)
	       .setPositiveButton(R.string.ok_btn, 
	       new DialogInterface.OnClickListener() {
	    	   public void onClick(DialogInterface dialog, int whichButton) {
	    		   String editTextString = editText.getText().toString();
	    		   // Empty text and a lone dot are rejected before parsing, because
	    		   // Float.parseFloat cannot parse them.
	    		   if (editTextString.length() > 0 && !editTextString.equals(".")) {
	    			   // Rounds to one decimal place: 2.34 becomes 23.4, Math.round gives 23, and
	    			   // dividing by 10 gives 2.3; 2.35 becomes 23.5, rounds to 24, giving 2.4.
	    			   float intervalTime =  (float)Math.round(Float.parseFloat(editTextString) * 10) / 10;
		    		   // The accepted range is 0.5 to 24 hours inclusive and is checked after
		    		   // rounding, so 0.46 rounds to 0.5 and passes.
		    		   if (0.5 <= intervalTime  &&  intervalTime <= 24) {  		   
		    			   MojiLog.d(TAG, "intevialTime = " + intervalTime);
		    			   Gl.saveUpdateInterval(intervalTime);
		    			   mIntervalPreference.setSummary(getString(R.string.update_interval_summary) + updateIntervalInteger(String.valueOf(intervalTime)) 
				    			+ getString(R.string.hour));
		    			   
		    			   // 修改了更新间隔，重新设置下次更新时间
		    			   if(Gl.getAutoUpdate()) {
		    				   WeatherUpdateService.setNextUpdateTime();
		    			   }
		    		   } else {
		    			   // Invalid input shows an error toast and reopens a fresh dialog, so the
		    			   // user stays in the loop until a valid value or cancel.
		    			   Toast.makeText(AutoUpdateSettingActivity.this, getString(R.string.update_interval_error), Toast.LENGTH_SHORT).show();
		    			   showSetUpdateIntervalDialog();
		    		   }
	    		   } else {
	    			   Toast.makeText(AutoUpdateSettingActivity.this, getString(R.string.update_interval_error), Toast.LENGTH_SHORT).show();
	    			   showSetUpdateIntervalDialog();
	    		   }     		   
		       }
	       })
	       .setNegativeButton(R.string.cancel_btn,
	       new DialogInterface.OnClickListener() {
	    	   public void onClick(DialogInterface dialog, int which) {		          

		       }
	       })
	       .create();
        
        // Asks for the soft keyboard to appear with the dialog so the focused field can be typed
        // into at once.
        mCurrentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mCurrentDialog.show();
        
    }
    
    // 显示设置起始/结束时间对话框
    private void showTimePickerDialog(final boolean isStartTime) {
    	String updateTime;
    	if (isStartTime) {
    		updateTime = Gl.getUpdateStartTime();
    	} else {
    		updateTime = Gl.getUpdateEndTime();
    	}     		
        // The stored time is hours and minutes separated by a colon; both parts are parsed to seed
        // the picker.
        String[] updateTimeValues = updateTime.split(":");
        // The final true argument puts the picker in 24-hour mode, matching the 0 to 23 hours that
        // are stored.
        mCurrentDialog = new TimePickerDialog(AutoUpdateSettingActivity.this,  
        	    new TimePickerDialog.OnTimeSetListener() {  
        	        
        			@Override  
        	        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {  
        	            // Zero-pads both fields so the saved value keeps the HH:mm form split
        	            // above, e.g. 7 and 5 become 07:05.
        	            String newTime = ((hourOfDay < 10)? ("0" + hourOfDay) : String.valueOf(hourOfDay)) + ":";  
        	            newTime += (minute < 10)? ("0" + minute) : minute;  
        	            if (isStartTime) {        	            	
        	            	 Gl.saveUpdateStartTime(newTime);
        	            	 mStartPreference.setSummary(getString(R.string.update_start_time) + newTime);
        	            } else {
        	            	 Gl.saveUpdateEndTime(newTime);
        	            	 mEndPreference.setSummary(getString(R.string.update_end_time) + newTime);
        	            }
        	            
        	            if(Gl.getAutoUpdate()) {
        	            	WeatherUpdateService.setNextUpdateTime();
        	            }
        	        }  
        	    },  
        	
        	Integer.parseInt(updateTimeValues[0]), Integer.parseInt(updateTimeValues[1]), true);  
        
        mCurrentDialog.show();
    }
   
    /**
     * Drops a trailing .0 from a one- or two-digit interval string: 1.0 becomes 1 and 12.0 becomes
     * 12. Strings like 0.5 or 10.5, and strings of other lengths, are returned unchanged.
     */
    private String updateIntervalInteger(String intervalTime) {
    	if (intervalTime.length()==3 && intervalTime.substring(2, 3).equals("0")) {
			intervalTime = intervalTime.substring(0,1);
		} else if (intervalTime.length()==4 && intervalTime.substring(2, 3).equals(".") && intervalTime.substring(3,4).equals("0")) {
			intervalTime = intervalTime.substring(0,2);
		}
    	
    	return intervalTime;
    }
}
