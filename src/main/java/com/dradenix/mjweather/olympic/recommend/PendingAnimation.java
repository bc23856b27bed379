/*
 * Wraps an activity so a caller can replace its next screen transition; rightToLeft takes effect
 * only when called right after startActivity or finish.
 */
package com.dradenix.mjweather.olympic.recommend;

import android.app.Activity;

import com.dradenix.mjweather.olympic.R;

/**
 * The transition of a screen opened from the recommendations.
 */
public class PendingAnimation
{
    private final Activity mActivity;

    public PendingAnimation(Activity activity)
    {
        mActivity = activity;
    }

    /** The new screen slides in from the right, the old one out to the left. */
    public void rightToLeft()
    {
        mActivity.overridePendingTransition(R.anim.activity_from_right_in, R.anim.activity_to_left_out);
    }
}
