/*
 * Builds the 4x2 home-screen widget by filling the hooks of AbstractWidgetRemoteViews with values
 * for this size: skin type, drawable and layout ids, resource name strings, a reusable bitmap to
 * draw into, and pixel layouts for the clock, weather icon and text rows. Both layout methods pick
 * their numbers by the screen type from Gl.getScreenTypeIntValue(), so the same widget lines up on
 * each supported screen class. The current 4x2 skin is kept in Gl rather than in the instance, so
 * every instance reads and writes the same skin. setHotAreaAction wires five tappable regions to
 * broadcasts back to the widget class. When a city is not configured yet, it sends all five
 * regions to the configuration screen instead.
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

/**
 * Each instance is bound to the widget type string given to the constructor, which
 * setHotAreaAction later uses to find the receiver class for its click broadcasts.
 */
class WidgetRemoteViews4x2 extends
		AbstractWidgetRemoteViews {

	
    private static final String TAG = "WidgetRemoteViews4x2";
    
	@Override
	protected SkinInfo.SkinType getSkinType() {
		return SkinInfo.SkinType.ST_4x2;
	}
	
	/**
	 * Apart from passing both arguments to the base constructor, the only extra step is a debug
	 * log line, so construction touches no skin or drawing state.
	 */
	public WidgetRemoteViews4x2(Context context, String widgetType) {
		super(context, widgetType);
		MojiLog.d(TAG, "WidgetRemoteViews4x2()");
	}

	@Override
	protected int getWidgetBkgID() {
		return R.drawable.widget_4x2_bkg;
	}

	@Override
	protected String getWidgetBkgFileName() {
		return "widget_4x2_bkg.png";
	}

	@Override
	protected int getWidgetLayoutID() {
		return R.layout.widget_4x2;
	}

	/**
	 * The string hooks below return fixed names specific to the 4x2 size; the abstract methods
	 * they override in the base class decide how those names are used.
	 */
	@Override
	protected String getWidgetTextORG() {
		return "textORG42";
	}

	@Override
	protected String getWidgetTime() {
		return "n42";
	}

	@Override
	protected String getWidgetBg() {
		return "bg4x2";
	}

	@Override
	protected String getWidgetTxt() {
		return "txt4x2";
	}
	
	@Override
	protected int getLoadingBg() {
		return R.drawable.loading_bg2;
	}
	
	/**
	 * Static, so one bitmap is shared by every 4x2 instance in the process instead of a new one
	 * being allocated on each redraw.
	 */
	private static Bitmap			mWidgetDrawBuffer	= null;
	@Override
	protected Bitmap createDrawBuffer() {
		// Only the first call allocates. Its size comes from the screen type and skin engine
		// version at that moment; later changes to either do not reallocate the existing buffer.
		if(mWidgetDrawBuffer == null)
		{
			// Fallback engine version used when no 4x2 skin is set yet, so creation does not
			// depend on a skin having been loaded.
			float skinEnginVer = 3.0f;
			if(getCurrentSkinInfo() != null)
			{
				skinEnginVer = getCurrentSkinInfo().m_skinEnginVer;
			}
			mWidgetDrawBuffer = SkinUtil.createDrawBuffer(Gl.getScreenTypeIntValue(), getSkinType(), skinEnginVer);
		}
		else
		{
			// On reuse the old frame is cleared to fully transparent pixels, so nothing drawn on a
			// previous update shows through the new one.
			mWidgetDrawBuffer.eraseColor(Color.argb(0, 0, 0, 0));
		}
		return mWidgetDrawBuffer;
	};

	@Override
	protected WidgetTextInfo getTimeAndWeatherIconInfo() {
		// A fresh WidgetTextInfo is returned on every call, so callers may change it without
		// affecting later layouts.
		WidgetTextInfo info = new WidgetTextInfo();
		// Each branch calls Gl.getScreenTypeIntValue() again rather than caching it. Screen type
		// 1, for example, places the hour digits at x 80 and the minutes at x 285, scales the time
		// by 0.589 by 0.622, and puts the weather icon at (175, 150).
		if(Gl.getScreenTypeIntValue() == 0) {
			info.timeY =  0f;
			info.hourLeftX = 101;
			info.minuteLeftX =  301;
			info.weatherIconX = 148;
			info.weatherIconY = 100;
			info.amPmX = 84;
			info.amPmY = 120;
			info.timeScaleX = 0.41f;
			info.timeScaleY = 0.43f;
			info.weatherScale = 0.5f;
			info.amPmScale = 0.5f;
			info.colonFlagX = 325f;
			info.colonFlagY = 83f;
			info.colonFlagScale = 0.35f;
		}
		else if(Gl.getScreenTypeIntValue() == 1) {
			info.timeY =  10f;
			info.hourLeftX = 80f;
			info.minuteLeftX =  285f;
			info.weatherIconX = 175f;
			info.weatherIconY = 150f;
			info.amPmX = 90;
			info.amPmY = 152;
			info.timeScaleX = 0.589f;
			info.timeScaleY = 0.622f;
			info.weatherScale = 0.6f;
			info.amPmScale = 0.6f;
			info.colonFlagX = 300f;
			info.colonFlagY = 95f;
			info.colonFlagScale = 0.5f;
		}
		else if(Gl.getScreenTypeIntValue() == 2) {
			// Screen types 2 and 3 set no weatherScale or amPmScale, so those two fields keep
			// whatever WidgetTextInfo starts them at.
			info.timeY =  15f;
			info.hourLeftX = 63f;
			info.minuteLeftX =  283f;
			info.weatherIconX = 148f;
			info.weatherIconY = 135f;
			info.timeScaleX = 0.91f;
			info.timeScaleY = 0.97f;
			info.amPmX = 60;
			info.amPmY = 152;
			info.colonFlagX = 250f;
			info.colonFlagY = 85f;
			info.colonFlagScale = 0.9f;
		}
		else if(Gl.getScreenTypeIntValue() == 3) {
			info.timeY =  30f;
			info.hourLeftX = 66f;
			info.minuteLeftX =  280f;
			info.weatherIconX = 150f;
			info.weatherIconY = 160f;
			info.timeScaleX = 0.91f;
			info.timeScaleY = 0.90f;
			info.amPmX = 70;
			info.amPmY = 162;
			info.colonFlagX = 250f;
			info.colonFlagY = 95f;
			info.colonFlagScale = 0.9f;
		}
		else if(Gl.getScreenTypeIntValue() == 5) {
			info.timeY =  20f;
			info.hourLeftX = 101f;
			info.minuteLeftX =  301f;
			info.weatherIconX = 145f;
			info.weatherIconY = 145f;
			info.amPmX = 100;
			info.amPmY = 215;
			info.timeScaleX = 0.41f;
			info.timeScaleY = 0.43f;
			info.weatherScale = 0.5f;
			info.amPmScale = 0.4f;
			info.colonFlagX = 330f;
			info.colonFlagY = 135f;
			info.colonFlagScale = 0.35f;
		}
		else if(Gl.getScreenTypeIntValue() == 7) {
			// Screen types 7 through 12 set no colonFlagScale, so it keeps its initial
			// WidgetTextInfo value for these screens.
			info.timeY =  0f;
			info.hourLeftX = 72f;
			info.minuteLeftX =  275f;
			info.weatherIconX = 155f;
			info.weatherIconY = 110f;
			info.timeScaleX = 1.21f;
			info.timeScaleY = 1.28f;
			info.amPmX = 70f;
			info.amPmY = 138f;
			info.weatherScale = 1.3f;
			info.amPmScale = 1.3f;
			info.colonFlagX = 300f;
			info.colonFlagY = 70f;
		}
		else if(Gl.getScreenTypeIntValue() == 8) {
			info.timeY =  10;
			info.hourLeftX = 77f;
			info.minuteLeftX =  285f;
			info.weatherIconX = 155f;
			info.weatherIconY = 130f;
			info.timeScaleX = 1f;
			info.timeScaleY = 1.05f;
			info.amPmX = 80f;
			info.amPmY = 145f;
			info.weatherScale = 1.1f;
			info.amPmScale = 1.1f;
			info.colonFlagX = 250f;
			info.colonFlagY = 75f;
		}
		else if(Gl.getScreenTypeIntValue() == 9) {
			info.timeY =  0f;
			info.hourLeftX = 90f;
			info.minuteLeftX =  300f;
			info.weatherIconX = 175f;
			info.weatherIconY = 120f;
			info.timeScaleX = 1.4f;
			info.timeScaleY = 1.5f;
			info.amPmX = 23f;
			info.amPmY = 130f;
			info.weatherScale = 1.5f;
			info.amPmScale = 1.5f;
			info.colonFlagX = 300f;
			info.colonFlagY = 70f;
		}
		else if(Gl.getScreenTypeIntValue() == 10) {
			info.timeY =  0f;
			info.hourLeftX = 80f;
			info.minuteLeftX =  300f;
			info.weatherIconX = 150f;
			info.weatherIconY = 100f;
			info.timeScaleX = 1.28f;
			info.timeScaleY = 1.36f;
			info.amPmX = 65f;
			info.amPmY = 133f;
			info.weatherScale = 1.5f;
			info.amPmScale = 1.5f;
			info.colonFlagX = 300f;
			info.colonFlagY = 70f;
		}
		else if(Gl.getScreenTypeIntValue() == 11) {
			info.timeY =  0f;
			info.hourLeftX = 80f;
			info.minuteLeftX =  300f;
			info.weatherIconX = 150f;
			info.weatherIconY = 100f;
			info.timeScaleX = 1.28f;
			info.timeScaleY = 1.36f;
			info.amPmX = 65f;
			info.amPmY = 125f;
			info.weatherScale = 1.5f;
			info.amPmScale = 1.5f;
			info.colonFlagX = 300f;
			info.colonFlagY = 70f;
		}
		else if(Gl.getScreenTypeIntValue() == 12) {
			info.timeY =  0f;
			info.hourLeftX = 106f;
			info.minuteLeftX =  311f;
			info.weatherIconX = 208f;
			info.weatherIconY = 160f;
			info.timeScaleX = 1f;
			info.timeScaleY = 1.06f;
			info.amPmX = 45f;
			info.amPmY = 175f;
			info.weatherScale = 1f;
			info.amPmScale = 1f;
			info.colonFlagX = 300f;
			info.colonFlagY = 70f;
		}
		
		
		// A screen type with no branch, such as 4, 6 or anything above 12, gets the object back
		// with every field at its initial value.
		return info;
	}
	
	@Override
	protected WidgetTextInfo getWidgetTextInfo() {
		// Every branch lays out two columns of three rows: city name, description and olympic line
		// on the left, and date, NL and temperature on the right. Each column shares one X value,
		// and both columns share the same three Y rows. For screen type 2, the left column sits at
		// x 32 and the right at x 450, the rows are at y 220, 248 and 276 (28 pixels apart), and
		// all six texts are size 23.
		WidgetTextInfo info = new WidgetTextInfo();
		if(Gl.getScreenTypeIntValue() == 0) {
			info.cityNameX = 23f;
			info.cityNameY = 85f;
			info.cityNameSize = 11f;
			info.cityDescX = 23f;
			info.cityDescY = 100f;
			info.cityDescSize = 11;
			info.olympicX = 23f;
			info.olympicY = 113;
			info.olympicSize = 11;
			info.cityDateX = 220;
			info.cityDateY = 85;
			info.cityDateSize = 11;
			info.cityNLX = 220;
			info.cityNLY = 100f;
			info.cityNLSize = 11;
			info.cityTemprX = 220;
			info.cityTemprY = 113;
			info.cityTemprSize = 11;
		}
		else if(Gl.getScreenTypeIntValue() == 1) {
			info.cityNameX = 25;
			info.cityNameY = 134;
			info.cityNameSize = 16;
			info.cityDescX = 25;
			info.cityDescY = 151f;
			info.cityDescSize = 16;
			info.olympicX = 25;
			info.olympicY = 169f;
			info.olympicSize = 16;
			info.cityDateX = 295;
			info.cityDateY = 134;
			info.cityDateSize = 16;
			info.cityNLX = 295;
			info.cityNLY = 151f;
			info.cityNLSize = 16;
			info.cityTemprX = 295;
			info.cityTemprY = 169;
			info.cityTemprSize = 16;
		}
		else if(Gl.getScreenTypeIntValue() == 2) {
			info.cityNameX = 32;
			info.cityNameY = 220f;
			info.cityNameSize = 23f;
			info.cityDescX = 32;
			info.cityDescY = 248f;
			info.cityDescSize = 23;
			info.olympicX = 32;
			info.olympicY = 276f;
			info.olympicSize = 23;
			info.cityDateX = 450;
			info.cityDateY = 220;
			info.cityDateSize = 23;
			info.cityNLX = 450;
			info.cityNLY = 248f;
			info.cityNLSize = 23;
			info.cityTemprX = 450;
			info.cityTemprY = 276;
			info.cityTemprSize = 23;
		}
		else if(Gl.getScreenTypeIntValue() == 3) {
			info.cityNameX = 35;
			info.cityNameY = 234;
			info.cityNameSize = 23;
			info.cityDescX = 35;
			info.cityDescY = 261f;
			info.cityDescSize = 23f;
			info.olympicX = 35;
			info.olympicY = 286f;
			info.olympicSize = 23;
			info.cityDateX = 443;
			info.cityDateY = 234;
			info.cityDateSize = 23;
			info.cityNLX = 443;
			info.cityNLY = 261f;
			info.cityNLSize = 23;
			info.cityTemprX = 443;
			info.cityTemprY = 286;
			info.cityTemprSize = 23;
		}
			
		else if(Gl.getScreenTypeIntValue() == 5) {
			info.cityNameX = 20f;
			info.cityNameY = 116f;
			info.cityNameSize = 11f;
			info.cityDescX = 20;
			info.cityDescY = 129f;
			info.cityDescSize = 11;
			info.olympicX = 20;
			info.olympicY = 142f;
			info.olympicSize = 11;
			info.cityDateX = 225;
			info.cityDateY = 116f;
			info.cityDateSize = 11;
			info.cityNLX = 225;
			info.cityNLY = 129f;
			info.cityNLSize = 11;
			info.cityTemprX = 225;
			info.cityTemprY = 142f;
			info.cityTemprSize = 11;
		}
		else if(Gl.getScreenTypeIntValue() == 7) {
			info.cityNameX = 55f;
			info.cityNameY = 253f;
			info.cityNameSize = 28f;
			info.cityDescX = 55;
			info.cityDescY = 285f;
			info.cityDescSize = 28f;
			info.olympicX = 55;
			info.olympicY = 320f;
			info.olympicSize = 28f;
			info.cityDateX = 585;
			info.cityDateY = 253f;
			info.cityDateSize = 28f;
			info.cityNLX = 585;
			info.cityNLY = 285f;
			info.cityNLSize = 28f;
			info.cityTemprX = 585;
			info.cityTemprY = 320f;
			info.cityTemprSize = 28f;
		}
		else if(Gl.getScreenTypeIntValue() == 8) {
			info.cityNameX = 43;
			info.cityNameY = 230f;
			info.cityNameSize = 25f;
			info.cityDescX = 43;
			info.cityDescY = 260f;
			info.cityDescSize = 25f;
			info.olympicX = 43;
			info.olympicY = 290f;
			info.olympicSize = 25f;
			info.cityDateX = 500;
			info.cityDateY = 230f;
			info.cityDateSize = 25f;
			info.cityNLX = 500;
			info.cityNLY =  260f;
			info.cityNLSize = 25f;
			info.cityTemprX = 500;
			info.cityTemprY = 290f;
			info.cityTemprSize = 25f;
		}
		else if(Gl.getScreenTypeIntValue() == 9) {
			info.cityNameX = 70f;
			info.cityNameY = 315f;
			info.cityNameSize = 38f;
			info.cityDescX = 70f;
			info.cityDescY = 355f;
			info.cityDescSize = 38f;
			info.olympicX = 70;
			info.olympicY = 395f;
			info.olympicSize = 38f;
			info.cityDateX = 740f;
			info.cityDateY = 315;
			info.cityDateSize = 38f;
			info.cityNLX = 740;
			info.cityNLY = 355f;
			info.cityNLSize = 38f;
			info.cityTemprX = 740;
			info.cityTemprY = 395f;
			info.cityTemprSize = 38f;
		}
		else if(Gl.getScreenTypeIntValue() == 10) {
			info.cityNameX = 55f;
			info.cityNameY = 290f;
			info.cityNameSize = 35f;
			info.cityDescX = 55;
			info.cityDescY = 333f;
			info.cityDescSize = 35f;
			info.olympicX = 55;
			info.olympicY = 375f;
			info.olympicSize = 35f;
			info.cityDateX = 665;
			info.cityDateY = 290f;
			info.cityDateSize = 35f;
			info.cityNLX = 665;
			info.cityNLY = 333f;
			info.cityNLSize = 35f;
			info.cityTemprX = 665;
			info.cityTemprY = 375f;
			info.cityTemprSize = 35f;
		}
		else if(Gl.getScreenTypeIntValue() == 11) {
			info.cityNameX = 55f;
			info.cityNameY = 290f;
			info.cityNameSize = 35f;
			info.cityDescX = 55;
			info.cityDescY = 333f;
			info.cityDescSize = 35f;
			info.olympicX = 55f;
			info.olympicY = 375f;
			info.olympicSize = 35f;
			info.cityDateX = 665f;
			info.cityDateY = 290f;
			info.cityDateSize = 35f;
			info.cityNLX = 665f;
			info.cityNLY = 333f;
			info.cityNLSize = 35f;
			info.cityTemprX = 665f;
			info.cityTemprY = 375f;
			info.cityTemprSize = 35f;
		}
		else if(Gl.getScreenTypeIntValue() == 12) {
			info.cityNameX = 50f;
			info.cityNameY = 225f;
			info.cityNameSize = 24f;
			info.cityDescX = 50;
			info.cityDescY = 258f;
			info.cityDescSize = 24f;
			info.olympicX = 50f;
			info.olympicY = 290f;
			info.olympicSize = 24f;
			info.cityDateX = 545f;
			info.cityDateY = 225f;
			info.cityDateSize = 24f;
			info.cityNLX = 545f;
			info.cityNLY = 258f;
			info.cityNLSize = 24f;
			info.cityTemprX = 545f;
			info.cityTemprY = 290f;
			info.cityTemprSize = 24f;
		}
			
		// As with the clock layout, an unmatched screen type leaves every text position and size
		// at its initial value.
		return info;
	}
	
	@Override
	protected SkinInfo getCurrentSkinInfo() {
		// The skin is read from Gl rather than from a field, so a change made through one 4x2
		// instance is seen by all others.
		return Gl.getCurrentSkin4x2();
	}

	@Override
	protected void setCurrentSkinInfo(SkinInfo value) {
		// Writes go to the same shared Gl slot that getCurrentSkinInfo reads, so the two must stay
		// paired.
		Gl.setCurrentSkin4x2(value);
	}

	@Override
	protected RemoteViews setHotAreaAction(Context context,
			RemoteViews remoteViews, boolean isNeedDisplayText, boolean hasExtro) {
		// Every hot area broadcasts back to the widget class registered for this instance's type,
		// which receives the action strings set below.
		Class cls = WidgetManager.getWidgetClassByType(mWidgetType);
		Intent inte1 = new Intent(context,cls);
		inte1.setAction("com.dradenix.mjweather.olympic.widget.LEFT_BITMAP_BUTTON");
		// All five PendingIntents use request code 0 and flags 0. They still stay distinct because
		// each intent has a different action, and Android compares the action when matching
		// PendingIntents. Giving two regions the same action would make them share one
		// PendingIntent.
		PendingIntent PI_1 = PendingIntent.getBroadcast(context, 0, inte1, 0);
		remoteViews.setOnClickPendingIntent(R.id.TimeLeftHotArea,PI_1);
		
		Intent inte2 = new Intent(context,cls);
		inte2.setAction("com.dradenix.mjweather.olympic.widget.RIGHT_BITMAP_BUTTON");
		PendingIntent PI_2 = PendingIntent.getBroadcast(context, 0, inte2, 0);
		remoteViews.setOnClickPendingIntent(R.id.TimeRightHotArea,PI_2);
		
		Intent inte3 = new Intent(context,cls);
		inte3.setAction("com.dradenix.mjweather.olympic.widget.LEFT_BOTTOM_BITMAP_BUTTON");
		PendingIntent PI_3 = PendingIntent.getBroadcast(context, 0, inte3, 0);
		remoteViews.setOnClickPendingIntent(R.id.TextInfoLeftHotArea,PI_3);
		
		Intent inte4 = new Intent(context,cls);								
		inte4.setAction("com.dradenix.mjweather.olympic.widget.MIDDLE_BOTTOM_BITMAP_BUTTON");
		PendingIntent PI_4 = PendingIntent.getBroadcast(context, 0, inte4, 0);
		remoteViews.setOnClickPendingIntent(R.id.WeatherIconHotArea,PI_4);
    		
		
		Intent inte5 = new Intent(context,cls);
		inte5.setAction("com.dradenix.mjweather.olympic.widget.RIGHT_BOTTOM_BITMAP_BUTTON");
		PendingIntent PI_5 = PendingIntent.getBroadcast(context, 0, inte5, 0);
		remoteViews.setOnClickPendingIntent(R.id.TextInfoRightHotArea,PI_5);

		// Clearing the text only when display is not wanted leaves any message already set in
		// place otherwise.
		if (!isNeedDisplayText) {
			remoteViews.setTextViewText(R.id.TextViewMessage, "");
		}
		
		
		if (hasExtro) {
			// The city shown is the one at Gl's current city index, so this check follows
			// whichever city the widget is currently showing.
			CityWeatherInfo displayInfo = WeatherData
					.getCityInfo(Gl.getCurrentCityIndex());

			// No city configured yet: every hot area opens the configuration screen
			if (displayInfo.mShowType == CityWeatherInfo.ShowType.ST_NOSET) {
				// The target activity is named by package and class string instead of a Class
				// object, so renaming that activity would break this link without a compile error.
				Intent msgIntent = new Intent();
				msgIntent.setClassName("com.dradenix.mjweather.olympic",
						"com.dradenix.mjweather.olympic.activity.TabSelectorActivity");
				// NEW_TASK is set because the activity is started from a widget's PendingIntent
				// and not from inside an existing activity.
				msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				msgIntent
						.setAction("com.dradenix.mjweather.olympic.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE");

				// This PendingIntent is keyed by its own configure action. That keeps it apart
				// from the five broadcast PendingIntents, even though it also uses request code 0.
				PendingIntent msgPendingIntent = PendingIntent.getActivity(
						context, 0, msgIntent, 0);

				// These calls must come after the broadcast bindings above, because a later
				// setOnClickPendingIntent on the same view id replaces the earlier one.
				remoteViews.setOnClickPendingIntent(R.id.TimeLeftHotArea, msgPendingIntent);				
				remoteViews.setOnClickPendingIntent(R.id.TimeRightHotArea, msgPendingIntent);
				remoteViews.setOnClickPendingIntent(R.id.TextInfoLeftHotArea, msgPendingIntent);				
				remoteViews.setOnClickPendingIntent(R.id.WeatherIconHotArea, msgPendingIntent);
				remoteViews.setOnClickPendingIntent(R.id.TextInfoRightHotArea, msgPendingIntent);
				
			}

		}

		// The same RemoteViews object passed in is returned after being changed in place, so
		// callers may use either reference.
		return remoteViews;
	}
}
