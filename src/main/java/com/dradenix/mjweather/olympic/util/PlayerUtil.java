/*
 * Keeps the voice broadcast's file paths, its playing state and its daily alarm. startVoiceService
 * uses getNextVoiceTime to set or cancel one AlarmManager alarm that starts VoiceService.
 * speakWeather and stopVoice share sPlayer and isBroadcasting: at most one VoicePlayer is kept,
 * and a new broadcast stops the old one first. The finished callback clears the shared state only
 * for the player that is still current. playVoiceOnWidget switches between starting and stopping a
 * broadcast on each call.
 */
package com.dradenix.mjweather.olympic.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.service.VoiceService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Calendar;

/**
 * The voice broadcast: where its data files lie on the SD card, whether a broadcast is speaking,
 * the daily broadcast's alarm, and speaking the current city's weather.
 */
public class PlayerUtil
{
    private static final String TAG = "PlayerUtil";

    /**
     * Built once when the class loads, from the external storage directory at that moment.
     */
    private static final String TTS_DATA_DIR = Environment.getExternalStorageDirectory() + "/moji/tts/";

    /** The speech engine's language data. */
    public static final String TTS_DATA_FRD_PATH = TTS_DATA_DIR + "frontend.dat";
    /** The speech engine's voice font. */
    public static final String TTS_DATA_BKD_PATH = TTS_DATA_DIR + "backend.dat";
    /** The background music under a broadcast. */
    public static final String TTS_DATA_BG_PATH = TTS_DATA_DIR + "bgmusic.mp3";
    /** The speech engine's language data memory. */
    public static final String TTS_DATA_MEM_PATH = TTS_DATA_DIR + "memory.dat";

    /** True while a broadcast is speaking. */
    public static boolean isBroadcasting = false;

    /** The version number of the voice data this app wants; the data's own is in TTS_DATA_VERSION_PATH. */
    private static final int TTS_DATA_VERSION = 1;
    /** Comes with the background music (the server's tts_bg_music.zip and tts_data_snda.zip). */
    private static final String TTS_DATA_VERSION_PATH = TTS_DATA_DIR + "version";

    /**
     * The player of the current broadcast, or null when none is speaking.
     */
    private static VoicePlayer sPlayer;

    /** Whether the voice data on the SD card is older than this app wants (or has no version). */
    public static boolean isDataExpired()
    {
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(TTS_DATA_VERSION_PATH));
            // A missing or empty file, or a first line that is not a number, lands in the catch
            // and counts as expired; a file reading 1 is current.
            int version = Integer.parseInt(in.readLine().trim());
            in.close();
            return version < TTS_DATA_VERSION;
        }
        catch (Exception e)
        {
            return true;
        }
    }

    /**
     * Sets the alarm of the next daily broadcast at Gl.getAutoVoiceTime() (VoiceService), or cancels
     * it when broadcasts are off.
     */
    public static void startVoiceService()
    {
        Context context = Gl.Ct();
        // The same Intent and request code give an equal PendingIntent on every call, so cancel
        // finds the alarm set earlier, and set replaces it instead of adding a second one.
        PendingIntent operation = PendingIntent.getService(context, 0, new Intent(context, VoiceService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (!Gl.getAutoVoicePlay())
        {
            alarms.cancel(operation);
            return;
        }
        long time = getNextVoiceTime(Calendar.getInstance());
        alarms.set(AlarmManager.RTC_WAKEUP, time, operation);
        MojiLog.d(TAG, "next broadcast at " + time);
    }

    /** The first broadcast time after now; on a working day when broadcasts are for working days only. */
    static long getNextVoiceTime(Calendar now)
    {
        // The setting must read hour:minute, for example "7:30"; any other form throws.
        String[] time = Gl.getAutoVoiceTime().split(":");
        Calendar at = (Calendar) now.clone();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        at.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // An alarm time equal to now counts as passed. For example, on Friday at 08:00 with a
        // 07:30 setting and working days only, Friday 07:30 has passed, Saturday and Sunday are
        // skipped, and Monday 07:30 is returned.
        while (!at.after(now) || (Gl.getAlarmOnlyWorkingDay() && !isWorkingDay(at)))
        {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        return at.getTimeInMillis();
    }

    /** Monday to Friday. */
    public static boolean isWorkingDay(Calendar day)
    {
        int week = day.get(Calendar.DAY_OF_WEEK);
        return week != Calendar.SATURDAY && week != Calendar.SUNDAY;
    }

    /** Speaks the current city's weather now; stops the broadcast instead when one is speaking. */
    public static void playVoiceOnWidget(Context context)
    {
        // A call made while a broadcast is speaking stops it instead of starting another.
        if (isBroadcasting)
        {
            stopVoice();
            Toast.makeText(context, R.string.voice_play_stop_toast, Toast.LENGTH_SHORT).show();
        }
        else if (!new File(TTS_DATA_FRD_PATH).exists() || !new File(TTS_DATA_BKD_PATH).exists())
        {
            Toast.makeText(context, R.string.dialog_widget_novoicedata, Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(context, R.string.voice_play_start_toast, Toast.LENGTH_SHORT).show();
            speakWeather(context, null);
        }
    }

    /**
     * Speaks the current city's weather (today's forecast from WeatherData) over the background
     * music; listener (may be null) is told when the speech has ended.
     */
    public static void speakWeather(Context context, final VoicePlayer.OnVoiceFinishedListener listener)
    {
        // Stopping first keeps at most one player speaking.
        stopVoice();
        final VoicePlayer player = new VoicePlayer();
        // sPlayer points at the new player before init, so its finished callback can tell that it
        // is the current one.
        sPlayer = player;
        player.init(context, new VoicePlayer.OnVoiceFinishedListener()
        {
            public void onVoiceFinished()
            {
                // The end of a broadcast stopped before is told too; a newer one goes on.
                if (sPlayer == player)
                {
                    isBroadcasting = false;
                    sPlayer = null;
                }
                if (listener != null)
                {
                    listener.onVoiceFinished();
                }
            }
        });
        player.setBroadcastContent(WeatherData.getCityWeatherDescription(Gl.getCurrentCityIndex(), 1, false));
        // Set before play, so a call that arrives while the broadcast is speaking stops it.
        isBroadcasting = true;
        player.play(true, true);
    }

    private static void stopVoice()
    {
        if (sPlayer != null)
        {
            sPlayer.cleanup();
            sPlayer = null;
        }
        // Cleared even when there is no player, so the flag can't stay on.
        isBroadcasting = false;
    }
}
