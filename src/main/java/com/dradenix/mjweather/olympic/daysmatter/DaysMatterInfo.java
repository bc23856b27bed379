/*
 * Plain holder for one saved entry; the list screen fills the id, title, category, date, weekday
 * and remaining days, the last kept as text and parsed when drawn.
 */
package com.dradenix.mjweather.olympic.daysmatter;

public class DaysMatterInfo {
    public int mId;
    public int mCalendar;
    public int mNoticeEnable;
    public int mVoiceEnable;
    public String mTitle = "";
    public String mDate;
    public String mLeftDays;
    public String mCategory;
    public String mWeekDay;
    public String mTime;
    public long mMillisecond;
    public String mRepeateType;
}
