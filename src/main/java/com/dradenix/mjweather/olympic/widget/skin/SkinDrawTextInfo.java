/*
 * Plain mutable holder for one piece of skin text: alignment, content source, font, size, color,
 * position and the text itself. The later fields hold optional shadow settings, which default to
 * off and zero.
 */
package com.dradenix.mjweather.olympic.widget.skin;

import android.graphics.Paint;

public class SkinDrawTextInfo {

    public Paint.Align mAlign = Paint.Align.LEFT;
    public SkinInfo.TextContentType mContentType = SkinInfo.TextContentType.CT_CUSTOM;
    public String mFontName = "";
    public int mSize = 0;
    public int mColor = 0xffffff;
    public int mX = 0;
    public int mY = 0;
    public String mUserSettingText = "";
    public String mRealShowText = "";

    public boolean mUseShadow = false;
    public int mShadowSize = 0;
    public int mShadowOffsetX = 0;
    public int mShadowOffsetY = 0;
    public int mShadowColor = 0;
    public int mShadowBlurSize = 0;
}
