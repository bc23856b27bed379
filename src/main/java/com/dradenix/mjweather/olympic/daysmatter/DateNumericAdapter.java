/*
 * Builds one label per value from minValue to maxValue and shows the row at index current in blue.
 * getItem records the requested index before the base class styles the view, which is how
 * configureTextView knows which row it is styling.
 */
package com.dradenix.mjweather.olympic.daysmatter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.R;

/**
 * 数字滚轮（年、月、日、时、分）：min 到 max，第 current 项（初始选中的值）用蓝色显示。
 */
public class DateNumericAdapter extends ArrayWheelAdapter<String>
{
    private static final int CURRENT_TEXT_COLOR = 0xFF0000F0;

    private int mCurrentValue;
    private int mCurrentItem;

    public DateNumericAdapter(Context context, int minValue, int maxValue, int current)
    {
        this(context, minValue, maxValue, current, null);
    }

    public DateNumericAdapter(Context context, int minValue, int maxValue, int current, String format)
    {
        super(context, labels(minValue, maxValue, format));
        mCurrentValue = current;
        // The size comes from a resource, overriding DEFAULT_TEXT_SIZE.
        setTextSize(context.getResources().getInteger(R.integer.daysmatter_picker_text_size));
    }

    private static String[] labels(int minValue, int maxValue, String format)
    {
        // There are maxValue - minValue + 1 labels, e.g. 1..12 with "%02d" gives "01" to "12".
        String[] labels = new String[maxValue - minValue + 1];
        for (int i = 0; i < labels.length; i++)
        {
            labels[i] = format != null ? String.format(format, minValue + i) : Integer.toString(minValue + i);
        }
        return labels;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent)
    {
        mCurrentItem = index;
        return super.getItem(index, convertView, parent);
    }

    @Override
    protected void configureTextView(TextView view)
    {
        super.configureTextView(view);
        // current counts rows from minValue, not values: with minValue 2000 and current 12 the
        // blue row is "2012".
        if (mCurrentItem == mCurrentValue)
        {
            view.setTextColor(CURRENT_TEXT_COLOR);
        }
        view.setTypeface(Typeface.SANS_SERIF);
    }
}
