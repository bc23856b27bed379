/*
 * Plain holder for one day of the temperature trend; fields are public and mIsEmpty starts true.
 */
package com.dradenix.mjweather.olympic.data;

/**
 * One day of the temperature trend.
 */
public class WeatherTrendInfo
{
    public String mDate = ""; // "yyyy/MM/dd"
    public int mHighTemperature;
    public int mLowTemperature;
    public int mHighWeatherID; // 白天天气
    public int mLowWeatherID; // 夜间天气
    public boolean mIsEmpty = true;
}
