/*
 * Runs a daily cycle for anniversaries. Each start calls DaysMatterUtil.resetDateByRepeateType,
 * arms an alarm that restarts this same service at the next local midnight, and then stops itself,
 * so the service is running only while one pass is in progress.
 */
package com.dradenix.mjweather.olympic.daysmatter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.common.MojiLog;

import java.util.Calendar;
import java.util.Date;

/**
 * 用来将非 一次性 的纪念日 还原到 明天/下一年 对应的时间
 */
public class ResetDateService extends Service {

    private static final String TAG = "ResetDateService";
    
    /**
     * Returning null means the service cannot be bound; it is only ever started, by broadcasts or
     * by its own alarm.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        MojiLog.v(TAG, "onStart");
        resetDate();
    }
    
    /*
     * 将相应日期 进行复原
     * @return None.
     */
    private void resetDate() {
        // The steps run in a fixed order: reset, then arm the next run, then stop. The alarm's
        // intent targets this class, so each pass schedules the following one.
        DaysMatterUtil.resetDateByRepeateType();
        setNextAlarm();
        stopSelf();
    }
    
    /*
     * 设置下一次复原的时间
     * 												 						   
     * @return None.
     */
    private void setNextAlarm() {
        Calendar calendar = Calendar.getInstance();
        Date currentDate = new Date();
        calendar.setTime(currentDate);
        // Calendar is lenient, so adding a day rolls over months and years. For example, 31 Dec
        // 14:30 becomes 1 Jan, and the lines below then move it to 00:00:00.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date nextAlarmDate = calendar.getTime();
        long millisecond = nextAlarmDate.getTime();
        Intent updateIntent = new Intent(Gl.Ct(), ResetDateService.class);
        PendingIntent pendingIntent = PendingIntent.getService(Gl.Ct(),
                0, updateIntent, 0);
        AlarmManager alarmManager = ((AlarmManager) Gl.Ct()
                .getSystemService(Context.ALARM_SERVICE));
        // The intent and request code 0 are the same on every call, so this PendingIntent matches
        // any earlier alarm. Cancel and then set leaves one armed alarm, even after repeated
        // starts.
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, millisecond,
                pendingIntent);
    }
}
