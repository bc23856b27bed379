/*
 * Holds one forecast day's high and low temperatures, weather icon id and weekday as public
 * fields.
 */
package com.dradenix.mjweather.olympic.data;

public class ForecastInfo {
    public int mId;
    public int mHighTemperature; // 高温
    public int mLowTemperature; // 低温
    public int mWeatherIconId; // 天气图标Id
    public boolean mIsEmpty = true;
    public int mWeek;// 星期
}
