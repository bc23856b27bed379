/*
 * Checks VoicePlayer directly. With both speech data files present, text given to
 * setBroadcastContent and played comes out as non-silent PCM on AudioTrack, and the callback
 * passed to init fires. Without the files the callback still fires but no sound is written. The
 * byte counter works as in PlayerUtilTest and is registered around each test. One test also shows
 * that the end is not reported merely because queued main-looper work ran once sound had started.
 */
package com.dradenix.mjweather.olympic.util;

import static com.dradenix.mjweather.olympic.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradenix.mjweather.olympic.Gl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class VoicePlayerTest
{
    /** Non-zero PCM bytes that reached AudioTrack. */
    private final AtomicInteger mSound = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener mCounter = (track, data, format) ->
    {
        for (byte b : data)
        {
            if (b != 0)
            {
                mSound.incrementAndGet();
            }
        }
    };

    @Before
    public void listen()
    {
        ShadowAudioTrack.addAudioDataListener(mCounter);
    }

    @After
    public void unlisten()
    {
        ShadowAudioTrack.removeAudioDataListener(mCounter);
    }

    /** Speaks the text as the reminder service does and waits until the player reports the end. */
    private static boolean speak(String text) throws Exception
    {
        // A one-element array lets the lambda set a flag for the poll. await gives up after 30
        // seconds and returns false.
        final boolean[] finished = { false };
        VoicePlayer player = new VoicePlayer();
        player.init(Gl.Ct(), () -> finished[0] = true);
        player.setBroadcastContent(text);
        player.play(false, true);
        return await(30, () -> finished[0]);
    }

    @Test
    public void speaksTheTextAsPcmThroughAudioTrack() throws Exception
    {
        // Creates both data files empty, without clearing other files in the folder as
        // putEngineData does.
        for (String path : new String[] { PlayerUtil.TTS_DATA_FRD_PATH, PlayerUtil.TTS_DATA_BKD_PATH })
        {
            new File(path).getParentFile().mkdirs();
            new FileOutputStream(path).close();
        }
        assertTrue(speak("北京今天晴，二十五度。"));
        assertTrue(mSound.get() > 16000);
    }

    /** The UI thread is not held while the text plays: the end comes after the last sound. */
    @Test
    public void theUiThreadIsFreeWhileTheTextPlays() throws Exception
    {
        PlayerUtilTest.putEngineData();
        final boolean[] finished = { false };
        VoicePlayer player = new VoicePlayer();
        player.init(Gl.Ct(), () -> finished[0] = true);
        player.setBroadcastContent("晴。");
        player.play(false, true);
        // Waits up to 600 × 10 ms for the first non-zero byte, then drains the main looper.
        // finished must still be false then and turn true only later.
        for (int i = 0; i < 600 && mSound.get() == 0; i++)
        {
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertFalse(finished[0]);
        assertTrue(await(30, () -> finished[0]));
    }

    @Test
    public void withoutTheDataFilesNothingIsSpoken() throws Exception
    {
        // With both files deleted, speak still returns true but no byte is written: the callback
        // fires even when nothing is spoken.
        new File(PlayerUtil.TTS_DATA_FRD_PATH).delete();
        new File(PlayerUtil.TTS_DATA_BKD_PATH).delete();
        assertTrue(speak("北京今天晴，二十五度。"));
        assertEquals(0, mSound.get());
    }
}
