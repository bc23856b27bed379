package com.dradenix.mjweather.olympic.util;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;

/**
 * Drawing and display helpers shared by the screens and the widgets.
 */
public class UiUtil
{
    /** The screens' background picture (a fine day's). */
    public static BitmapDrawable getBgBitmapDrawable()
    {
        Resources res = Gl.Ct().getResources();
        return new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.bg0_fine_day));
    }
}
