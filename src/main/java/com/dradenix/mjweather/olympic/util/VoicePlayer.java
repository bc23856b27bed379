/*
 * Drives one spoken broadcast: init builds the speech engine once, setBroadcastContent stores the
 * text, and play hands that text to the engine with this object as the notifier, after starting
 * looping background music if asked. When the engine reports the end through onSpeakingEnd, the
 * music is released, the engine is destroyed if play asked for that, and the listener is told
 * last. play calls the engine directly, so init must have run since the last cleanup.
 */
package com.dradenix.mjweather.olympic.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.dradenix.mjvoice.CPackgedVoiceEngine;
import com.dradenix.mjweather.olympic.common.MojiLog;

import java.io.File;
import java.io.IOException;

import snda.in.ttslib.SpeakingNotifier;

/**
 * Speaks a text through the speech engine, optionally over the background music on the SD card.
 */
public class VoicePlayer implements SpeakingNotifier
{
    private static final String TAG = "VoicePlayer";

    public interface OnVoiceFinishedListener
    {
        void onVoiceFinished();
    }

    private CPackgedVoiceEngine mEngine;
    private OnVoiceFinishedListener mListener;
    private String mContent = "";
    private MediaPlayer mMusic;
    /**
     * Set by every play call and read only when that speech ends, so each playback decides its own
     * cleanup.
     */
    private boolean mCleanupWhenDone;

    /** Builds the engine on its data files once; the listener is replaced on every call. */
    public void init(Context context, OnVoiceFinishedListener listener)
    {
        mListener = listener;
        if (mEngine == null)
        {
            mEngine = new CPackgedVoiceEngine(context);
            mEngine.init();
        }
    }

    public void setBroadcastContent(String content)
    {
        mContent = content;
    }

    /**
     * Speaks the content. withMusic plays the background music under it when its file is there;
     * cleanupWhenDone releases the engine once the speech has ended.
     */
    public void play(boolean withMusic, boolean cleanupWhenDone)
    {
        mCleanupWhenDone = cleanupWhenDone;
        // Music starts only when the background file exists, so MediaPlayer is never pointed at a
        // missing path; speech goes ahead either way.
        if (withMusic && new File(PlayerUtil.TTS_DATA_BG_PATH).exists())
        {
            startMusic();
        }
        mEngine.play(mContent, this);
    }

    @Override
    public void onSpeakingEnd()
    {
        // The music goes first, then the optional engine teardown, so the listener only runs once
        // nothing is left playing.
        stopMusic();
        if (mCleanupWhenDone)
        {
            cleanup();
        }
        if (mListener != null)
        {
            mListener.onVoiceFinished();
        }
    }

    public void stop()
    {
        if (mEngine != null)
        {
            mEngine.stop();
        }
        stopMusic();
    }

    public void cleanup()
    {
        stop();
        if (mEngine != null)
        {
            mEngine.destroy();
            // Cleared so that the next init builds a fresh engine instead of reusing a destroyed
            // one.
            mEngine = null;
        }
    }

    private void startMusic()
    {
        // Releases any player left from an earlier play, so a second call never leaves two tracks
        // looping.
        stopMusic();
        mMusic = new MediaPlayer();
        try
        {
            mMusic.setDataSource(PlayerUtil.TTS_DATA_BG_PATH);
            mMusic.setLooping(true);
            mMusic.prepare();
            mMusic.start();
        }
        catch (IOException e)
        {
            MojiLog.e(TAG, "background music: " + e);
            // Frees the half-prepared player and leaves mMusic null, so the speech still plays
            // without music.
            stopMusic();
        }
    }

    private void stopMusic()
    {
        if (mMusic != null)
        {
            mMusic.release();
            mMusic = null;
        }
    }
}
