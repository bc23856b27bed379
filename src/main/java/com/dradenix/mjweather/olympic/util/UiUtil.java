package com.dradenix.mjweather.olympic.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.common.MojiLog;

import java.io.FileOutputStream;

/**
 * Drawing and display helpers shared by the screens and the widgets.
 */
public class UiUtil
{
    /** Saves the picture as SHARE_PICTURE in the app's files, where the share screens upload it from. */
    public static boolean savePictureShot(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return false;
        }
        try
        {
            FileOutputStream out = Gl.Ct().openFileOutput(SHARE_PICTURE, Context.MODE_PRIVATE);
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.close();
            return saved;
        }
        catch (Exception e)
        {
            MojiLog.e("UiUtil", "save picture failed", e);
            return false;
        }
    }

    public static final String SHARE_PICTURE = "screen_shot_to_share.jpg";
}
