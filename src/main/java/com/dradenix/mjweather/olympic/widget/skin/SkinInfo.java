/*
 * Plain data that SkinLoader.getCurrentSkin returns and AbstractWidgetRemoteViews draws from. The
 * flags choose between the app's own pictures and the skin's, the mask fields tint the background
 * mask, and the two lists give the pictures and texts in drawing order. The enums name the widget
 * sizes, the screen types and what each picture or text shows.
 */
package com.dradenix.mjweather.olympic.widget.skin;

import java.util.ArrayList;

/**
 * One SingleScreenSetting block of a skin's setting.xml: the skin for one widget size at one
 * screen resolution, with the pictures and texts it draws.
 */
public class SkinInfo
{
    public enum SkinType
    {
        ST_4x1, ST_4x2, ST_5x1, ST_5x2, ST_UNKNOWN
    }

    /**
     * The screen types, in the order of Gl.getScreenTypeIntValue(); toString() gives the skin
     * XML's "W*H" form.
     */
    public enum ScreenResolution
    {
        /**
         * The order matters: SkinUtil.createDrawBuffer indexes values() by the screen type number,
         * so inserting or reordering constants shifts every index.
         */
        SR_240_320, SR_320_480, SR_480_800, SR_480_854, SR_768_1024, SR_240_400, SR_800_1280,
        SR_640_960, SR_540_960, SR_1080_1920, SR_720_1280, SR_720_1184, SR_600_1024;

        public int getWidth()
        {
            // Reads the size from the constant's name: "SR_480_800" splits into SR, 480 and 800,
            // giving width 480. The names must keep this form.
            return Integer.parseInt(name().split("_")[1]);
        }

        public int getHeight()
        {
            return Integer.parseInt(name().split("_")[2]);
        }

        @Override
        public String toString()
        {
            // For example "480*800".
            return getWidth() + "*" + getHeight();
        }
    }

    public enum TextContentType
    {
        CT_TIME, CT_CUSTOM
    }

    public enum BitmapContentType
    {
        /**
         * forecastWeatherId parses these names (_DAY_n, _NIGHT_n, 12_24), so the suffixes carry
         * meaning.
         */
        CT_CUSTOM, CT_TIME_HOUR_TENS, CT_TIME_HOUR_UNITS, CT_TIME_MINUTE_TENS, CT_TIME_MINUTE_UNITS,
        CT_TIME_COLON, CT_TIME_COLON_AUTO, CT_TIME_AMPM, CT_BACKGROUND, CT_BACKGROUND_MASK,
        CT_WEATHER_ICON_CURRENT, CT_WEATHER_ICON_FORECAST_00_12, CT_WEATHER_ICON_FORECAST_12_24,
        CT_WEATHER_ICON_FORECAST_DAY_1, CT_WEATHER_ICON_FORECAST_DAY_2, CT_WEATHER_ICON_FORECAST_DAY_3,
        CT_WEATHER_ICON_FORECAST_DAY_4, CT_WEATHER_ICON_FORECAST_DAY_5, CT_WEATHER_ICON_FORECAST_NIGHT_1,
        CT_WEATHER_ICON_FORECAST_NIGHT_2, CT_WEATHER_ICON_FORECAST_NIGHT_3, CT_WEATHER_ICON_FORECAST_NIGHT_4,
        CT_WEATHER_ICON_FORECAST_NIGHT_5
    }

    public String m_skinName = "";
    public String m_author = "";
    public float m_skinEnginVer = 5.0f;
    public String m_Resolution = "";
    public SkinType m_SkinType = SkinType.ST_UNKNOWN;
    /**
     * Shifted into the top byte of the mask colour, so it is meant to be 0–255.
     */
    public int m_DefaultMaskAlpha = 0;
    /**
     * Only the low 24 bits (RRGGBB) are used.
     */
    public int m_DefaultMaskColor = 0;
    public boolean m_UseColorMask = false;
    /** Draw the clock digits, colon and AM/PM with the app's own pictures at the app's positions. */
    public boolean mUseOrgNumberIcon = false;
    /** Draw the app's own widget background. */
    public boolean mUseOrgBackground = false;
    /** Draw the weather icon with the app's own pictures at the app's position. */
    public boolean mUseOrgWeatherIcon = false;

    /**
     * Drawn in list order, after all the pictures.
     */
    public ArrayList<SkinDrawTextInfo> mNeedDrawTextList = new ArrayList<SkinDrawTextInfo>();
    /**
     * Drawn in list order; later entries cover earlier ones.
     */
    public ArrayList<SkinDrawIconInfo> mNeedDrawIconList = new ArrayList<SkinDrawIconInfo>();
}
