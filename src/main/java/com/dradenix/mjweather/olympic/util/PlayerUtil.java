package com.dradenix.mjweather.olympic.util;

import android.os.Environment;

/**
 * The voice broadcast: where its data files lie on the SD card and whether a broadcast is speaking.
 */
public class PlayerUtil
{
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
}
