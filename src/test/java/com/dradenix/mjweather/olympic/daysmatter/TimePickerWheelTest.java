/*
 * Drags the hour wheel of DaysMatterTimePickerDialog with synthetic touch events and checks that
 * moving on from 23 wraps to 0, that the change listener sees a single change, and that OK reports
 * the new hour with the minute left at 30. The dialog is shown and the main looper idled first, so
 * the wheel is laid out and has a height against which the drag is measured.
 */
package com.dradenix.mjweather.olympic.daysmatter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dradenix.mjweather.olympic.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimePickerWheelTest
{
    private static void touch(WheelView wheel, int action, long downTime, long time, float y)
    {
        // Touches at the wheel's horizontal centre with no meta state; the event is recycled once
        // dispatched.
        MotionEvent e = MotionEvent.obtain(downTime, time, action, wheel.getWidth() / 2f, y, 0);
        wheel.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void draggingTheHourPastMidnightWrapsToZeroAndOkReportsIt()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] set = {-1, -1};
        DaysMatterTimePickerDialog dialog = new DaysMatterTimePickerDialog(activity,
                new DaysMatterTimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(int hourOfDay, int minute)
                    {
                        set[0] = hourOfDay;
                        set[1] = minute;
                    }
                }, 23, 30);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        WheelView hour = (WheelView) dialog.findViewById(R.id.hour);
        final List<String> changes = new ArrayList<String>();
        hour.addChangingListener(new OnWheelChangedListener()
        {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                changes.add(oldValue + ">" + newValue);
            }
        });

        // One item is taken as a fifth of the wheel's height, and the drag starts at its middle.
        float itemHeight = hour.getHeight() / 5f;
        float y = hour.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(hour, MotionEvent.ACTION_DOWN, t, t, y);
        // Moving up 1.3 items passes one item; the same point is repeated a second later so the
        // finger rests before it lifts.
        touch(hour, MotionEvent.ACTION_MOVE, t, t + 100, y - itemHeight * 1.3f);
        touch(hour, MotionEvent.ACTION_MOVE, t, t + 1000, y - itemHeight * 1.3f);
        touch(hour, MotionEvent.ACTION_UP, t, t + 1000, y - itemHeight * 1.3f);
        // A second of looper time lets the wheel finish settling before its item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Exactly one change from 23 to 0, not a pass through 24 or back to 23.
        assertEquals("[23>0]", changes.toString());
        assertEquals(0, hour.getCurrentItem());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, set[0]);
        assertEquals(30, set[1]);
    }
}
