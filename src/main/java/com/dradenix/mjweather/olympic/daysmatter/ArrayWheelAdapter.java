/*
 * Supplies WheelView rows from an array: each element becomes the text of a centred TextView,
 * reusing the passed view when it is already a TextView. Styling is reapplied on every getItem
 * through configureTextView, which subclasses extend. The array is never watched, so observers are
 * accepted and ignored.
 */
package com.dradenix.mjweather.olympic.daysmatter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的数组适配器：每项一个居中的 TextView，显示数组元素的文字。
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter
{
    private static final int DEFAULT_TEXT_COLOR = 0xFF101010;
    private static final int DEFAULT_TEXT_SIZE = 18;
    private static final int ITEM_PADDING = 8;

    protected Context mContext;
    private T[] mItems;
    private int mTextSize = DEFAULT_TEXT_SIZE;

    public ArrayWheelAdapter(Context context, T[] items)
    {
        mContext = context;
        mItems = items;
    }

    /** 文字大小（sp） */
    public void setTextSize(int textSize)
    {
        mTextSize = textSize;
    }

    @Override
    public int getItemsCount()
    {
        return mItems.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent)
    {
        // Out-of-range indexes give null; WheelView then asks getEmptyItem for that row instead.
        if (index < 0 || index >= mItems.length)
        {
            return null;
        }
        TextView view = getTextView(convertView);
        view.setText(String.valueOf(mItems[index]));
        // Styled after the text is set, on every call, so a recycled view never keeps another
        // row's colour or size.
        configureTextView(view);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent)
    {
        TextView view = getTextView(convertView);
        // Only the text is cleared: a reused view keeps its earlier style, and a new one has
        // TextView defaults.
        view.setText("");
        return view;
    }

    /** 每次取项时设置文字样式；子类可再改颜色、字体 */
    protected void configureTextView(TextView view)
    {
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        view.setPadding(0, ITEM_PADDING, 0, ITEM_PADDING);
    }

    private TextView getTextView(View convertView)
    {
        return convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
    }

    /** 数组内容不变，无需通知 */
    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
    }
}
