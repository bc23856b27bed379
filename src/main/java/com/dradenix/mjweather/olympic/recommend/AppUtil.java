/*
 * Small helpers for the recommendation screens: images saved in the app's files directory,
 * installed packages and running APK downloads.
 */
package com.dradenix.mjweather.olympic.recommend;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.util.TaskBarDownloader;

import java.io.File;

/**
 * Helpers of the recommendation screens.
 */
public class AppUtil
{
    /** The image saved earlier under fileName, or null. */
    public static Drawable searchDrawable(String fileName)
    {
        File file = Gl.Ct().getFileStreamPath(fileName);
        // createFromPath may still give null if the file can't be decoded.
        return file.exists() ? Drawable.createFromPath(file.getPath()) : null;
    }

    public static boolean isInstalled(Context context, String packageName)
    {
        try
        {
            // Throwing NameNotFoundException is how PackageManager says the package is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /** Whether TaskBarDownloader is fetching the APK at url (it keys downloads by the file name). */
    public static boolean isDownloading(String url)
    {
        // The key is the part after the last '/', e.g. "apps/x.apk" gives "x.apk"; with no '/' the
        // whole url is used.
        return TaskBarDownloader.downloadingList.contains(url.substring(url.lastIndexOf('/') + 1));
    }
}
