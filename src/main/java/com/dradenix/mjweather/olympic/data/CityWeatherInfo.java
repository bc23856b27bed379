/*
 * Holds one city's identity, state and weather. Every field starts non-null, so readers can use
 * the empty lists and strings before any weather arrives.
 */
package com.dradenix.mjweather.olympic.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the user's cities with its weather, as the weather update service parsed it.
 */
public class CityWeatherInfo
{
    /**
     * ST_NOSET until weather is stored, and ST_OK once WeatherData.setWeather has run;
     * TabSelectorActivity shows its updating indicator only for ST_UPDATING.
     */
    public enum ShowType
    {
        ST_NOSET, ST_OK, ST_UPDATING
    }

    /**
     * Keys the saved weather file and addCity's duplicate check.
     */
    public int mCityId;
    public String mCityName = "";
    public ShowType mShowType = ShowType.ST_NOSET;
    // 最后一次成功更新的时间，"yyyy-MM-dd HH:mm"，从未更新时为空
    public String m_lastUpdateTime = "";
    public WeatherMainInfo mWeatherMainInfo = new WeatherMainInfo();
    public List<WeatherDayDetailInfo> mWeatherDayDetailInfoList = new ArrayList<WeatherDayDetailInfo>();
    public List<WeatherAlertInfo> mWeatherAlertInfoList = new ArrayList<WeatherAlertInfo>();
    // 7 entries: 0..4 today and the next four days, 5 yesterday, 6 today again (the first point drawn)
    public List<WeatherTrendInfo> mWeatherTrendInfoList = new ArrayList<WeatherTrendInfo>();
    public PMInfo mPMInfo = new PMInfo();
}
