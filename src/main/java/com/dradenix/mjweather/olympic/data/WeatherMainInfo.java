/*
 * Plain record of a city's main weather, from the current conditions to the forecast list; strings
 * start empty, numbers at zero and the list empty until a parser fills them.
 */
package com.dradenix.mjweather.olympic.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The current conditions of a city and its four forecast days.
 */
public class WeatherMainInfo
{
    /**
     * Kept apart from CityWeatherInfo.mCityName, which is the name that the title and the share
     * text show.
     */
    public String mCityName = "";
    public boolean mIsSpecCity; // 只有预报、没有实况的城市
    public int mCurrentTemperature;
    public String mWeatherDescription = "";
    public int mWeatherId;
    public int mHighTemperature; // 100: 没有高温，只显示低温
    public int mLowTemperature;
    public String mWindDirection = "";
    public String mWindSpeed = "";
    public int mHumidity;
    public String mUV = "";
    public String mSolarUpdateDate = ""; // 发布日期 "yyyy/MM/dd"
    public String mLunarUpdateDate = "";
    public String mLastUpdateTime = ""; // 发布时间 "HH:mm"
    public int mTimezone; // 城市所在时区，相对 GMT 的小时数
    public int mDaylight; // 1: 白天
    public int mBeforeDawn; // 1: 黎明前
    public List<ForecastInfo> mForecastInfoList = new ArrayList<ForecastInfo>();
}
