package com.dradenix.mjweather.olympic.common;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.data.WeatherDayDetailInfo;
import com.dradenix.mjweather.olympic.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's cities and their weather, in the order they were added.
 */
public class WeatherData
{
    private static final List<CityWeatherInfo> sCities = new ArrayList<CityWeatherInfo>();

    /** The city at index; an empty one (ST_NOSET) when there is none. Never null. */
    public static synchronized CityWeatherInfo getCityInfo(int index)
    {
        if (index < 0 || index >= sCities.size())
        {
            return new CityWeatherInfo();
        }
        return sCities.get(index);
    }

    public static synchronized int getCityCount()
    {
        return sCities.size();
    }

    public static synchronized boolean hasMoreCity()
    {
        return sCities.size() > 1;
    }

    /** The names of the cities, index for index. */
    public static synchronized List<String> getAvailableCityNameList()
    {
        List<String> names = new ArrayList<String>();
        for (CityWeatherInfo city : sCities)
        {
            names.add(city.mCityName);
        }
        return names;
    }

    /** Adds a city (or finds it when already there) and returns its index. */
    public static synchronized int addCity(int cityId, String cityName)
    {
        for (int i = 0; i < sCities.size(); i++)
        {
            if (sCities.get(i).mCityId == cityId)
            {
                return i;
            }
        }
        CityWeatherInfo city = new CityWeatherInfo();
        city.mCityId = cityId;
        city.mCityName = cityName;
        sCities.add(city);
        return sCities.size() - 1;
    }

    /**
     * The share text of a city: its name and the first days of its forecast, e.g.
     * "北京：05/01 周三 晴 12~25°C 北风3级；..."; with withRegards the user's words follow.
     */
    public static synchronized String getCityWeatherDescription(int city, int days, boolean withRegards)
    {
        CityWeatherInfo info = getCityInfo(city);
        StringBuilder text = new StringBuilder(info.mCityName).append("：");
        for (int i = 0; i < days && i < info.mWeatherDayDetailInfoList.size(); i++)
        {
            WeatherDayDetailInfo day = info.mWeatherDayDetailInfoList.get(i);
            if (i > 0)
            {
                text.append("；");
            }
            text.append(day.mDate.length() > 5 ? day.mDate.substring(5) : day.mDate).append(' ')
                    .append(Util.GetZhouWeekName(day.mWeek)).append(' ').append(day.mHighWeatherDescription).append(' ')
                    .append(day.mLowTemperature).append('~').append(day.mHighTemperature).append("°C ")
                    .append(day.mWindDirection).append(day.mWindSpeed).append("级");
        }
        text.append("。");
        if (withRegards && Gl.getSharePersonalRegards().length() > 0)
        {
            text.append(Gl.getSharePersonalRegards());
        }
        return text.toString();
    }
}
