/*
 * Plain mutable holder for one skin icon: its position, bitmap source, custom bitmap name and
 * optional scaled size.
 */
package com.dradenix.mjweather.olympic.widget.skin;

public class SkinDrawIconInfo {
    public int mX = 0;
    public int mY = 0;
    public SkinInfo.BitmapContentType mContentType = SkinInfo.BitmapContentType.CT_CUSTOM;
    public String mCustomBitmapName = "";
    public boolean mNeedScale = false;
    public int mWidth = 0;
    public int mHeight = 0;
}
