/*
 * Supplies the 5x2 home-screen widget's fixed settings (skin type, layout, background resources,
 * string keys) and its per-screen pixel positions, all chosen by constant returns or by the value
 * of Gl.getScreenTypeIntValue(). createDrawBuffer keeps one bitmap in a static field shared by
 * every instance: it is built on the first call and only cleared on later calls. The current 5x2
 * skin is read and written through Gl, so every instance sees the same skin. setHotAreaAction
 * wires five clickable areas to broadcasts aimed at the widget class. When the current city has no
 * setting, it points all five at a settings activity instead.
 */
package com.dradenix.mjweather.olympic.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.widget.skin.SkinInfo;
import com.dradenix.mjweather.olympic.widget.skin.SkinUtil;

/*
 * 5x2 widget 类
 */

class WidgetRemoteViews5x2 extends AbstractWidgetRemoteViews {
    /**
     * Log tag, used by the constructor's debug trace.
     */
    private static final String TAG = "WidgetRemoteViews5x2";

    /**
     * One bitmap shared by all 5x2 instances because the field is static. Its size is fixed by the
     * screen type, skin type and engine version at the moment createDrawBuffer first runs; later
     * calls only erase it.
     */
    static private Bitmap mWidgetDrawBuffer = null;

    @Override
    protected SkinInfo.SkinType getSkinType() {
        // Passed to SkinUtil.createDrawBuffer below, so the buffer is sized for the 5x2 skin type.
        return SkinInfo.SkinType.ST_5x2;
    }

    public WidgetRemoteViews5x2(Context context, String widgetType) {
        super(context, widgetType);
        MojiLog.d(TAG, "WidgetRemoteViews5x2()");
    }

    @Override
    protected int getWidgetBkgID() {
        // Background as a drawable resource id; getWidgetBkgFileName gives the same background as
        // a file name.
        return R.drawable.widget_4x2_bkg;
    }

    @Override
    protected String getWidgetBkgFileName() {
        return "widget_5x2_bkg.png";
    }

    @Override
    protected int getWidgetLayoutID() {
        // Layout inflated for the RemoteViews; it must contain the five hot-area ids used in
        // setHotAreaAction.
        return R.layout.widget_5x2;
    }

    @Override
    protected String getWidgetTextORG() {
        return "textORG52";
    }

    @Override
    protected String getWidgetTime() {
        return "n52";
    }

    @Override
    protected String getWidgetBg() {
        return "bg5x2";
    }

    @Override
    protected String getWidgetTxt() {
        return "txt5x2";
    }

    @Override
    protected int getLoadingBg() {
        return R.drawable.loading_bg2;
    }

    @Override
    protected Bitmap createDrawBuffer() {
        // Lazy creation: only the first call allocates, so every instance gets the same Bitmap
        // object back.
        if (mWidgetDrawBuffer == null) {
            // Fallback engine version used when no 5x2 skin is current. Otherwise the skin's
            // m_skinEnginVer is passed instead.
            float skinEnginVer = 3.0f;
            // getCurrentSkinInfo reads Gl.getCurrentSkin5x2(), so with no 5x2 skin set the 3.0f
            // fallback is used.
            if (getCurrentSkinInfo() != null) {
                skinEnginVer = getCurrentSkinInfo().m_skinEnginVer;
            }
            mWidgetDrawBuffer = SkinUtil.createDrawBuffer(Gl.getScreenTypeIntValue(), getSkinType(), skinEnginVer);
        } else {
            // Color.argb(0, 0, 0, 0) is fully transparent, so every pixel is reset and the
            // previous frame's drawing cannot show through the new one.
            mWidgetDrawBuffer.eraseColor(Color.argb(0, 0, 0, 0));
        }
        return mWidgetDrawBuffer;
    }

    @Override
    protected WidgetTextInfo getTimeAndWeatherIconInfo() {
        // A fresh object on each call; for a screen type not matched below (for example 4 or 6) it
        // is returned with the values a new WidgetTextInfo starts with.
        WidgetTextInfo info = new WidgetTextInfo();
        // The screen type is re-read for each test rather than stored once; each branch sets a
        // full set of positions for one screen density class.
        if (Gl.getScreenTypeIntValue() == 0) {
            info.timeY = 0;
            // Hours start at x 160 and minutes at x 490, with the colon flag between them at x
            // 325; the other branches keep the same order: hour x, then colon x, then minute x.
            info.hourLeftX = 160;
            info.minuteLeftX = 490;
            info.weatherIconX = 148;
            info.weatherIconY = 100;
            info.amPmX = 84;
            info.amPmY = 120;

            // Time digits are drawn at a quarter of their size in each direction here, while the
            // weather icon and AM/PM mark are drawn at half size.
            info.timeScaleX = 0.25f;
            info.timeScaleY = 0.25f;
            info.weatherScale = 0.5f;
            info.amPmScale = 0.5f;
            info.colonFlagX = 325;
            info.colonFlagY = 83;
            info.colonFlagScale = 0.35f;
        } else if (Gl.getScreenTypeIntValue() == 1) {
            info.timeY = 10;
            info.hourLeftX = 138;
            info.minuteLeftX = 471;
            info.weatherIconX = 175;
            info.weatherIconY = 150;
            info.amPmX = 90;
            info.amPmY = 152;
            info.timeScaleX = 0.352f;
            info.timeScaleY = 0.365f;
            info.weatherScale = 0.6f;
            info.amPmScale = 0.6f;
            info.colonFlagX = 300;
            info.colonFlagY = 95;
            info.colonFlagScale = 0.5f;
        } else if (Gl.getScreenTypeIntValue() == 2) {
            // Types 2 and 3 set no weatherScale or amPmScale, so those two keep the values a new
            // WidgetTextInfo holds.
            info.timeY = 15;
            info.hourLeftX = 95;
            info.minuteLeftX = 445;
            info.weatherIconX = 150;
            info.weatherIconY = 135;
            info.timeScaleX = 0.57f;
            info.timeScaleY = 0.6f;
            info.amPmX = 60;
            info.amPmY = 152;
            info.colonFlagX = 250;
            info.colonFlagY = 85;
            info.colonFlagScale = 0.9f;
        } else if (Gl.getScreenTypeIntValue() == 3) {
            info.timeY = 25;
            info.hourLeftX = 95;
            info.minuteLeftX = 445;
            info.weatherIconX = 150;
            info.weatherIconY = 160;
            info.timeScaleX = 0.57f;
            info.timeScaleY = 0.61f;
            info.amPmX = 15;
            info.amPmY = 165;
            info.colonFlagX = 250;
            info.colonFlagY = 95;
            info.colonFlagScale = 0.9f;
        } else if (Gl.getScreenTypeIntValue() == 5) {
            info.timeY = 20;
            info.hourLeftX = 120;
            info.minuteLeftX = 460;
            info.weatherIconX = 145;
            info.weatherIconY = 145;
            info.amPmX = 100;
            info.amPmY = 215;
            info.timeScaleX = 0.27f;
            info.timeScaleY = 0.27f;
            info.weatherScale = 0.5f;
            info.amPmScale = 0.4f;
            info.colonFlagX = 330;
            info.colonFlagY = 135;
            info.colonFlagScale = 0.35f;
        } else if (Gl.getScreenTypeIntValue() == 7) {
            // Types 7 to 12 set no colonFlagScale, so it keeps the value of a new WidgetTextInfo.
            info.timeY = 0;
            info.hourLeftX = 115;
            info.minuteLeftX = 438;
            info.weatherIconX = 230;
            info.weatherIconY = 170;
            info.amPmX = 70;
            info.amPmY = 140;
            info.timeScaleX = 0.75f;
            info.timeScaleY = 0.75f;
            info.weatherScale = 1.0f;
            info.amPmScale = 1.3f;
            info.colonFlagX = 300;
            info.colonFlagY = 70;
        } else if (Gl.getScreenTypeIntValue() == 8) {
            info.timeY = 10;
            info.hourLeftX = 120;
            info.minuteLeftX = 460;
            info.weatherIconX = 155;
            info.weatherIconY = 130;
            info.amPmX = 70;
            info.amPmY = 150;
            info.timeScaleX = 0.62f;
            info.timeScaleY = 0.63f;
            info.weatherScale = 1.1f;
            info.amPmScale = 1.1f;
            info.colonFlagX = 250;
            info.colonFlagY = 75;
        } else if (Gl.getScreenTypeIntValue() == 9) {
            info.timeY = 15;
            info.hourLeftX = 110;
            // Unlike the other types, the minute x (325) is left of the colon flag x (300) plus a
            // wide gap; with timeScaleX at 1.3 the gap between hour x 110 and minute x 325 is 215
            // px.
            info.minuteLeftX = 325;
            info.weatherIconX = 210;
            info.weatherIconY = 130;
            info.amPmX = 130;
            info.amPmY = 160;
            info.timeScaleX = 1.3f;
            info.timeScaleY = 1.2f;
            info.weatherScale = 1.3f;
            info.amPmScale = 1.3f;
            info.colonFlagX = 300;
            info.colonFlagY = 70;
        } else if (Gl.getScreenTypeIntValue() == 10) {
            info.timeY = 0;
            info.hourLeftX = 120;
            info.minuteLeftX = 470;
            info.weatherIconX = 150;
            info.weatherIconY = 100;
            info.amPmX = 65;
            info.amPmY = 133;
            info.timeScaleX = 0.81f;
            info.timeScaleY = 0.84f;
            info.weatherScale = 1.5f;
            info.amPmScale = 1.5f;
            info.colonFlagX = 300;
            info.colonFlagY = 70;
        } else if (Gl.getScreenTypeIntValue() == 11) {
            // Type 11 uses exactly the same values as type 10.
            info.timeY = 0;
            info.hourLeftX = 120;
            info.minuteLeftX = 470;
            info.weatherIconX = 150;
            info.weatherIconY = 100;
            info.amPmX = 65;
            info.amPmY = 133;
            info.timeScaleX = 0.81f;
            info.timeScaleY = 0.84f;
            info.weatherScale = 1.5f;
            info.amPmScale = 1.5f;
            info.colonFlagX = 300;
            info.colonFlagY = 70;
        } else if (Gl.getScreenTypeIntValue() == 12) {
            info.timeY = 0;
            info.hourLeftX = 140;
            info.minuteLeftX = 505;
            info.weatherIconX = 210;
            info.weatherIconY = 160;
            info.amPmX = 45;
            info.amPmY = 175;
            info.timeScaleX = 0.63f;
            info.timeScaleY = 0.66f;
            info.weatherScale = 1.0f;
            info.amPmScale = 1.0f;
            info.colonFlagX = 300;
            info.colonFlagY = 70;
        }
        return info;
    }

    @Override
    protected WidgetTextInfo getWidgetTextInfo() {
        // Same screen-type dispatch as getTimeAndWeatherIconInfo, but for five text items, each
        // with x, y and size: city name, city description, date, the NL line and temperature.
        // Unmatched types again return a new WidgetTextInfo as is.
        WidgetTextInfo info = new WidgetTextInfo();
        if (Gl.getScreenTypeIntValue() == 0) {
            // City name and description share a left column; date, NL and temperature share a
            // right column stacked downwards. For type 0: name at (23, 90) size 16, description at
            // (23, 111), then the right column at x 220 with y 85, 100, 113.
            info.cityNameX = 23;
            info.cityNameY = 90;
            info.cityNameSize = 16;

            info.cityDescX = 23;
            info.cityDescY = 111;
            info.cityDescSize = 13;

            info.cityDateX = 220;
            info.cityDateY = 85;
            info.cityDateSize = 11;

            info.cityNLX = 220;
            info.cityNLY = 100;
            info.cityNLSize = 11;

            info.cityTemprX = 220;
            info.cityTemprY = 113;
            info.cityTemprSize = 10;
        } else if (Gl.getScreenTypeIntValue() == 1) {
            // Type 1 example: the name at y 141 with size 24 leaves 26 px before the description
            // at y 167; the right column steps 17 then 18 px (134, 151, 169).
            info.cityNameX = 25;
            info.cityNameY = 141;
            info.cityNameSize = 24;

            info.cityDescX = 25;
            info.cityDescY = 167;
            info.cityDescSize = 19;

            info.cityDateX = 295;
            info.cityDateY = 134;
            info.cityDateSize = 16;

            info.cityNLX = 295;
            info.cityNLY = 151;
            info.cityNLSize = 16;

            info.cityTemprX = 295;
            info.cityTemprY = 169;
            info.cityTemprSize = 16;
        } else if (Gl.getScreenTypeIntValue() == 2) {
            info.cityNameX = 32;
            info.cityNameY = 225;
            info.cityNameSize = 28;

            info.cityDescX = 32;
            info.cityDescY = 270;
            info.cityDescSize = 26;

            info.cityDateX = 450;
            info.cityDateY = 220;
            info.cityDateSize = 23;

            info.cityNLX = 450;
            info.cityNLY = 248;
            info.cityNLSize = 23;

            info.cityTemprX = 450;
            info.cityTemprY = 276;
            info.cityTemprSize = 23;
        } else if (Gl.getScreenTypeIntValue() == 3) {
            info.cityNameX = 35;
            info.cityNameY = 245;
            info.cityNameSize = 33;

            info.cityDescX = 35;
            info.cityDescY = 280;
            info.cityDescSize = 26;

            info.cityDateX = 443;
            info.cityDateY = 234;
            info.cityDateSize = 23;

            info.cityNLX = 443;
            info.cityNLY = 261;
            info.cityNLSize = 23;

            info.cityTemprX = 443;
            info.cityTemprY = 286;
            info.cityTemprSize = 23;
        } else if (Gl.getScreenTypeIntValue() == 5) {
            // In type 5 the description starts left of the name (11 vs 20), and the right column
            // steps its x by 5 for each row (220, 225, 230) instead of sharing one x.
            info.cityNameX = 20;
            info.cityNameY = 120;
            info.cityNameSize = 17;

            info.cityDescX = 11;
            info.cityDescY = 140;
            info.cityDescSize = 13;

            info.cityDateX = 220;
            info.cityDateY = 116;
            info.cityDateSize = 11;

            info.cityNLX = 225;
            info.cityNLY = 129;
            info.cityNLSize = 11;

            info.cityTemprX = 230;
            info.cityTemprY = 142;
            info.cityTemprSize = 11;
        } else if (Gl.getScreenTypeIntValue() == 7) {
            info.cityNameX = 55;
            info.cityNameY = 273;
            info.cityNameSize = 38;

            info.cityDescX = 55;
            info.cityDescY = 318;
            info.cityDescSize = 30;

            info.cityDateX = 585;
            info.cityDateY = 253;
            info.cityDateSize = 28;

            info.cityNLX = 585;
            info.cityNLY = 285;
            info.cityNLSize = 28;

            info.cityTemprX = 585;
            info.cityTemprY = 320;
            info.cityTemprSize = 28;
        } else if (Gl.getScreenTypeIntValue() == 8) {
            info.cityNameX = 43;
            info.cityNameY = 250;
            info.cityNameSize = 30;

            info.cityDescX = 43;
            info.cityDescY = 290;
            info.cityDescSize = 24;

            info.cityDateX = 500;
            info.cityDateY = 230;
            info.cityDateSize = 23;

            info.cityNLX = 500;
            info.cityNLY = 260;
            info.cityNLSize = 23;

            info.cityTemprX = 500;
            info.cityTemprY = 290;
            info.cityTemprSize = 23;
        } else if (Gl.getScreenTypeIntValue() == 9) {
            info.cityNameX = 100;
            info.cityNameY = 305;
            info.cityNameSize = 40;

            info.cityDescX = 100;
            info.cityDescY = 355;
            info.cityDescSize = 30;

            info.cityDateX = 700;
            info.cityDateY = 290;
            info.cityDateSize = 25;

            info.cityNLX = 700;
            info.cityNLY = 325;
            info.cityNLSize = 25;

            info.cityTemprX = 700;
            info.cityTemprY = 360;
            info.cityTemprSize = 25;
        } else if (Gl.getScreenTypeIntValue() == 10) {
            // Type 11 repeats these type 10 values unchanged.
            info.cityNameX = 55;
            info.cityNameY = 300;
            info.cityNameSize = 46;

            info.cityDescX = 55;
            info.cityDescY = 355;
            info.cityDescSize = 42;

            info.cityDateX = 665;
            info.cityDateY = 290;
            info.cityDateSize = 35;

            info.cityNLX = 665;
            info.cityNLY = 333;
            info.cityNLSize = 35;

            info.cityTemprX = 665;
            info.cityTemprY = 375;
            info.cityTemprSize = 35;
        } else if (Gl.getScreenTypeIntValue() == 11) {
            info.cityNameX = 55;
            info.cityNameY = 300;
            info.cityNameSize = 46;

            info.cityDescX = 55;
            info.cityDescY = 355;
            info.cityDescSize = 42;

            info.cityDateX = 665;
            info.cityDateY = 290;
            info.cityDateSize = 35;

            info.cityNLX = 665;
            info.cityNLY = 333;
            info.cityNLSize = 35;

            info.cityTemprX = 665;
            info.cityTemprY = 375;
            info.cityTemprSize = 35;
        } else if (Gl.getScreenTypeIntValue() == 12) {
            info.cityNameX = 50;
            info.cityNameY = 240;
            info.cityNameSize = 32;

            info.cityDescX = 50;
            info.cityDescY = 285;
            info.cityDescSize = 28;

            info.cityDateX = 545;
            info.cityDateY = 225;
            info.cityDateSize = 24;

            info.cityNLX = 545;
            info.cityNLY = 258;
            info.cityNLSize = 24;

            info.cityTemprX = 545;
            info.cityTemprY = 290;
            info.cityTemprSize = 24;
        }
        return info;
    }

    @Override
    protected SkinInfo getCurrentSkinInfo() {
        // The skin lives in Gl, not in this object, so a value set by one instance is what every
        // other 5x2 instance reads.
        return Gl.getCurrentSkin5x2();
    }

    @Override
    protected void setCurrentSkinInfo(SkinInfo value) {
        // Writes the shared Gl slot read by getCurrentSkinInfo and createDrawBuffer.
        Gl.setCurrentSkin5x2(value);
    }

    @Override
    protected RemoteViews setHotAreaAction(Context context, RemoteViews widgetViews, boolean bIsNeedDisplayText, boolean bNeedExtro) {

        // 设hot area 的intent
        Class widgetClass = WidgetManager.getWidgetClassByType(mWidgetType);
        Intent inte1 = new Intent(context, widgetClass);
        inte1.setAction("com.dradenix.mjweather.olympic.widget.LEFT_BITMAP_BUTTON");
        // All five PendingIntents use request code 0 and flags 0. They stay distinct only because
        // their actions differ, since PendingIntent matching compares action and component. With
        // flags 0, an already existing matching PendingIntent is reused.
        PendingIntent PI_1 = PendingIntent.getBroadcast(context, 0, inte1, 0);
        // The view ids must exist in R.layout.widget_5x2; setOnClickPendingIntent stores the
        // action in the RemoteViews, which takes effect when they are applied.
        widgetViews.setOnClickPendingIntent(R.id.TimeLeftHotArea, PI_1);

        Intent inte2 = new Intent(context, widgetClass);
        inte2.setAction("com.dradenix.mjweather.olympic.widget.RIGHT_BITMAP_BUTTON");
        PendingIntent PI_2 = PendingIntent.getBroadcast(context, 0, inte2, 0);
        widgetViews.setOnClickPendingIntent(R.id.TimeRightHotArea, PI_2);

        Intent inte3 = new Intent(context, widgetClass);
        inte3.setAction("com.dradenix.mjweather.olympic.widget.LEFT_BOTTOM_BITMAP_BUTTON");
        PendingIntent PI_3 = PendingIntent.getBroadcast(context, 0, inte3, 0);
        // The bottom row has three areas: left text, middle weather icon (WEATHER_ICON below) and
        // right text. The top row has two areas around the time.
        widgetViews.setOnClickPendingIntent(R.id.TextInfoLeftHotArea, PI_3);

        Intent inte4 = new Intent(context, widgetClass);
        inte4.setAction("com.dradenix.mjweather.olympic.widget.MIDDLE_BOTTOM_BITMAP_BUTTON");
        PendingIntent PI_4 = PendingIntent.getBroadcast(context, 0, inte4, 0);
        widgetViews.setOnClickPendingIntent(R.id.WeatherIconHotArea, PI_4);

        Intent inte5 = new Intent(context, widgetClass);
        inte5.setAction("com.dradenix.mjweather.olympic.widget.RIGHT_BOTTOM_BITMAP_BUTTON");
        PendingIntent PI_5 = PendingIntent.getBroadcast(context, 0, inte5, 0);
        widgetViews.setOnClickPendingIntent(R.id.TextInfoRightHotArea, PI_5);
        // When no text is wanted, the message view is set to an empty string rather than hidden,
        // so its layout space remains.
        if (!bIsNeedDisplayText) {
            widgetViews.setTextViewText(R.id.TextViewMessage, ""); // 如果不需要显示文字，message置空
        }

        if(bNeedExtro) {
            // The city shown is the one at Gl.getCurrentCityIndex(); its mShowType decides whether
            // clicks go to the settings screen.
            CityWeatherInfo displayInfo = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
            // The five setOnClickPendingIntent calls below target the same ids as above. A later
            // call on an id replaces the earlier one, so these must stay after the broadcast
            // wiring to take effect.
            if(displayInfo.mShowType == CityWeatherInfo.ShowType.ST_NOSET) // 城市未设置时，点击进入setting
            {
                Intent msgIntent = new Intent();
                // Component given by package and class name, so the intent is explicit; the action
                // is only passed along for the activity to read.
                msgIntent.setClassName("com.dradenix.mjweather.olympic", "com.dradenix.mjweather.olympic.activity.TabSelectorActivity");
                // NEW_TASK is needed because the activity is started from a widget click, outside
                // any existing activity. RESET_TASK_IF_NEEDED brings an existing task of the app
                // to a fresh state when it is launched this way.
                msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                msgIntent.setAction("com.dradenix.mjweather.olympic.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE");
                // Request code 0 and flags 0 again: a matching existing activity PendingIntent is
                // reused rather than replaced.
                PendingIntent msgPendingIntent = PendingIntent.getActivity(context, 0, msgIntent, 0);
                widgetViews.setOnClickPendingIntent(R.id.TimeLeftHotArea, msgPendingIntent);
                widgetViews.setOnClickPendingIntent(R.id.TimeRightHotArea, msgPendingIntent);
                widgetViews.setOnClickPendingIntent(R.id.TextInfoLeftHotArea, msgPendingIntent);
                widgetViews.setOnClickPendingIntent(R.id.WeatherIconHotArea, msgPendingIntent);
                widgetViews.setOnClickPendingIntent(R.id.TextInfoRightHotArea, msgPendingIntent);
            }
        }
        // Returns the same RemoteViews object it was given, now carrying the click and text
        // changes.
        return widgetViews;
    }
}
