/*
 * Each start reschedules the next voice alarm first, even when it then skips, so a skipped day
 * never ends the chain. When speaking goes ahead the service stays up until the voice finishes,
 * then stops with its own startId.
 */
package com.dradenix.mjweather.olympic.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.util.PlayerUtil;
import com.dradenix.mjweather.olympic.util.VoicePlayer;

import java.util.Calendar;

/**
 * The daily voice broadcast, started by the alarm PlayerUtil.startVoiceService() sets: sets the
 * next alarm and speaks the current city's weather, then stops. Nothing is spoken when broadcasts
 * are off, on a weekend when they are for working days only, or while a broadcast is speaking.
 */
public class VoiceService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId)
    {
        PlayerUtil.startVoiceService();
        if (!Gl.getAutoVoicePlay() || PlayerUtil.isBroadcasting
                || (Gl.getAlarmOnlyWorkingDay() && !PlayerUtil.isWorkingDay(Calendar.getInstance())))
        {
            // stopSelf(startId) only stops the service if no newer start has arrived meanwhile.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        PlayerUtil.speakWeather(this, new VoicePlayer.OnVoiceFinishedListener()
        {
            public void onVoiceFinished()
            {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }
}
