package cn.domob.android.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Domob ad SDK's banner view (the SDK can't be had here): a plain placeholder
 * that shows the word "广告" on a grey bar. It requests nothing.
 */
public class DomobAdView extends TextView
{
    public DomobAdView(Activity activity)
    {
        super(activity);
        setText("广告");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.GRAY);
        setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
    }

    /** Seconds between ad requests in the SDK; this view requests none. */
    public void setRequestInterval(int seconds)
    {
    }
}
