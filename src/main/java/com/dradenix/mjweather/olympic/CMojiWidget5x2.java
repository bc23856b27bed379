/*
 * Handles taps on the widget's hot areas by matching the action string and running one handler for
 * it. The top-left, top-right and bottom-right buttons first offer the tap to a custom loader slot
 * (1, 2 or 3) and fall back to the clock, the calendar or a weather refresh. The bottom-left
 * button switches the current city, and the bottom-middle button opens the main activity.
 */
package com.dradenix.mjweather.olympic;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;
import com.dradenix.mjweather.olympic.util.Util;
import com.dradenix.mjweather.olympic.widget.AbstractWidget;

public class CMojiWidget5x2 extends AbstractWidget {
	private static final String TAG = "CMojiWidget5x2";

	public CMojiWidget5x2() {
		MojiLog.v(TAG, "constructed");
	}

	@Override
    protected String getWidgetType() {
        return "5x2";
    }

	@Override
	protected void onHotArea(Context context, String action) {
		MojiLog.v(TAG, "onHotArea: " + action);
		
		// Actions are compared by exact string equality, so an unmatched action does nothing,
		// while a null action throws at equals.
		if (action.equals("com.dradenix.mjweather.olympic.widget.LEFT_BITMAP_BUTTON")) {
			// 1: custom loader slot for the left button, falls back to the clock
			boolean isCalled = Util.widgetIntentCustomLoader(context, 1, "4x2");
			if (!isCalled) {
				// Inside this branch isCalled is always false, so false is what gets passed on.
				Util.IntentClock(context, isCalled);
			}
		} else if (action.equals("com.dradenix.mjweather.olympic.widget.RIGHT_BITMAP_BUTTON")) {
			// 2: custom loader slot for the right button, falls back to the calendar
			boolean isCalled = Util.widgetIntentCustomLoader(context, 2, "4x2");
			if (!isCalled) {
				Util.intentCalendar(context, isCalled);
			}
		} else if (action.equals("com.dradenix.mjweather.olympic.widget.LEFT_BOTTOM_BITMAP_BUTTON")) {
            // With no other city to switch to, only a long toast is shown and the city index is
            // left as is.
            if (WeatherData.hasMoreCity() == false) {
                Toast.makeText(context, R.string.Widget_check_Nocity, Toast.LENGTH_LONG).show();
            } else {
                // Switch the city first so that the toast names the city switched to.
                changeCityIndex(context);
                String cityName = WeatherData.getCityInfo(Gl.getCurrentCityIndex()).mCityName;
                Toast.makeText(context, Gl.Ct().getResources().getString(R.string.Widget_check_city) + cityName
                        + Gl.Ct().getResources().getString(R.string.please_wating), Toast.LENGTH_SHORT).show();
            }
		} else if (action.equals("com.dradenix.mjweather.olympic.widget.MIDDLE_BOTTOM_BITMAP_BUTTON")) {	
		    Intent intent = new Intent(context, Gl.getMainActivityClass());
            intent.setAction(Intent.ACTION_MAIN);
            // A widget callback's context is not an activity, and starting an activity from such a
            // context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
		} else if (action.equals("com.dradenix.mjweather.olympic.widget.RIGHT_BOTTOM_BITMAP_BUTTON")) {
			// 刷新action
			boolean isCalled = Util.widgetIntentCustomLoader(context, 3, "4x2");
			if (!isCalled) {
			    // Offline, the refresh is skipped and only a long toast is shown.
			    if (Util.isConnectInternet(context) == false) {
			        Toast.makeText(context, R.string.dialog_nonetwork, Toast.LENGTH_LONG).show();
			    } else {
	                String cityName = WeatherData.getCityInfo(Gl.getCurrentCityIndex()).mCityName;
	                Toast.makeText(Gl.Ct(), Gl.Ct().getResources().getString(R.string.Toast_updating) + cityName
	                        + Gl.Ct().getResources().getString(R.string.please_wating), Toast.LENGTH_SHORT).show();
		            // The toast names the current city before the update service is started.
		            WeatherUpdateService.start(true);
	            }
			}
		}
	}
}
