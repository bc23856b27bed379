/*
 * Maps weather and alert codes to drawables and colours, and holds small drawing helpers for the
 * weather screens, the widgets and the share picture. A weather id goes through getBgKind, with
 * isDay choosing the night form from the city's sunrise and sunset. getWeatherBgResourceId then
 * looks the resulting kind up in the parallel tables BG_KIND_IDS and BG_RESOURCES. The same kind
 * decides whether texts are drawn dark on a light background. savePictureShot writes the share
 * picture under SHARE_PICTURE, the name ShareMicroBlogUtil reads back, so both sides must keep
 * using this constant.
 */
package com.dradenix.mjweather.olympic.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.data.WeatherDayDetailInfo;
import com.dradenix.mjweather.olympic.view.CityWeatherInfoView;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Drawing and display helpers shared by the screens and the widgets.
 */
public class UiUtil
{
    // ---- weather screen: backgrounds, icons, alerts, text colours ----

    /**
     * The background kind of each weather id (0 晴 ... 31 强沙尘暴): N of the bg<N> drawables.
     * Rain and snow between two strengths take the stronger one's background.
     */
    private static final int[] BG_KINDS = {
        0, 1, 2, 3, 4, 5, 6, 8, 8, 9,
        10, 10, 10, 13, 15, 15, 17, 17, 18, 19,
        20, 8, 9, 10, 10, 10, 15, 17, 17, 20,
        20, 20,
    };

    /** Backgrounds whose night form differs: 晴, 多云, 阵雨, 阵雪, 雾 -> 30 to 34. */
    private static final int[][] NIGHT_KINDS = { { 0, 30 }, { 1, 31 }, { 3, 33 }, { 13, 34 }, { 18, 32 } };

    /** Light backgrounds (clear day, snow, fog): their texts are drawn dark. */
    private static final int[] LIGHT_KINDS = { 0, 13, 15, 17, 18 };

    /**
     * BG_KIND_IDS and BG_RESOURCES are parallel: the kind at index i uses the drawable at index i,
     * so both must be edited together; e.g. kind 8 sits at index 7 and maps to bg8_middle_rain.
     */
    private static final int[] BG_KIND_IDS = { 0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 13, 15, 17, 18, 19, 20, 30, 31, 32, 33, 34 };
    /**
     * Kinds 7, 11, 12, 14, 16 and 21 to 29 have no drawable here; BG_KINDS never produces them.
     */
    private static final int[] BG_RESOURCES = { R.drawable.bg0_fine_day, R.drawable.bg1_cloudy_day, R.drawable.bg2_shade,
            R.drawable.bg3_shower_day, R.drawable.bg4_thunder_shower, R.drawable.bg5_thunder_shower_hailstone,
            R.drawable.bg6_rain_snow, R.drawable.bg8_middle_rain, R.drawable.bg9_heavy_rain, R.drawable.bg10_rain_storm,
            R.drawable.bg13_snow_shower_day, R.drawable.bg15_middle_snow, R.drawable.bg17_snow_storm,
            R.drawable.bg18_fog_day, R.drawable.bg19_freezing_rain, R.drawable.bg20_dust_storm_day,
            R.drawable.bg30_fine_night, R.drawable.bg31_cloudy_night, R.drawable.bg32_fog_night,
            R.drawable.bg33_shower_night, R.drawable.bg34_snow_shower_night };

    /** Day icons by weather id; the ids between two strengths show the stronger one. */
    private static final int[] DAY_ICONS = { R.drawable.w0, R.drawable.w1, R.drawable.w2, R.drawable.w3, R.drawable.w4,
            R.drawable.w5, R.drawable.w6, R.drawable.w7, R.drawable.w8, R.drawable.w9, R.drawable.w10, R.drawable.w10,
            R.drawable.w10, R.drawable.w13, R.drawable.w14, R.drawable.w15, R.drawable.w16, R.drawable.w17,
            R.drawable.w18, R.drawable.w19, R.drawable.w20, R.drawable.w21, R.drawable.w9, R.drawable.w10,
            R.drawable.w10, R.drawable.w10, R.drawable.w15, R.drawable.w16, R.drawable.w17, R.drawable.w29,
            R.drawable.w30, R.drawable.w31, R.drawable.w32, R.drawable.w33, R.drawable.w34, R.drawable.w35,
            R.drawable.w36 };

    /** Night icons of the weather ids 0 to 9. */
    private static final int[] NIGHT_ICONS = { R.drawable.nw0, R.drawable.nw1, R.drawable.nw2, R.drawable.nw3,
            R.drawable.nw4, R.drawable.nw5, R.drawable.nw6, R.drawable.nw7, R.drawable.nw8, R.drawable.nw9 };

    /**
     * Alert icons by type (code / 10: 1 台风, 2 暴雨, 3 暴雪, 4 寒潮, 5 大风, 6 沙尘暴, 7 高温, 8 干旱, 9 雷电,
     * 10 冰雹, 11 霜冻, 12 大雾, 13 霾, 14 道路结冰) and level (code % 10: 1 blue, 2 yellow, 3 orange,
     * 4 red); a level a type has no icon of shows the nearest one it has.
     */
    private static final int[][] ALERT_ICONS = {
        { R.drawable.warning_typhoon_b, R.drawable.warning_typhoon_y, R.drawable.warning_typhoon_o, R.drawable.warning_typhoon_r },
        { R.drawable.warning_rain_b, R.drawable.warning_rain_y, R.drawable.warning_rain_o, R.drawable.warning_rain_r },
        { R.drawable.warning_snow_b, R.drawable.warning_snow_y, R.drawable.warning_snow_o, R.drawable.warning_snow_r },
        { R.drawable.warning_cold_wave_b, R.drawable.warning_cold_wave_y, R.drawable.warning_cold_wave_o, R.drawable.warning_cold_wave_r },
        { R.drawable.warning_wind_b, R.drawable.warning_wind_y, R.drawable.warning_wind_o, R.drawable.warning_wind_r },
        { R.drawable.warning_sandstorm_y, R.drawable.warning_sandstorm_y, R.drawable.warning_sandstorm_o, R.drawable.warning_sandstorm_r },
        { R.drawable.warning_hot_temp_y, R.drawable.warning_hot_temp_y, R.drawable.warning_hot_temp_o, R.drawable.warning_hot_temp_r },
        { R.drawable.warning_drought_o, R.drawable.warning_drought_o, R.drawable.warning_drought_o, R.drawable.warning_drought_r },
        { R.drawable.warning_thunderbolt_y, R.drawable.warning_thunderbolt_y, R.drawable.warning_thunderbolt_o, R.drawable.warning_thunderbolt_r },
        { R.drawable.warning_hailstone_o, R.drawable.warning_hailstone_o, R.drawable.warning_hailstone_o, R.drawable.warning_hailstone_r },
        { R.drawable.warning_frost_b, R.drawable.warning_frost_y, R.drawable.warning_frost_o, R.drawable.warning_frost_o },
        { R.drawable.warning_fog_b, R.drawable.warning_fog_y, R.drawable.warning_fog_o, R.drawable.warning_fog_r },
        { R.drawable.warning_haze_y, R.drawable.warning_haze_y, R.drawable.warning_haze_o, R.drawable.warning_haze_o },
        { R.drawable.warning_freeze_y, R.drawable.warning_freeze_y, R.drawable.warning_freeze_o, R.drawable.warning_freeze_r },
    };

    /** Alert text colours by level: blue, yellow, orange, red. */
    private static final int[] ALERT_COLORS = { Color.rgb(60, 150, 255), Color.rgb(255, 230, 0), Color.rgb(255, 140, 0),
            Color.rgb(255, 40, 40) };

    /**
     * The background kind (N of bg<N>) of weather id weatherId by day or night; -1 for an id
     * without one.
     */
    public static int getBgKind(int weatherId, boolean isDay)
    {
        // Ids outside 0 to 31 (BG_KINDS has 32 entries) have no background; getWeatherBgResourceId
        // then falls back to bg_na.
        if (weatherId < 0 || weatherId >= BG_KINDS.length)
        {
            return -1;
        }
        // Neighbouring strengths share one kind, e.g. id 7 maps to kind 8 and id 14 to kind 15.
        int kind = BG_KINDS[weatherId];
        if (!isDay)
        {
            // Only five day kinds have a night form; e.g. id 0 at night gives 30, while id 2 (kind
            // 2) stays 2 by night.
            for (int[] night : NIGHT_KINDS)
            {
                if (night[0] == kind)
                {
                    return night[1];
                }
            }
        }
        return kind;
    }

    /**
     * Whether it is day in the city now: between today's sunrise and sunset on the city's clock;
     * without them, the day flag of its last weather.
     */
    public static boolean isDay(CityWeatherInfo city)
    {
        // Only today's entry, index 0 of the day details, is used.
        if (city.mWeatherDayDetailInfoList.size() > 0)
        {
            WeatherDayDetailInfo today = city.mWeatherDayDetailInfoList.get(0);
            int sunrise = minuteOfDay(today.mSunRise);
            int sunset = minuteOfDay(today.mSunSet);
            if (sunrise >= 0 && sunset >= 0)
            {
                // The city's whole-hour offset builds a zone id such as "GMT+8" or "GMT-5", so the
                // minute of day is read on the city's clock, not the device's.
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone(String.format("GMT%+d", city.mWeatherMainInfo.mTimezone)));
                int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
                // Sunrise counts as day and sunset as night; e.g. sunrise "06:15" (375) and sunset
                // "18:40" (1120) make 18:39 day and 18:40 night.
                return minute >= sunrise && minute < sunset;
            }
        }
        // Used when there are no day details or either time cannot be parsed.
        return city.mWeatherMainInfo.mDaylight == 1;
    }

    /** "HH:mm" as minutes of the day; -1 when it is not a time. */
    private static int minuteOfDay(String time)
    {
        try
        {
            String[] parts = time.split(":");
            // Blanks around each number are allowed, e.g. " 6 : 05" gives 365; "6" without a
            // colon, a null time or non-digits all land in the catch.
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        }
        catch (RuntimeException e)
        {
            return -1;
        }
    }

    /** The weather icon of weatherIconId (its night icon when !isDay and it has one); na when unknown. */
    public static int getWeatherIconResouceId(int weatherIconId, boolean isDay)
    {
        // Night icons exist only for ids 0 to 9; a higher id at night falls through to its day
        // icon.
        if (!isDay && weatherIconId >= 0 && weatherIconId < NIGHT_ICONS.length)
        {
            return NIGHT_ICONS[weatherIconId];
        }
        // DAY_ICONS covers ids 0 to 36; ids between two strengths reuse the stronger icon, e.g. 11
        // and 12 show w10.
        if (weatherIconId >= 0 && weatherIconId < DAY_ICONS.length)
        {
            return DAY_ICONS[weatherIconId];
        }
        return R.drawable.na;
    }

    /** The icon of alert code (type * 10 + level); 0 (none) for an unknown code. */
    public static int getWeatherAlertIcon(int code)
    {
        // Integer division splits the code; e.g. 23 is type 2 (暴雨) at level 3 (orange), giving
        // warning_rain_o.
        int type = code / 10;
        int level = code % 10;
        // A zero or negative code, a level of 0 or 5 to 9, or a type above 14 (such as code 151)
        // all give 0.
        if (type < 1 || type > ALERT_ICONS.length || level < 1 || level > 4)
        {
            return 0;
        }
        return ALERT_ICONS[type - 1][level - 1];
    }

    /** The text colour of alert code: its level's colour; white for an unknown level. */
    public static int getWeatherAlertTextColor(int code)
    {
        int level = code % 10;
        // In Java a negative code gives a negative remainder, e.g. -12 % 10 is -2, so it also
        // falls to white.
        return level >= 1 && level <= 4 ? ALERT_COLORS[level - 1] : Color.WHITE;
    }

    /**
     * Only day kinds are light; night kinds 30 to 34 never are, so texts over them stay light.
     */
    private static boolean isLightBackground(int bgKind)
    {
        for (int kind : LIGHT_KINDS)
        {
            if (kind == bgKind)
            {
                return true;
            }
        }
        return false;
    }

    /** Whether the "updating" text is drawn dark on background kind bgKind (getBgKind). */
    public static boolean isNeedSetBlackUpdatingText(int bgKind)
    {
        // All three checks share this light-background test, so changing LIGHT_KINDS changes the
        // updating text, the alert shadow and the forecast colour together.
        return isLightBackground(bgKind);
    }

    /** Whether the alert text gets a white shadow on background kind bgKind. */
    public static boolean isNeedsetWhilteShadow(int bgKind)
    {
        return isLightBackground(bgKind);
    }

    /** Whether the forecast columns are drawn black on background kind bgKind. */
    public static boolean isNeedSetForecastViewBlackColor(int bgKind)
    {
        return isLightBackground(bgKind);
    }

    public static void setTextShadow(TextView textView, int color)
    {
        // Radius and offsets come from CityWeatherInfoView, so every shadowed text matches; only
        // the colour varies.
        textView.setShadowLayer(CityWeatherInfoView.TEXTVIEW_SHADOW_RADIUS, CityWeatherInfoView.TEXTVIEW_SHADOW_DX,
                CityWeatherInfoView.TEXTVIEW_SHADOW_DY, color);
    }

    public static int getScreenWidth()
    {
        // Pixels in the current orientation, so width and height swap when the device turns.
        return Gl.Ct().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight()
    {
        return Gl.Ct().getResources().getDisplayMetrics().heightPixels;
    }

    /** The screen's width as it is held upright: the shorter side. */
    public static int getSimilarWidth()
    {
        // E.g. a 1280 x 720 landscape screen still gives 720.
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    /** Draws text with its horizontal centre at x, on the baseline y. */
    public static void drawTextInCenterByHorizontal(Canvas canvas, String text, Paint paint, int x, int y)
    {
        // measureText gives the width in pixels for the paint's size and typeface; subtracting
        // half of it centres the text on x, and y is the baseline, so descenders hang below it.
        canvas.drawText(text, x - paint.measureText(text) / 2, y, paint);
    }

    /** The background drawable of city's weather as it is now (day or night); bg_na without weather. */
    public static int getWeatherBgResourceId(CityWeatherInfo city)
    {
        // A city never set and never updated has no weather id worth reading.
        if (city.mShowType == CityWeatherInfo.ShowType.ST_NOSET && city.m_lastUpdateTime.length() == 0)
        {
            return R.drawable.bg_na;
        }
        // An id without a kind (-1) reaches the bg_na fallback after the loop.
        int kind = getBgKind(city.mWeatherMainInfo.mWeatherId, isDay(city));
        for (int i = 0; i < BG_KIND_IDS.length; i++)
        {
            if (BG_KIND_IDS[i] == kind)
            {
                return BG_RESOURCES[i];
            }
        }
        return R.drawable.bg_na;
    }

    /** The current city's weather background, for the screens drawn over it. */
    public static BitmapDrawable getBgBitmapDrawable()
    {
        Resources res = Gl.Ct().getResources();
        int id = getWeatherBgResourceId(WeatherData.getCityInfo(Gl.getCurrentCityIndex()));
        // Decodes the drawable into a new bitmap on every call, so each caller gets its own
        // BitmapDrawable.
        return new BitmapDrawable(res, BitmapFactory.decodeResource(res, id));
    }

    // ---- sharing ----

    /** Saves the picture as SHARE_PICTURE in the app's files, where the share screens upload it from. */
    public static boolean savePictureShot(Bitmap bitmap)
    {
        // A null bitmap, e.g. from a failed drawCityView, saves nothing and leaves any earlier
        // file in place.
        if (bitmap == null)
        {
            return false;
        }
        try
        {
            // MODE_PRIVATE replaces any earlier picture of the same name in the app's private
            // files directory.
            FileOutputStream out = Gl.Ct().openFileOutput(SHARE_PICTURE, Context.MODE_PRIVATE);
            // Encodes as JPEG at quality 85; compress returns false when it cannot encode.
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

    /**
     * savePictureShot writes this file with openFileOutput, and ShareMicroBlogUtil finds it with
     * getFileStreamPath; both resolve the name in the same private directory.
     */
    public static final String SHARE_PICTURE = "screen_shot_to_share.jpg";
}
