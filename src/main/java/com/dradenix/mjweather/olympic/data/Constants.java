package com.dradenix.mjweather.olympic.data;

import android.os.Environment;

/**
 * Paths shared by several parts of the app.
 */
public class Constants
{
    /** Where downloaded APK files are kept, on the SD card; ends with '/'. */
    public static final String PATH_SD_DOWNLOAD_FILE = Environment.getExternalStorageDirectory().getPath()
            + "/mjweather_download/";
}
