/*
 * Plain record of one forecast day; strings default to empty and numbers to zero.
 */
package com.dradenix.mjweather.olympic.data;

/**
 * The details of one forecast day, as the day-detail dialog shows them.
 */
public class WeatherDayDetailInfo
{
    /**
     * getCityWeatherDescription drops the first five characters to show MM/dd.
     */
    public String mDate = ""; // "yyyy/MM/dd"
    public int mWeek; // Calendar.DAY_OF_WEEK
    public String mKind = ""; // 温馨提示
    public String mFestival = ""; // "N|节日1|节日2;天数"
    public String mSunRise = "";
    public String mSunSet = "";
    public int mHighTemperature;
    public int mLowTemperature;
    public String mWindDirection = "";
    public String mWindSpeed = "";
    public String mHighWeatherDescription = "";
}
