/*
 * Shows a dialog with two cyclic wheels for choosing an hour and a minute, and passes the choice
 * to a callback. Both constructors go through initData, which stores the callback and start
 * values, sets the buttons, title and icon, inflates the layout, and only then fills the wheels.
 * The wheels read mInitialHour and mInitialMinute, so those fields must be set before
 * setTimePickerView runs.
 */
package com.dradenix.mjweather.olympic.daysmatter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.dradenix.mjweather.olympic.R;

public class DaysMatterTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private Context mContext;
    private OnTimeSetListener mCallback;

    private WheelView mHourView;
    private WheelView mMinuteView;
    private int mInitialHour;
    private int mInitialMinute;

    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }

    public DaysMatterTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute) {
    	super(context);
    	
        initData(context, callBack, hourOfDay, minute);
    }

    public DaysMatterTimePickerDialog(Context context, int theme, OnTimeSetListener callBack, int hourOfDay, int minute) {
        super(context, theme);
        initData(context, callBack, hourOfDay, minute);
    }

    private void initData(Context context, OnTimeSetListener callBack, int hourOfDay, int minute){
		mContext = context;
        mCallback = callBack;
        mInitialHour = hourOfDay;
        mInitialMinute = minute;

        // The positive button reports to this class's onClick. The cancel button has no listener,
        // so it closes the dialog without calling the callback.
        setButton(context.getResources().getString(R.string.setting_btn), this);
        setButton2(context.getResources().getString(R.string.cancel_btn), (DialogInterface.OnClickListener) null);
        
        setIcon(R.drawable.icon);
        setTitle(context.getResources().getString(R.string.dialog_title_time));

        LayoutInflater inflater = LayoutInflater.from(context);
        View timePickerView = inflater.inflate(R.layout.layout_picker_view_time, null);
        
        setView(timePickerView);
        
        // This must come after the start values are stored, because the adapters and the selected
        // items are built from them.
        setTimePickerView(timePickerView);
    }
    
    /**
     * set time picker view
     * 
     * @param view
     */
    private void setTimePickerView(View view){
        mHourView = (WheelView) view.findViewById(R.id.hour);
        // The range starts at 0, so an item's index equals its value. For example, hour 7 is item
        // 7, which lets onClick pass getCurrentItem() straight through as the hour.
        mHourView.setViewAdapter(new DateNumericAdapter(mContext, 0, 23, mInitialHour, "%02d"));
        mHourView.setCyclic(true);
        mHourView.setCurrentItem(mInitialHour);

        mMinuteView = (WheelView) view.findViewById(R.id.minute);
        mMinuteView.setViewAdapter(new DateNumericAdapter(mContext, 0, 59, mInitialMinute, "%02d"));
        mMinuteView.setCyclic(true);
        mMinuteView.setCurrentItem(mInitialMinute);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With a null callback the chosen time is dropped.
        if (mCallback != null) {
            mCallback.onTimeSet(mHourView.getCurrentItem(), mMinuteView.getCurrentItem());
        }
    }
}
