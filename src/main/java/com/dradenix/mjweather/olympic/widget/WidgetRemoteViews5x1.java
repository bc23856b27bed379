/*
 * Supplies the 5x1 widget's rendering parameters to AbstractWidgetRemoteViews, overriding its
 * hooks. These cover fixed resource ids and key strings, the skin type and the skin kept in Gl for
 * this size, and a bitmap to draw into. They also give pixel positions and scales picked by
 * Gl.getScreenTypeIntValue() and click targets for the two text hot areas. The class declares no
 * instance fields of its own; its one shared state is a static bitmap that every instance and
 * every call reuses, so all 5x1 renders draw into the same buffer.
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

class WidgetRemoteViews5x1 extends AbstractWidgetRemoteViews {
	private final static String TAG = "WidgetRemoteViews5x1";
	/**
	 * Static, so one bitmap serves every instance of this class; it is allocated on the first
	 * createDrawBuffer call and afterwards only cleared, never replaced here.
	 */
	private static Bitmap mWidgetDrawBuffer ;

	/**
	 * Passed to SkinUtil together with the screen type and engine version when the shared draw
	 * buffer is first created.
	 */
	protected SkinInfo.SkinType getSkinType() {
		return SkinInfo.SkinType.ST_5x1;
	}

	public WidgetRemoteViews5x1(Context context, String widgetType) {
		super(context, widgetType);
		MojiLog.d(TAG, "WidgetRemoteViews5x1()");
	}

	@Override
	protected int getWidgetBkgID() {
		return R.drawable.widget_4x1_bkg; // Render 5x1 with 4x1style
	}

	@Override
	protected String getWidgetBkgFileName() {
		return "widget_5x1_bkg.png";
	}

	@Override
	protected int getWidgetLayoutID() {
		return R.layout.widget_5x1;
	}

	@Override
	protected String getWidgetTextORG() {
		return "textORG51";
	}

	@Override
	protected String getWidgetTime() {
		return "n51";
	}
	
	@Override
	protected String getWidgetBg() {
		return "bg5x1";
	}
	
	@Override
	protected String getWidgetTxt() {
		return "txt5x1";
	}

	@Override
	protected int getLoadingBg() {
		return R.drawable.loading_bg1;
	}

	@Override
	protected Bitmap createDrawBuffer() {
		
		if (mWidgetDrawBuffer == null){
			// Falls back to engine version 3.0 when Gl holds no 5x1 skin, so a buffer can still be
			// made before any skin has been chosen.
			float skinEnginVer = 3.0f; 
			if (getCurrentSkinInfo() != null){
				skinEnginVer = getCurrentSkinInfo().m_skinEnginVer;
			}

			// Bitmap size is fixed by the screen type, skin type and engine version seen on this
			// first call only; later changes to the skin or screen type keep the old bitmap, since
			// this branch runs only while the field is still null.
			mWidgetDrawBuffer = SkinUtil.createDrawBuffer(
					Gl.getScreenTypeIntValue(), getSkinType(), skinEnginVer);
		} else {// reuse
			// Setting every pixel to fully transparent keeps the previous frame from showing
			// through wherever the new drawing leaves pixels untouched.
			mWidgetDrawBuffer.eraseColor(Color.argb(0, 0, 0, 0));// clean alpha buffer
		}
		
		return mWidgetDrawBuffer ;
	}

	@Override
	protected WidgetTextInfo getTimeAndWeatherIconInfo() {
		// Each branch below fills the time, weather icon, AM/PM and colon fields for one screen
		// type; a type with no branch, such as 4 or 6, gets the object back with its fields as the
		// WidgetTextInfo constructor leaves them.
		WidgetTextInfo txtInfo = new WidgetTextInfo();

		if (Gl.getScreenTypeIntValue() == 0) {
			txtInfo.timeY = 50f;
			// Each time field has a left and a right X; for type 0 the hour pair is 630 and 740
			// and the minute pair 920 and 1030, so both pairs are 110 apart.
			txtInfo.hourLeftX = 630f;
			
			txtInfo.hourRightX = 740f;
			txtInfo.minuteLeftX = 920f;
			txtInfo.minuteRightX = 1030f;

			txtInfo.weatherIconX = 210f;
			txtInfo.weatherIconY = -15;
			txtInfo.amPmX = 230;
			txtInfo.amPmY = 13;
			txtInfo.colonFlagX = 630f;
			txtInfo.colonFlagY = 55;
			txtInfo.timeScaleX = 0.2f;
			txtInfo.timeScaleY = 0.2f;
			txtInfo.weatherScale = 0.4f;
			txtInfo.amPmScale = 0.35f;
			txtInfo.colonFlagScale = 0.27f;
		} else if (Gl.getScreenTypeIntValue() == 1) {
			txtInfo.timeY = 40f;

			// For type 1 the pairs are narrower: hours at 435 and 540, minutes at 680 and 785,
			// each 105 apart, drawn at a time scale of 0.35.
			txtInfo.hourLeftX = 435f;
			txtInfo.hourRightX = 540f;
			txtInfo.minuteLeftX = 680f;
			txtInfo.minuteRightX = 785f;
			
			txtInfo.weatherIconX = 220;
			txtInfo.weatherIconY = 10;
			txtInfo.amPmX = 190;
			txtInfo.amPmY = 25;
			txtInfo.colonFlagX = 745f;
			txtInfo.colonFlagY = 100;
			txtInfo.timeScaleX = 0.35f;
			txtInfo.timeScaleY = 0.35f;
			txtInfo.weatherScale = 0.5f;
			txtInfo.amPmScale = 0.6f;
			txtInfo.colonFlagScale = 0.3f;
		} else if(Gl.getScreenTypeIntValue() == 2){
			txtInfo.timeY = 40f;
			txtInfo.hourLeftX = 420f;
			txtInfo.hourRightX = 520f;
			txtInfo.minuteLeftX = 650f;
			txtInfo.minuteRightX = 750f;
			txtInfo.weatherIconX = 210;
			txtInfo.weatherIconY = 0;
			txtInfo.amPmX = 195f;
			txtInfo.amPmY = 30;
			txtInfo.colonFlagX = 562f;
			txtInfo.colonFlagY = 70;
			txtInfo.timeScaleX = 0.55f;
			txtInfo.timeScaleY = 0.55f;
			txtInfo.weatherScale = 0.8f;
			txtInfo.amPmScale = 0.9f;
			txtInfo.colonFlagScale = 0.6f;
		} else if(Gl.getScreenTypeIntValue() == 3){
			txtInfo.timeY = 40f;
			txtInfo.hourLeftX = 443f;
			txtInfo.hourRightX = 543f;
			txtInfo.minuteLeftX = 693f;
			txtInfo.minuteRightX = 793f;
			txtInfo.weatherIconX = 210;
			txtInfo.weatherIconY = 0;
			txtInfo.amPmX = 210f;
			txtInfo.amPmY = 30;
			txtInfo.colonFlagX = 562f;
			txtInfo.colonFlagY = 70;
			txtInfo.timeScaleX = 0.52f;
			txtInfo.timeScaleY = 0.52f;
			txtInfo.weatherScale = 0.8f;
			txtInfo.amPmScale = 0.8f;
			txtInfo.colonFlagScale = 0.6f;
		}  else if(Gl.getScreenTypeIntValue() == 5) {
			txtInfo.timeY = 80f;
			txtInfo.hourLeftX = 610f;
			txtInfo.hourRightX = 720f;

			txtInfo.minuteLeftX = 910f;
			txtInfo.minuteRightX = 1020f;

			txtInfo.weatherIconX = 15;
			txtInfo.weatherIconY = 15;
			txtInfo.amPmX = 220f;
			txtInfo.amPmY = 35;
			txtInfo.colonFlagX = 554f;
			txtInfo.colonFlagY = 65;
			txtInfo.timeScaleX = 0.2f;
			txtInfo.timeScaleY = 0.2f;
			txtInfo.weatherScale = 0.4f;
			txtInfo.amPmScale = 0.4f;
			txtInfo.colonFlagScale = 0.3f;
		}
		else if(Gl.getScreenTypeIntValue() == 7) {
			txtInfo.timeY = 40f;
			txtInfo.hourLeftX = 540f;
			txtInfo.hourRightX = 640f;
			txtInfo.minuteLeftX = 800f;
			txtInfo.minuteRightX = 900f;
			txtInfo.weatherIconX = 230;
			txtInfo.weatherIconY = -5;
			txtInfo.amPmX = 205f;
			txtInfo.amPmY = 20;
			txtInfo.colonFlagX = 640f;
			txtInfo.colonFlagY = 55;
			txtInfo.timeScaleX = 0.6f;
			txtInfo.timeScaleY = 0.6f;
			txtInfo.amPmScale = 1.15f;
			txtInfo.colonFlagScale = 0.7f;
			txtInfo.weatherScale = 1.0f;
		}
		else if(Gl.getScreenTypeIntValue() == 8) {
			txtInfo.timeY = 40f;
			txtInfo.hourLeftX = 460f;
			txtInfo.hourRightX = 560f;
			txtInfo.minuteLeftX = 720f;
			txtInfo.minuteRightX = 820f;
			txtInfo.weatherIconX = 230;
			txtInfo.weatherIconY = 0;
			txtInfo.amPmX = 195f;
			txtInfo.amPmY = 20;
			txtInfo.colonFlagX = 523f;
			txtInfo.colonFlagY = 55;
			txtInfo.timeScaleX = 0.55f;
			txtInfo.timeScaleY = 0.55f;
			txtInfo.colonFlagScale = 0.7f;
			txtInfo.weatherScale = 0.85f;
		}
		else if(Gl.getScreenTypeIntValue() == 9) {
			txtInfo.timeY = 40f;
			// Type 9 repeats type 7's time, AM/PM and colon values and differs only in
			// weatherIconX (280 against 230) and weatherScale (1.1 against 1.0).
			txtInfo.hourLeftX = 540f;
			txtInfo.hourRightX = 640f;
			txtInfo.minuteLeftX = 800f;
			txtInfo.minuteRightX = 900f;
			txtInfo.weatherIconX = 280;
			txtInfo.weatherIconY = 0;
			txtInfo.amPmX = 205f;
			txtInfo.amPmY = 20;
			txtInfo.colonFlagX = 640f;
			txtInfo.colonFlagY = 55;
			txtInfo.timeScaleX = 0.6f;
			txtInfo.timeScaleY = 0.6f;
			txtInfo.amPmScale = 1.15f;
			txtInfo.colonFlagScale = 0.7f;
			txtInfo.weatherScale = 1.1f;
		}
		else if(Gl.getScreenTypeIntValue() == 10) {
			txtInfo.timeY = 40f;
			txtInfo.hourLeftX = 540f;
			txtInfo.hourRightX = 640f;
			txtInfo.minuteLeftX = 800f;
			txtInfo.minuteRightX = 900f;
			txtInfo.weatherIconX = 180;
			txtInfo.weatherIconY = 0;
			txtInfo.amPmX = 205f;
			txtInfo.amPmY = 20;
			txtInfo.colonFlagX = 640f;
			txtInfo.colonFlagY = 55;
			txtInfo.timeScaleX = 0.6f;
			txtInfo.timeScaleY = 0.6f;
			txtInfo.amPmScale = 1.15f;
			txtInfo.colonFlagScale = 0.7f;
			txtInfo.weatherScale = 1.3f;
		}
		else if(Gl.getScreenTypeIntValue() == 11) {
			// Types 10 and 11 carry identical values here and in getWidgetTextInfo; to keep the
			// two alike, a change to one must be copied to the other.
			txtInfo.timeY = 40f;
			txtInfo.hourLeftX = 540f;
			txtInfo.hourRightX = 640f;
			txtInfo.minuteLeftX = 800f;
			txtInfo.minuteRightX = 900f;
			txtInfo.weatherIconX = 180;
			txtInfo.weatherIconY = 0;
			txtInfo.amPmX = 205f;
			txtInfo.amPmY = 20;
			txtInfo.colonFlagX = 640f;
			txtInfo.colonFlagY = 55;
			txtInfo.timeScaleX = 0.6f;
			txtInfo.timeScaleY = 0.6f;
			txtInfo.amPmScale = 1.15f;
			txtInfo.colonFlagScale = 0.7f;
			txtInfo.weatherScale = 1.3f;
		}
		else if(Gl.getScreenTypeIntValue() == 12) {
			txtInfo.timeY = 40f;
			txtInfo.hourLeftX = 540f;
			txtInfo.hourRightX = 640f;
			txtInfo.minuteLeftX = 800f;
			txtInfo.minuteRightX = 900f;
			txtInfo.weatherIconX = 235;
			txtInfo.weatherIconY = -10;
			txtInfo.amPmX = 205f;
			txtInfo.amPmY = 20;
			txtInfo.colonFlagX = 640f;
			txtInfo.colonFlagY = 55;
			txtInfo.timeScaleX = 0.6f;
			txtInfo.timeScaleY = 0.6f;
			txtInfo.amPmScale = 1.15f;
			txtInfo.colonFlagScale = 0.7f;
			txtInfo.weatherScale = 0.9f;
		}

		return txtInfo;
	}
	
	@Override
	protected WidgetTextInfo getWidgetTextInfo() {
		// Uses the same screen-type dispatch as getTimeAndWeatherIconInfo, but for the city name,
		// description, date, NL and temperature text, each with an X, a Y and a size; types
		// without a branch get the constructor's values.
		WidgetTextInfo txtInfo = new WidgetTextInfo();
		// Branches 0 and 1 return early while the others fall through to the final return; the
		// result is the same, but any code added after the chain would run only for the other
		// types.
		if (Gl.getScreenTypeIntValue() == 0) {
			txtInfo.cityNameX = 25f;
			txtInfo.cityNameY = 26f;
			txtInfo.cityNameSize = 18f;

			txtInfo.cityDescX = 25f;
			txtInfo.cityDescY = 47f;
			txtInfo.cityDescSize = 13f;

			// Type 0 stacks the date, NL and temperature lines in one column at X 217, 15 apart (Y
			// 20, 35, 50), beside the name and description at X 25.
			txtInfo.cityDateX = 217f;
			txtInfo.cityDateY = 20f;
			txtInfo.cityDateSize = 12f;

			txtInfo.cityNLX = 217f;
			txtInfo.cityNLY = 35f;
			txtInfo.cityNLSize = 12f;

			txtInfo.cityTemprX = 217f;
			txtInfo.cityTemprY = 50f;
			txtInfo.cityTemprSize = 12f;

			return txtInfo;
		} else if (Gl.getScreenTypeIntValue() == 1) {
			txtInfo.cityNameX = 25f;
			txtInfo.cityNameY = 46f;
			txtInfo.cityNameSize = 22f;

			txtInfo.cityDescX = 26f;
			txtInfo.cityDescY = 73f;
			txtInfo.cityDescSize = 16f;

			txtInfo.cityDateX = 295f;
			txtInfo.cityDateY = 35f;
			txtInfo.cityDateSize = 16f;

			txtInfo.cityNLX = 295f;
			txtInfo.cityNLY = 55f;
			txtInfo.cityNLSize = 16f;

			txtInfo.cityTemprX = 295f;
			txtInfo.cityTemprY = 75f;
			txtInfo.cityTemprSize = 16f;

			return txtInfo;
		} else if(Gl.getScreenTypeIntValue() == 2 || 
				Gl.getScreenTypeIntValue() == 3) {
		
			// Types 2 and 3 share this one set of text positions, even though their time and icon
			// layouts differ slightly.
			txtInfo.cityNameX = 35f;
			txtInfo.cityNameY = 60f;
			txtInfo.cityNameSize = 28f;
			
			txtInfo.cityDescX = 35f;
			txtInfo.cityDescY = 110f;
			txtInfo.cityDescSize = 26f;
			
			txtInfo.cityDateX = 442f;
			txtInfo.cityDateY = 55f;
			txtInfo.cityDateSize = 25f;
			
			txtInfo.cityNLX = 442f;
			txtInfo.cityNLY = 85f;
			txtInfo.cityNLSize = 20f;
			
			txtInfo.cityTemprX = 442f;
			txtInfo.cityTemprY = 115f;
			txtInfo.cityTemprSize = 20f;
		
		} else if(Gl.getScreenTypeIntValue() == 5) {

			// Type 5 breaks the column pattern: the date sits at X 5, the NL text at 230 and the
			// temperature at 105, all near Y 60.
			txtInfo.cityNameX = 105f;
			txtInfo.cityNameY = 33f;
			txtInfo.cityNameSize = 12f;
			
			txtInfo.cityDescX = 105f;
			txtInfo.cityDescY = 46f;
			txtInfo.cityDescSize = 12f;
			
			txtInfo.cityDateX = 5f;
			txtInfo.cityDateY = 60f;
			txtInfo.cityDateSize = 14f;
			
			txtInfo.cityNLX = 230f;
			txtInfo.cityNLY = 60f;
			txtInfo.cityNLSize = 12f;
			
			txtInfo.cityTemprX = 105f;
			txtInfo.cityTemprY = 59f;
			txtInfo.cityTemprSize = 12f;
		
		}
		else if(Gl.getScreenTypeIntValue() == 7) {

			txtInfo.cityNameX = 60f;
			txtInfo.cityNameY = 70f;
			txtInfo.cityNameSize = 42f;
			
			txtInfo.cityDescX = 60f;
			txtInfo.cityDescY = 135f;
			txtInfo.cityDescSize = 35f;
			
			txtInfo.cityDateX = 590f;
			txtInfo.cityDateY = 60f;
			txtInfo.cityDateSize = 32f;
			
			txtInfo.cityNLX = 590f;
			txtInfo.cityNLY = 100f;
			txtInfo.cityNLSize = 28f;
			
			txtInfo.cityTemprX = 590f;
			txtInfo.cityTemprY = 135f;
			txtInfo.cityTemprSize = 28f;
		}
		else if(Gl.getScreenTypeIntValue() == 8) {
			txtInfo.cityNameX = 45f;
			txtInfo.cityNameY = 70f;
			txtInfo.cityNameSize = 35f;
			
			txtInfo.cityDescX = 45f;
			txtInfo.cityDescY = 110f;
			txtInfo.cityDescSize = 27f;
			
			txtInfo.cityDateX = 490f;
			txtInfo.cityDateY = 60f;
			txtInfo.cityDateSize = 27f;
			
			txtInfo.cityNLX = 490f;
			txtInfo.cityNLY = 90f;
			txtInfo.cityNLSize = 24f;
			
			txtInfo.cityTemprX = 490f;
			txtInfo.cityTemprY = 120f;
			txtInfo.cityTemprSize = 24f;
		}
		else if(Gl.getScreenTypeIntValue() == 9) {
			txtInfo.cityNameX = 100f;
			txtInfo.cityNameY = 75f;
			txtInfo.cityNameSize = 48f;
			
			txtInfo.cityDescX = 100f;
			txtInfo.cityDescY = 150f;
			txtInfo.cityDescSize = 35f;
			
			txtInfo.cityDateX = 700f;
			txtInfo.cityDateY = 60f;
			txtInfo.cityDateSize = 30f;
			
			txtInfo.cityNLX = 700f;
			txtInfo.cityNLY = 110f;
			txtInfo.cityNLSize = 30f;
			
			txtInfo.cityTemprX = 700f;
			txtInfo.cityTemprY = 160f;
			txtInfo.cityTemprSize = 30f;
		}
		else if (Gl.getScreenTypeIntValue() == 10) {
			txtInfo.cityNameX = 50f;
			txtInfo.cityNameY = 95f;
			txtInfo.cityNameSize = 48f;
			
			txtInfo.cityDescX = 50f;
			txtInfo.cityDescY = 160f;
			txtInfo.cityDescSize = 46f;
			
			txtInfo.cityDateX = 670f;
			txtInfo.cityDateY = 75f;
			txtInfo.cityDateSize = 40f;
			
			txtInfo.cityNLX = 670f;
			txtInfo.cityNLY = 123f;
			txtInfo.cityNLSize = 40f;
			
			txtInfo.cityTemprX = 670f;
			txtInfo.cityTemprY = 170f;
			txtInfo.cityTemprSize = 40f;
		}
		else if (Gl.getScreenTypeIntValue() == 11) {
			txtInfo.cityNameX = 50f;
			txtInfo.cityNameY = 95f;
			txtInfo.cityNameSize = 48f;
			
			txtInfo.cityDescX = 50f;
			txtInfo.cityDescY = 160f;
			txtInfo.cityDescSize = 46f;
			
			txtInfo.cityDateX = 670f;
			txtInfo.cityDateY = 75f;
			txtInfo.cityDateSize = 40f;
			
			txtInfo.cityNLX = 670f;
			txtInfo.cityNLY = 123f;
			txtInfo.cityNLSize = 40f;
			
			txtInfo.cityTemprX = 670f;
			txtInfo.cityTemprY = 170f;
			txtInfo.cityTemprSize = 40f;
		}
		else if (Gl.getScreenTypeIntValue() == 12) {
			txtInfo.cityNameX = 60f;
			txtInfo.cityNameY = 55f;
			txtInfo.cityNameSize = 38f;

			txtInfo.cityDescX = 60f;
			txtInfo.cityDescY = 115f;
			txtInfo.cityDescSize = 32f;

			txtInfo.cityDateX = 540f;
			txtInfo.cityDateY = 40f;
			txtInfo.cityDateSize = 24f;

			txtInfo.cityNLX = 540f;
			txtInfo.cityNLY = 80f;
			txtInfo.cityNLSize = 24f;

			txtInfo.cityTemprX = 540f;
			txtInfo.cityTemprY = 120f;
			txtInfo.cityTemprSize = 24f;
		}
		// Reached by every screen type except 0 and 1.
		return txtInfo;
	}

	@Override
	protected SkinInfo getCurrentSkinInfo() {
		// The 5x1 skin lives in Gl rather than in this object, so every instance sees the same
		// skin, and setCurrentSkinInfo writes that same slot.
		return Gl.getCurrentSkin5x1();
	}

	@Override
	protected void setCurrentSkinInfo(SkinInfo value) {
		Gl.setCurrentSkin5x1(value);
	}

	@Override
    protected RemoteViews setHotAreaAction(Context context, RemoteViews updateViews, boolean isNeedDisplayText, boolean hasExtro) {
        // Both hot areas broadcast to the widget class that WidgetManager maps to this instance's
        // mWidgetType, each with its own action.
        Intent active_intent_LB = new Intent(context, WidgetManager.getWidgetClassByType(mWidgetType));
        active_intent_LB.setAction("com.dradenix.mjweather.olympic.widget.LEFT_BOTTOM_BITMAP_BUTTON");
        // Both PendingIntents use request code 0 but carry different actions, and Android compares
        // actions when matching PendingIntents, so the two stay separate instead of one replacing
        // the other.
        PendingIntent actionPendingIntent_LB = PendingIntent.getBroadcast(context, 0, active_intent_LB, 0);
        updateViews.setOnClickPendingIntent(R.id.TextInfoLeftHotArea, actionPendingIntent_LB);

        Intent active_intent_RB = new Intent(context, WidgetManager.getWidgetClassByType(mWidgetType));
        active_intent_RB.setAction("com.dradenix.mjweather.olympic.widget.RIGHT_BOTTOM_BITMAP_BUTTON");
        PendingIntent actionPendingIntent_RB = PendingIntent.getBroadcast(context, 0, active_intent_RB, 0);
        updateViews.setOnClickPendingIntent(R.id.TextInfoRightHotArea, actionPendingIntent_RB);

        if (!isNeedDisplayText) {
            // The message view stays in the layout and is only blanked, so its space is kept.
            updateViews.setTextViewText(R.id.TextViewMessage, "");
        }

        if (hasExtro) {
            // Looks up the city at Gl's current index; the show-type check below needs this entry
            // to be non-null.
            CityWeatherInfo displayInfo = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
            if (displayInfo.mShowType == CityWeatherInfo.ShowType.ST_NOSET) {
                // When the current city's show type is unset, both hot areas are rebound to open
                // the main activity with the configure action; this must come after the broadcast
                // bindings above, because the later setOnClickPendingIntent on a view id is the
                // one that takes effect.
                Intent actIntent = new Intent(context, Gl.getMainActivityClass());
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from outside an activity
                // context, as with a widget click.
                actIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                actIntent.setAction("com.dradenix.mjweather.olympic.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE");
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, actIntent, 0);
                updateViews.setOnClickPendingIntent(R.id.TextInfoLeftHotArea, pendingIntent);
                updateViews.setOnClickPendingIntent(R.id.TextInfoRightHotArea, pendingIntent);
            }
        }

        // Returns the same RemoteViews it was given, changed in place.
        return updateViews;
    }
}
