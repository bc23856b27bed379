/*
 * Handles taps on two hot areas of the 5x1 weather-bar widget. The right-bottom area tries to load
 * the 4x1 widget through Util and opens the clock if that fails. The left-bottom area launches the
 * main activity. Any other action is only logged.
 */
package com.dradenix.mjweather.olympic;

import android.content.Context;
import android.content.Intent;

import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.Util;
import com.dradenix.mjweather.olympic.widget.AbstractWidget;

/**
 * 巨型天气条 Widget
 *
 */
public class CMojiWidget5x1 extends AbstractWidget {

    private static final String TAG = "CMojiWidget5x1";

    public CMojiWidget5x1() {
        MojiLog.v(TAG, "constructed");
    }

    @Override
    protected String getWidgetType() {
        return "5x1";
    }

    @Override
    protected void onHotArea(Context context, String act) {
        MojiLog.v(TAG, "onHotArea: " + act);

        /** 跳至4x1, 失败则打开时钟 */
        if (act.equals("com.dradenix.mjweather.olympic.widget.RIGHT_BOTTOM_BITMAP_BUTTON")) {
        	// The clock fallback runs only when this returns false.
        	boolean isCalled = Util.widgetIntentCustomLoader(context, 2, "4x1");
			if (isCalled == false) {
				 Util.IntentClock(context, isCalled);
			 }
        }
        /** 打开墨迹天气 */
        else if (act.equals("com.dradenix.mjweather.olympic.widget.LEFT_BOTTOM_BITMAP_BUTTON")) {
            Intent i = new Intent(context, Gl.getMainActivityClass());
            i.setAction(Intent.ACTION_MAIN);
            // NEW_TASK is required because a widget's context is not an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(i);
        }
    }
}
