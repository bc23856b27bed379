package com.dradenix.mjweather.olympic.data;

import android.os.Environment;

/**
 * Paths shared by the app's parts.
 */
public class Constants
{
    /** Where downloaded packages are kept (on the SD card). */
    public static final String PATH_SD_DOWNLOAD_FILE = Environment.getExternalStorageDirectory() + "/mjweather/";
}
