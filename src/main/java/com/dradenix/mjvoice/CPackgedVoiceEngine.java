/*
 * Wraps a native text-to-speech provider so callers can speak text and control playback. The
 * native library loads once, when the class is first used. init must pass the provider its three
 * data paths before play is useful. The pause, resume, stop and destroy calls go straight to the
 * same provider instance and do nothing when it is null.
 */
package com.dradenix.mjvoice;

import android.content.Context;

import com.dradenix.mjweather.olympic.util.PlayerUtil;

import snda.in.ttslib.SndaTtsProvider;
import snda.in.ttslib.SpeakingNotifier;

public class CPackgedVoiceEngine {
	static {
        // Loading here, in the static block, makes the native code available before any provider
        // object is constructed.
        System.loadLibrary("sndattslib");
	}
	

    private SndaTtsProvider ttsProvider = null;

    public CPackgedVoiceEngine(Context ctx) {
        ttsProvider = new SndaTtsProvider();
    }
    public void init() {
        if (ttsProvider != null) {
            ttsProvider.Init(PlayerUtil.TTS_DATA_FRD_PATH, PlayerUtil.TTS_DATA_BKD_PATH, PlayerUtil.TTS_DATA_MEM_PATH);
        }
    }

    public void play(String line, SpeakingNotifier notifier) {
        if (null != ttsProvider) {
            ttsProvider.Speak(notifier, line);
        }
    }
    public void pause() {
        if (ttsProvider != null) {
            ttsProvider.Pause();
        }
    }
    public void resume() {
        if (ttsProvider != null) {
            ttsProvider.Resume();
        }
    }

    public void stop() {
        if (ttsProvider != null) {
            ttsProvider.Stop();
        }
    }

    public void destroy() {
        if (ttsProvider != null) {
            ttsProvider.Destroy();
        }
    }

}
