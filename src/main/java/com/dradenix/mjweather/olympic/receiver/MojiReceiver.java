/*
 * Re-arms scheduled work in response to system broadcasts. A change to the clock, time zone or
 * date restarts the voice service and reschedules weather updates, the next anniversary alarm and
 * the date-reset service. A connectivity change reschedules only weather updates. A reboot or boot
 * completion re-arms the anniversary alarm and the reset service. Every step uses the app context
 * from Gl.Ct() rather than the receiver's context.
 */
package com.dradenix.mjweather.olympic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.daysmatter.DaysMatterInfo;
import com.dradenix.mjweather.olympic.daysmatter.DaysMatterUtil;
import com.dradenix.mjweather.olympic.daysmatter.ResetDateService;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;
import com.dradenix.mjweather.olympic.util.PlayerUtil;
import com.dradenix.mjweather.olympic.util.Util;

public class MojiReceiver extends BroadcastReceiver {

    private static final String TAG = "MojiReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MojiLog.d(TAG, "Action = " + action);
        // Alarm times were computed against the old clock, so each time-based schedule is
        // recomputed here.
        if (Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action) 
                || Intent.ACTION_DATE_CHANGED.equals(action)) {
            PlayerUtil.startVoiceService();  
            startWeatherUpdateService();
            setDaysMatterService();
            startResetDateService();
        } else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        	startWeatherUpdateService();
        }else if(action.equals(Intent.ACTION_REBOOT) || Intent.ACTION_BOOT_COMPLETED.equals(action)) {
        	setDaysMatterService();
            startResetDateService();
        }
    }

    /**
     * 联网时设置下一次天气更新时间
     */
    private void startWeatherUpdateService(){
        
    	// While offline nothing is scheduled, so a connectivity broadcast reporting no network
    	// does nothing; a later one reporting a connection sets the update time.
    	if(Util.isConnectInternet(Gl.Ct())) {
	        WeatherUpdateService.setNextUpdateTime();
        }
    }
    
    /** 
     * 设置下一次的纪念日闹钟
     */
    private void setDaysMatterService() {
        
        DaysMatterInfo nextAlarmInfo = DaysMatterUtil.getNextDaysMatterInfo();
        // When getNextDaysMatterInfo finds no upcoming anniversary, it returns null and no alarm
        // is set.
        if(nextAlarmInfo != null) {
            DaysMatterUtil.setNextAlarm(nextAlarmInfo.mMillisecond);
        }
    }
    
    /**
     * 启动 ResetDateService
     */
    private void startResetDateService() 
    {
        // Starting the service runs a reset at once and arms its own midnight alarm, which keeps
        // the daily cycle going.
        Intent resetService = new Intent(Gl.Ct(), ResetDateService.class);
        Gl.Ct().startService(resetService);
    }
}
