/*
 * Dialog with four wheels (calendar type, year, month, day) that picks a solar or lunar date and
 * reports it through OnDateSetListener. setDatePickerView fills the wheels from the initial
 * values. After that, one shared listener rebuilds the day wheel when the year or month changes,
 * and rebuilds the year, month and day wheels when the calendar type changes. Wheel positions are
 * zero-based offsets: the year counts from 1936, the month and day from 1. On the set button the
 * callback gets the wheel values, read through getSolarCalendar for lunar input, with a 1-based
 * month.
 */
package com.dradenix.mjweather.olympic.daysmatter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.NongliUtil;

import java.util.Calendar;

public class DaysMatterDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private static final String TAG = "DaysMatterDatePickerDialog";

    /**
     * Years 1936 to 2028 inclusive fill the year wheel; a year maps to index year - 1936, so 2020
     * becomes 84.
     */
    private static final int DEFAULT_START_YEAR = 1936;
    private static final int DEFAULT_END_YEAR = 2028;
    private static final int DEFAULT_START_MONTH = 1;
    private static final int DEFAULT_END_MONTH = 12;
    /**
     * Calendar wheel index 0 means solar; every other index is handled as lunar.
     */
    private static final int SOLAR_CALENDAR = 0;

    private Context mContext;
    private OnDateSetListener mCallBack;
    private int mInitialYear;
    private int mInitialMonth;
    private int mInitialDay;
    private int mInitialCalendar;

    private WheelView mCalendarTypeView;
    private WheelView mYearView;
    private WheelView mMonthView;
    private WheelView mDayView;

    /**
     * Receives the calendar index, the year, a 1-based month and a 1-based day when the set button
     * is pressed.
     */
    public interface OnDateSetListener {
        void onDateSet(int calendar, int year, int month, int day);
    }

    /**
     * monthOfYear and dayOfMonth are 1-based; setDatePickerView shifts them to zero-based wheel
     * indexes.
     */
    public DaysMatterDatePickerDialog(Context context, OnDateSetListener callBack, int calendar, int year, int monthOfYear, int dayOfMonth) {
        super(context);
        initData(context, callBack, calendar, year, monthOfYear, dayOfMonth);
    }

    public DaysMatterDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int calendar, int year, int monthOfYear, int dayOfMonth) {
        super(context, theme);
        initData(context, callBack, calendar, year, monthOfYear, dayOfMonth);
    }

    private void initData(Context context, OnDateSetListener callBack, int calendar, int year, int monthOfYear, int dayOfMonth) {
        mContext = context;
        mCallBack = callBack;

        mInitialCalendar = calendar;
        mInitialYear = year;
        mInitialMonth = monthOfYear;
        mInitialDay = dayOfMonth;

        // The dialog itself handles the set button; cancel has no listener and only closes the
        // dialog.
        setButton(context.getResources().getString(R.string.setting_btn), this);
        setButton2(context.getResources().getString(R.string.cancel_btn), (DialogInterface.OnClickListener) null);

        setIcon(R.drawable.icon);
        setTitle(context.getResources().getString(R.string.dialog_title_date));

        View datePickerView = LayoutInflater.from(context).inflate(R.layout.layout_picker_view_date, null);
        setView(datePickerView);
        // The wheels are filled only after the view is attached and the initial values are stored.
        setDatePickerView(datePickerView);
    }

    private void setDatePickerView(View datePickerView) {
        mCalendarTypeView = (WheelView) datePickerView.findViewById(R.id.calendar);
        mYearView = (WheelView) datePickerView.findViewById(R.id.year);
        mMonthView = (WheelView) datePickerView.findViewById(R.id.month);
        mDayView = (WheelView) datePickerView.findViewById(R.id.day);

        // Order matters: the month and day wheels need the calendar type, and the day count needs
        // the year and month.
        updateCalendars(mInitialCalendar);
        updateYears(mInitialYear);
        updateMonths(mInitialCalendar, mInitialMonth - 1);
        updateDays(mInitialCalendar, mInitialYear, mInitialMonth - 1, mInitialDay - 1);
    }

    /**
     * Runs when the calendar type wheel changes. It reads the date the wheels currently hold
     * through DateBean (or NongliUtil, for lunar) for the new type, then resets the year, month
     * and day wheels to that date.
     */
    private void updateCalendarPicker(int calendarType) {
        // Solar branch: Calendar's MONTH is already zero-based, so it serves as the index
        // directly, while the day is shifted down by one.
        if (calendarType == SOLAR_CALENDAR) {
            Calendar solarCalendar = getSolarCalendar();
            updateYears(solarCalendar.get(Calendar.YEAR));
            updateMonths(calendarType, solarCalendar.get(Calendar.MONTH));
            updateDays(calendarType, solarCalendar.get(Calendar.YEAR), solarCalendar.get(Calendar.MONTH), solarCalendar.get(Calendar.DAY_OF_MONTH) - 1);
        } else {
            // Lunar branch: the month and day from NongliUtil are both shifted down by one to
            // become wheel indexes.
            NongliUtil lunarCalendar = getLunarCalendar();
            updateYears(lunarCalendar.getYear());
            updateMonths(calendarType, lunarCalendar.getMonth() - 1);
            updateDays(calendarType, lunarCalendar.getYear(), lunarCalendar.getMonth() - 1, lunarCalendar.getDay() - 1);
        }
    }

    private void updateCalendars(int currentCalendar) {
        String[] calendars = mContext.getResources().getStringArray(R.array.days_matter_calendar);
        // The adapter gets the current index so it can highlight that entry.
        mCalendarTypeView.setViewAdapter(new DateArrayAdapter(mContext, calendars, currentCalendar, calendars.length));
        mCalendarTypeView.setCurrentItem(currentCalendar);
        // Each call adds the shared listener to this wheel.
        mCalendarTypeView.addChangingListener(listener);
    }

    private void updateYears(int currentYear) {
        // The adapter covers 1936 to 2028, and the selected index is the offset from 1936.
        mYearView.setViewAdapter(new DateNumericAdapter(mContext, DEFAULT_START_YEAR, DEFAULT_END_YEAR, currentYear - DEFAULT_START_YEAR));
        mYearView.setCurrentItem(currentYear - DEFAULT_START_YEAR);
        mYearView.addChangingListener(listener);
    }

    private void updateMonths(int calendarType, int currentMonth) {
        if (calendarType == SOLAR_CALENDAR) {
            // Solar months are the numbers 1 to 12, with index 0 for January.
            mMonthView.setViewAdapter(new DateNumericAdapter(mContext, DEFAULT_START_MONTH, DEFAULT_END_MONTH, currentMonth));
            mMonthView.setCurrentItem(currentMonth);
            mMonthView.addChangingListener(listener);
        } else {
            // Lunar month names come from a string array resource and are indexed the same way as
            // the solar months.
            String[] months = mContext.getResources().getStringArray(R.array.days_matter_month_nongli);
            mMonthView.setViewAdapter(new DateArrayAdapter(mContext, months, currentMonth, months.length));
            mMonthView.setCurrentItem(currentMonth);
            mMonthView.addChangingListener(listener);
        }
    }

    private void updateDays(int calendarType, int year, int month, int currentDay) {
        if (calendarType == SOLAR_CALENDAR) {
            Calendar calendar = Calendar.getInstance();
            // The first of the month, so today's day (29th-31st) cannot roll a short month over.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            // Length of the chosen month, for example 28 for February 2021 and 29 for February
            // 2020.
            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Keeps the selected index inside the month: index 30 (the 31st) in February 2021
            // becomes min(27, 30) = 27, the 28th.
            int curDaysInMonth = Math.min(maxDays - 1, currentDay);
            mDayView.setViewAdapter(new DateNumericAdapter(mContext, 1, maxDays, curDaysInMonth));
            mDayView.setCurrentItem(curDaysInMonth);
        } else {
            // NongliUtil takes a 1-based month; the day-name array is cut to this many entries
            // through the adapter's item count.
            int maxDays = NongliUtil.monthDays(year, month + 1);
            String[] days = mContext.getResources().getStringArray(R.array.days_matter_day_nongli);
            int curDaysInMonth = Math.min(maxDays - 1, currentDay);
            mDayView.setViewAdapter(new DateArrayAdapter(mContext, days, curDaysInMonth, maxDays));
            mDayView.setCurrentItem(curDaysInMonth);
        }
    }

    /**
     * Shared by all four wheels, which are told apart by view id. As an instance field it is set
     * before the constructor body runs initData, so it already exists when the wheels are filled.
     */
    OnWheelChangedListener listener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            switch (wheel.getId()) {
            case R.id.year:
            case R.id.month:
                // A year or month change rebuilds only the day wheel, with the chosen day clamped
                // to the new month's length.
                updateDays(mCalendarTypeView.getCurrentItem(), mYearView.getCurrentItem()
                        + DEFAULT_START_YEAR, mMonthView.getCurrentItem(), mDayView.getCurrentItem());
                break;
            case R.id.calendar:
                // newValue is the new calendar index, passed on as the calendar type.
                updateCalendarPicker(newValue);
                break;
            default:
                break;
            }
        }

    };

    private Calendar getSolarCalendar() {
        // Builds "year-month-day" from the wheel positions; indexes 84, 1 and 0 give "2020-2-1".
        String date = (mYearView.getCurrentItem() + DEFAULT_START_YEAR) + "-" + (mMonthView.getCurrentItem() + 1) +
                "-" + (mDayView.getCurrentItem() + 1);
        MojiLog.d(TAG, "getSolarCalendar date = " + date);

        Calendar calendar = Calendar.getInstance();
        // DateBean turns the string into a Date, and that Date sets the returned Calendar.
        calendar.setTime(DateBean.getGregorianCalendar(date));
        return calendar;
    }

    private NongliUtil getLunarCalendar() {
        // The string is only logged here.
        String date = (mYearView.getCurrentItem() + DEFAULT_START_YEAR) + "-" + (mMonthView.getCurrentItem() + 1) +
                "-" + (mDayView.getCurrentItem() + 1);
        MojiLog.d(TAG, "getLunarCalendar date = " + date);

        Calendar calendar = Calendar.getInstance();
        // The month index is already zero-based, as Calendar expects; only the date fields are
        // set, so the time of day stays the current time.
        calendar.set(mYearView.getCurrentItem() + DEFAULT_START_YEAR, mMonthView.getCurrentItem(), mDayView.getCurrentItem() + 1);
        // NongliUtil's own lunar year, month and day: as a Calendar, 二月廿九/三十 would roll into March.
        return new NongliUtil(calendar);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no callback, pressing set only closes the dialog.
        if (mCallBack != null) {
            // Solar: the wheel positions become the year, a 1-based month and a 1-based day
            // directly.
            if (mCalendarTypeView.getCurrentItem() == SOLAR_CALENDAR) {
                mCallBack.onDateSet(mCalendarTypeView.getCurrentItem(), mYearView.getCurrentItem()
                        + DEFAULT_START_YEAR, mMonthView.getCurrentItem() + 1,
                        mDayView.getCurrentItem() + 1);
            } else {
                // Lunar: the values come from getSolarCalendar instead, and Calendar's zero-based
                // month is shifted to 1-based.
                Calendar solarCalendar = getSolarCalendar();
                mCallBack.onDateSet(mCalendarTypeView.getCurrentItem(),
                        solarCalendar.get(Calendar.YEAR), solarCalendar.get(Calendar.MONTH) + 1,
                        solarCalendar.get(Calendar.DAY_OF_MONTH));
            }
        }
    }

    /**
     * Text wheel adapter that limits how many items are shown and colours the one whose index was
     * given at construction.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        /**
         * Index of the item being built, recorded by getItem.
         */
        int currentItem;
        int currentValue;
        /**
         * Items at or beyond this count are not built, which cuts the lunar day names to the
         * month's length.
         */
        int itemsCount;

        public DateArrayAdapter(Context context, String[] items, int current, int itemsCount) {
            super(context, items);
            this.itemsCount = itemsCount;
            currentValue = current;
            setTextSize(DaysMatterUtil.getPickerTextSize(context));
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // Colours the item whose index equals the value given at construction, for example the
            // current month.
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            if (index < itemsCount) {
                currentItem = index;
                return super.getItem(index, cachedView, parent);
            }
            // Returns null past itemsCount, so fewer items are shown than the array holds.
            return null;
        }
    }
}
