/*
 * Renders one widget size into a bitmap and wraps it in RemoteViews. getRemoteViews gets the skin
 * through loadSkin, which falls back to the built-in "ORG" skin, and passes it to drawWidget.
 * drawWidget walks the skin's picture list and then its text list in order, so later entries paint
 * over earlier ones. Pictures come from loadPicture, either from the app's drawables or from the
 * folder getSkinFolder picks, and are placed by drawAt or drawAtSkinPlace. Subclasses supply the
 * layout, buffer, positions and stored skin per size, and the hot areas are added last.
 */
package com.dradenix.mjweather.olympic.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.data.WeatherTrendInfo;
import com.dradenix.mjweather.olympic.util.Util;
import com.dradenix.mjweather.olympic.widget.skin.SkinDrawIconInfo;
import com.dradenix.mjweather.olympic.widget.skin.SkinDrawTextInfo;
import com.dradenix.mjweather.olympic.widget.skin.SkinInfo;
import com.dradenix.mjweather.olympic.widget.skin.SkinLoader;
import com.dradenix.mjweather.olympic.widget.skin.SkinUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Builds a widget's views: the current skin drawn into the builder's buffer with the time and
 * the current city's weather, then the builder's hot areas.
 * <p>
 * A skin picture whose useOrg flag is set (background, clock, weather icon) is the app's
 * drawable named FileName plus the digit, "am"/"pm" or weather icon number, placed where the
 * builder says; otherwise it is the file FileName(+that).png in the skin's folder, at the
 * picture's X and Y. The text whose TextKey is the builder's getWidgetTextORG() stands for the
 * city, description, date and temperatures at the builder's positions.
 */
public abstract class AbstractWidgetRemoteViews
{
    private static final String TAG = "AbstractWidgetRemoteViews";

    /**
     * Used for resources, the package name, the 24-hour setting and the private files folder.
     */
    protected Context mContext;
    /** "4x2", "5x1" or "5x2": the provider that gets the hot areas' broadcasts. */
    protected String mWidgetType;

    public AbstractWidgetRemoteViews(Context context, String widgetType)
    {
        mContext = context;
        mWidgetType = widgetType;
    }

    /**
     * The size asked for when the default "ORG" skin has to be loaded for this builder alone.
     */
    protected abstract SkinInfo.SkinType getSkinType();

    /**
     * Drawable stretched over the whole buffer when the skin's mUseOrgBackground is set.
     */
    protected abstract int getWidgetBkgID();

    protected abstract String getWidgetBkgFileName();

    /**
     * Layout for the RemoteViews; it must hold widgetCustomLayer and TextViewMessage, which
     * getRemoteViews fills.
     */
    protected abstract int getWidgetLayoutID();

    /**
     * Compared with each skin text's mUserSettingText; a match is replaced by the weather texts.
     */
    protected abstract String getWidgetTextORG();

    protected abstract String getWidgetTime();

    protected abstract String getWidgetBg();

    protected abstract String getWidgetTxt();

    /**
     * Shown in widgetCustomLayer instead of a drawing while no skin can be loaded.
     */
    protected abstract int getLoadingBg();

    /** An empty buffer to draw the widget into. */
    protected abstract Bitmap createDrawBuffer();

    /**
     * Positions used for clock, colon, AM/PM and weather pictures whose org flag is set.
     */
    protected abstract WidgetTextInfo getTimeAndWeatherIconInfo();

    protected abstract WidgetTextInfo getWidgetTextInfo();

    /**
     * The stored skin for this size; loadSkin fills it through setCurrentSkinInfo when it is null.
     */
    protected abstract SkinInfo getCurrentSkinInfo();

    protected abstract void setCurrentSkinInfo(SkinInfo value);

    /**
     * Called last by getRemoteViews with the finished views; what it returns is what the widgets
     * show.
     */
    protected abstract RemoteViews setHotAreaAction(Context context, RemoteViews remoteViews, boolean isNeedDisplayText,
            boolean hasExtro);

    /** The widget as it shows now; with no city yet, a message asks for one. */
    public RemoteViews getRemoteViews()
    {
        // The city is looked up on every call, so each redraw uses the index current at that
        // moment.
        CityWeatherInfo city = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
        RemoteViews views = new RemoteViews(mContext.getPackageName(), getWidgetLayoutID());
        SkinInfo skin = loadSkin();
        // null only when both the current skin and the default "ORG" skin failed to load.
        if (skin == null)
        {
            views.setImageViewResource(R.id.widgetCustomLayer, getLoadingBg());
        }
        else
        {
            views.setImageViewBitmap(R.id.widgetCustomLayer, drawWidget(skin, city));
        }
        // An empty string is set rather than leaving the view alone, so the message disappears
        // once a city is chosen.
        boolean noCity = city.mShowType == CityWeatherInfo.ShowType.ST_NOSET;
        views.setTextViewText(R.id.TextViewMessage, noCity ? mContext.getString(R.string.click_widget_to_select_city) : "");
        // noCity also goes to setHotAreaAction as isNeedDisplayText; hasExtro is always true from
        // here.
        return setHotAreaAction(mContext, views, noCity, true);
    }

    /** The current skin for this widget; the default skin's when the chosen one has none for it. */
    private SkinInfo loadSkin()
    {
        // SkinUtil.reloadSkin stores the 4x2, 5x1 and 5x2 skins in one go. Its result code is
        // ignored here, and the stored skin is simply checked again.
        if (getCurrentSkinInfo() == null)
        {
            SkinUtil.reloadSkin(mContext, Gl.getCurrentSkinDir());
        }
        // Still null after the reload fails, or when the skin has no block for this size or
        // screen: the "ORG" skin is loaded for getSkinType() alone. Errors are logged and leave it
        // null, which getRemoteViews turns into the loading image.
        if (getCurrentSkinInfo() == null)
        {
            try
            {
                SkinLoader loader = new SkinLoader();
                loader.loadSkinConfiguredFile(mContext, "ORG", Gl.getScreenTypeString());
                setCurrentSkinInfo(loader.getCurrentSkin(Gl.getScreenResolution(), getSkinType()));
            }
            catch (Exception e)
            {
                MojiLog.e(TAG, "default skin", e);
            }
        }
        return getCurrentSkinInfo();
    }

    /** Draws the skin's pictures, then its texts, into the buffer. */
    protected Bitmap drawWidget(SkinInfo skin, CityWeatherInfo city)
    {
        // A new buffer on every call; nothing from an earlier drawing is reused.
        Bitmap buffer = createDrawBuffer();
        Canvas canvas = new Canvas(buffer);
        WidgetTextInfo pos = getTimeAndWeatherIconInfo();
        Calendar now = Calendar.getInstance();
        boolean is24 = DateFormat.is24HourFormat(mContext);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // 12-hour mode maps 0 and 12 to 12, and 13–23 to 1–11: 0 -> 12, 13 -> 1, 21 -> 9.
        if (!is24)
        {
            hour = (hour % 12 == 0) ? 12 : hour % 12;
        }
        int minute = now.get(Calendar.MINUTE);
        // Weather counts as present for ST_OK, or while updating if an earlier update left data
        // (non-empty m_lastUpdateTime). Without it the weather and forecast icons and the weather
        // texts are skipped, but the clock still draws.
        boolean hasWeather = city.mShowType == CityWeatherInfo.ShowType.ST_OK
                || (city.mShowType == CityWeatherInfo.ShowType.ST_UPDATING && city.m_lastUpdateTime.length() > 0);

        // 1: the desktop settings chose no background (array_widget_bg)
        boolean noBackground = Gl.getWidgetUseBackground() == 1;
        // Pictures are drawn in list order, so the skin's later entries cover earlier ones; the
        // texts come after all pictures and sit on top.
        for (SkinDrawIconInfo icon : skin.mNeedDrawIconList)
        {
            // The clock pieces share mUseOrgNumberIcon; the current weather icon replaces it with
            // mUseOrgWeatherIcon.
            boolean org = skin.mUseOrgNumberIcon;
            switch (icon.mContentType)
            {
                case CT_BACKGROUND:
                    // With noBackground set, both the background and its mask are left out.
                    if (noBackground)
                    {
                        break;
                    }
                    // The app's background fills the full buffer and ignores the skin's X, Y and
                    // size.
                    if (skin.mUseOrgBackground)
                    {
                        Drawable bkg = mContext.getResources().getDrawable(getWidgetBkgID());
                        bkg.setBounds(0, 0, buffer.getWidth(), buffer.getHeight());
                        bkg.draw(canvas);
                    }
                    else
                    {
                        drawPicture(canvas, skin, icon, false, "", null);
                    }
                    break;
                case CT_BACKGROUND_MASK:
                    if (noBackground)
                    {
                        break;
                    }
                    Paint mask = null;
                    // SRC_IN paints the colour wherever the mask picture is opaque, so the
                    // picture's shape is kept. Example: alpha 128 and colour 0x336699 give
                    // 0x80336699.
                    if (skin.m_UseColorMask)
                    {
                        mask = new Paint();
                        mask.setColorFilter(new PorterDuffColorFilter((skin.m_DefaultMaskAlpha << 24)
                                | (skin.m_DefaultMaskColor & 0xffffff), PorterDuff.Mode.SRC_IN));
                    }
                    // The mask follows mUseOrgBackground: with it set, the picture FileName comes
                    // from the app's drawables, but it is still placed at the skin's place.
                    drawPicture(canvas, skin, icon, skin.mUseOrgBackground, "", mask);
                    break;
                case CT_TIME_HOUR_TENS:
                    // Each digit is its own picture, FileName plus the digit: for 9:05 the hour
                    // tens loads FileName0 and the units load FileName9. With org off, drawAt
                    // ignores the positions passed and uses the skin's place.
                    drawAt(canvas, loadPicture(skin, icon, org, "" + hour / 10), icon, org, pos.hourLeftX, pos.timeY,
                            pos.timeScaleX, pos.timeScaleY);
                    break;
                case CT_TIME_HOUR_UNITS:
                    // The units X is the builder's, or unitsX places it just after the tens
                    // picture.
                    drawAt(canvas, loadPicture(skin, icon, org, "" + hour % 10), icon, org,
                            unitsX(skin, icon, pos.hourLeftX, pos.hourRightX, hour / 10), pos.timeY, pos.timeScaleX,
                            pos.timeScaleY);
                    break;
                case CT_TIME_MINUTE_TENS:
                    drawAt(canvas, loadPicture(skin, icon, org, "" + minute / 10), icon, org, pos.minuteLeftX, pos.timeY,
                            pos.timeScaleX, pos.timeScaleY);
                    break;
                case CT_TIME_MINUTE_UNITS:
                    drawAt(canvas, loadPicture(skin, icon, org, "" + minute % 10), icon, org,
                            unitsX(skin, icon, pos.minuteLeftX, pos.minuteRightX, minute / 10), pos.timeY,
                            pos.timeScaleX, pos.timeScaleY);
                    break;
                case CT_TIME_COLON:
                // Both colon kinds draw the same picture, FileName with no suffix.
                case CT_TIME_COLON_AUTO:
                    drawAt(canvas, loadPicture(skin, icon, org, ""), icon, org, pos.colonFlagX, pos.colonFlagY,
                            pos.colonFlagScale, pos.colonFlagScale);
                    break;
                case CT_TIME_AMPM:
                    // In 24-hour mode no AM/PM picture is drawn at all.
                    if (!is24)
                    {
                        String amPm = now.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm";
                        drawAt(canvas, loadPicture(skin, icon, org, amPm), icon, org, pos.amPmX, pos.amPmY, pos.amPmScale,
                                pos.amPmScale);
                    }
                    break;
                case CT_WEATHER_ICON_CURRENT:
                    if (hasWeather)
                    {
                        org = skin.mUseOrgWeatherIcon;
                        // The picture is FileName plus the current weather id, for example
                        // FileName7 for id 7.
                        drawAt(canvas, loadPicture(skin, icon, org, "" + city.mWeatherMainInfo.mWeatherId), icon, org,
                                pos.weatherIconX, pos.weatherIconY, pos.weatherScale, pos.weatherScale);
                    }
                    break;
                case CT_CUSTOM:
                    // Custom pictures always come from the skin folder and go at the skin's place.
                    drawPicture(canvas, skin, icon, false, "", null);
                    break;
                default:
                    // The remaining types are the forecast icons; forecastWeatherId picks the
                    // trend day and the half of the day, and -1 means nothing is drawn.
                    int weatherId = hasWeather ? forecastWeatherId(icon.mContentType, city) : -1;
                    if (weatherId >= 0)
                    {
                        drawPicture(canvas, skin, icon, skin.mUseOrgWeatherIcon, "" + weatherId, null);
                    }
                    break;
            }
        }

        for (SkinDrawTextInfo text : skin.mNeedDrawTextList)
        {
            // A fresh Paint for each text, so drawWeatherTexts can change its alignment without
            // affecting the next text.
            Paint paint = textPaint(text);
            // A text whose setting equals getWidgetTextORG() is only a placeholder. Its paint
            // (colour, font, shadow) is used, but positions and sizes come from
            // getWidgetTextInfo(). Without weather, nothing is drawn for it.
            if (getWidgetTextORG().equals(text.mUserSettingText))
            {
                if (hasWeather)
                {
                    drawWeatherTexts(canvas, paint, city, now);
                }
            }
            else if (text.mContentType == SkinInfo.TextContentType.CT_TIME)
            {
                try
                {
                    // For CT_TIME the setting is a SimpleDateFormat pattern; "HH:mm" gives
                    // "21:05". A bad pattern is logged and only that text is skipped.
                    drawText(canvas, paint, new SimpleDateFormat(text.mUserSettingText).format(now.getTime()), text.mX,
                            text.mY, text.mSize);
                }
                catch (IllegalArgumentException e)
                {
                    MojiLog.e(TAG, "time format " + text.mUserSettingText, e);
                }
            }
            else
            {
                // Other texts are drawn literally, at the skin's X, Y and size.
                drawText(canvas, paint, text.mUserSettingText, text.mX, text.mY, text.mSize);
            }
        }
        return buffer;
    }

    /**
     * The city and description (left column, in the skin text's alignment), the date, the lunar
     * date and the temperatures (right column) where the builder puts them.
     */
    private void drawWeatherTexts(Canvas canvas, Paint paint, CityWeatherInfo city, Calendar now)
    {
        // A size of 0 in these positions hides that text, because drawText skips it.
        WidgetTextInfo pos = getWidgetTextInfo();
        int low = city.mWeatherMainInfo.mLowTemperature;
        int high = city.mWeatherMainInfo.mHighTemperature;
        // The city and the description keep the alignment of the skin text's paint.
        drawText(canvas, paint, city.mCityName, pos.cityNameX, pos.cityNameY, pos.cityNameSize);
        drawText(canvas, paint, city.mWeatherMainInfo.mWeatherDescription, pos.cityDescX, pos.cityDescY, pos.cityDescSize);
        // the right column ends at the builder's X
        paint.setTextAlign(Paint.Align.RIGHT);
        // Month and day, then the week name that Util.GetZhouWeekName gives for Calendar's day of
        // week.
        drawText(canvas, paint, new SimpleDateFormat("M月d日").format(now.getTime()) + " "
                + Util.GetZhouWeekName(now.get(Calendar.DAY_OF_WEEK)), pos.cityDateX, pos.cityDateY, pos.cityDateSize);
        // The lunar date is drawn as stored; drawText skips it when it is null or empty.
        drawText(canvas, paint, city.mWeatherMainInfo.mLunarUpdateDate, pos.cityNLX, pos.cityNLY, pos.cityNLSize);
        // 100: no high temperature, the low one alone
        drawText(canvas, paint, (high == 100 ? "" + low : low + "~" + high) + "℃", pos.cityTemprX, pos.cityTemprY,
                pos.cityTemprSize);
    }

    /**
     * Skips a size of zero or less and a null or empty string, so callers can pass missing values
     * directly. The size is set on the caller's paint and stays on it.
     */
    private static void drawText(Canvas canvas, Paint paint, String text, float x, float y, float size)
    {
        if (size > 0 && text != null && text.length() > 0)
        {
            paint.setTextSize(size);
            canvas.drawText(text, x, y, paint);
        }
    }

    private static Paint textPaint(SkinDrawTextInfo text)
    {
        // Colour and shadow colour are made opaque when they lack alpha, the alignment comes from
        // the skin text, a typeface is created only for a non-empty font name, and a shadow is
        // added only with mUseShadow.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(opaque(text.mColor));
        paint.setTextAlign(text.mAlign);
        if (text.mFontName != null && text.mFontName.length() > 0)
        {
            paint.setTypeface(Typeface.create(text.mFontName, Typeface.NORMAL));
        }
        if (text.mUseShadow)
        {
            paint.setShadowLayer(text.mShadowBlurSize, text.mShadowOffsetX, text.mShadowOffsetY, opaque(text.mShadowColor));
        }
        return paint;
    }

    /** The skin XML writes colours as RRGGBB; without an alpha they are opaque. */
    private static int opaque(int color)
    {
        // 0x336699 becomes 0xFF336699, while 0x80336699 keeps its alpha; any colour whose alpha
        // byte is 0 is treated as RRGGBB.
        return (color & 0xff000000) == 0 ? color | 0xff000000 : color;
    }

    /** The weather of a forecast picture: day 1 is today; -1 when the trend has no such day. */
    private static int forecastWeatherId(SkinInfo.BitmapContentType type, CityWeatherInfo city)
    {
        // Works on the enum constant's name, so renaming a BitmapContentType changes what is
        // drawn.
        String name = type.name();
        // Night pictures are the _NIGHT_n types and FORECAST_12_24; FORECAST_00_12 and the _DAY_n
        // types are day pictures.
        boolean night = name.contains("NIGHT") || name.endsWith("12_24");
        // The last character gives the trend index: NIGHT_3 gives '3' - '1' = 2, the third entry.
        // 00_12 and 12_24 use entry 0, today.
        int day = name.contains("_DAY_") || name.contains("_NIGHT_") ? name.charAt(name.length() - 1) - '1' : 0;
        // An index past the list's end, or an entry marked mIsEmpty, gives -1, so no picture is
        // drawn.
        if (day >= city.mWeatherTrendInfoList.size() || city.mWeatherTrendInfoList.get(day).mIsEmpty)
        {
            return -1;
        }
        WeatherTrendInfo trend = city.mWeatherTrendInfoList.get(day);
        // Night uses the entry's mLowWeatherID, day its mHighWeatherID.
        return night ? trend.mLowWeatherID : trend.mHighWeatherID;
    }

    /** The builder's units digit position, or right after the tens digit when it gives none. */
    private float unitsX(SkinInfo skin, SkinDrawIconInfo icon, float tensX, float unitsX, int tens)
    {
        // A non-zero builder position wins. With org off the value does not matter, since drawAt
        // then uses the skin's place.
        if (unitsX != 0 || !skin.mUseOrgNumberIcon)
        {
            return unitsX;
        }
        // Example: hourLeftX 10 and a tens digit 1 whose picture is 24 pixels wide put the units
        // at 34. A missing picture puts them at the tens position. Both are in coordinates before
        // the canvas scale.
        Bitmap tensPicture = loadPicture(skin, icon, true, "" + tens);
        return tensX + (tensPicture == null ? 0 : tensPicture.getWidth());
    }

    /** A picture at the builder's position (scaled) when org, else at the skin's own place. */
    private static void drawAt(Canvas canvas, Bitmap picture, SkinDrawIconInfo icon, boolean org, float x, float y,
            float scaleX, float scaleY)
    {
        if (picture == null)
        {
            return;
        }
        if (org)
        {
            // The scale multiplies both the picture and x, y: x 34 at scale 1.5 lands at 51.
            // save/restore keeps the scale off later drawings.
            canvas.save();
            canvas.scale(scaleX, scaleY);
            canvas.drawBitmap(picture, x, y, null);
            canvas.restore();
        }
        else
        {
            drawAtSkinPlace(canvas, picture, icon, null);
        }
    }

    private void drawPicture(Canvas canvas, SkinInfo skin, SkinDrawIconInfo icon, boolean org, String suffix, Paint paint)
    {
        Bitmap picture = loadPicture(skin, icon, org, suffix);
        if (picture != null)
        {
            drawAtSkinPlace(canvas, picture, icon, paint);
        }
    }

    private static void drawAtSkinPlace(Canvas canvas, Bitmap picture, SkinDrawIconInfo icon, Paint paint)
    {
        // mNeedScale stretches the whole picture into mWidth by mHeight at mX, mY; otherwise it is
        // drawn at its natural size.
        if (icon.mNeedScale)
        {
            canvas.drawBitmap(picture, null, new RectF(icon.mX, icon.mY, icon.mX + icon.mWidth, icon.mY + icon.mHeight), paint);
        }
        else
        {
            canvas.drawBitmap(picture, icon.mX, icon.mY, paint);
        }
    }

    /** The app's drawable (org) or the skin folder's picture named FileName + suffix; null when missing. */
    private Bitmap loadPicture(SkinInfo skin, SkinDrawIconInfo icon, boolean org, String suffix)
    {
        // The suffix is a digit, "am"/"pm", a weather id or empty; the same name is used for both
        // sources.
        String name = icon.mCustomBitmapName + suffix;
        if (org)
        {
            // getIdentifier gives 0 when no such drawable exists, which gives null. Nothing is
            // cached, so every call decodes again.
            int id = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
            return id == 0 ? null : BitmapFactory.decodeResource(mContext.getResources(), id);
        }
        try
        {
            // Any IOException, a missing file included, gives null, and the stream is closed even
            // when decoding throws. decodeStream can itself return null for data it cannot read.
            InputStream in = new FileInputStream(getSkinFolder() + name + ".png");
            try
            {
                return BitmapFactory.decodeStream(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /** Where the current skin's pictures are, as SkinLoader finds its setting.xml. */
    private String getSkinFolder()
    {
        String dir = Gl.getCurrentSkinDir();
        // The checks run in order. "ORGF" names use the private skin folder. The private copy made
        // by reloadSkin is used only while Gl.getIsLoadSkinToMemory() is true and the copy exists.
        // Everything else reads from the SD card folder.
        if (dir.startsWith("ORGF"))
        {
            return SkinUtil.getInternalSkinDir(mContext) + dir + "/";
        }
        if (Gl.getIsLoadSkinToMemory() && new File(mContext.getFilesDir() + "/" + dir).exists())
        {
            return mContext.getFilesDir() + "/" + dir + "/";
        }
        return SkinUtil.getMojiDir() + dir + "/";
    }
}
