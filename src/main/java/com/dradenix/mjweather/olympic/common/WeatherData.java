/*
 * Keeps the user's cities in one static list shared by the whole app, indexed in insertion order.
 * Every public method locks the class, so readers never see a half-made change. load rebuilds the
 * list from the city file and from each city's saved answer, which
 * WeatherUpdateService.parseWeather parses again. addCity and setCityWeather change the list and
 * then rewrite the whole city file through save. setWeather is the one place that copies parsed
 * weather into a city and marks it ST_OK.
 */
package com.dradenix.mjweather.olympic.common;

import android.content.Context;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.data.WeatherDayDetailInfo;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;
import com.dradenix.mjweather.olympic.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's cities and their weather, in the order they were added. They are kept across
 * restarts in private files: CITY_FILE lists the cities (id, name, last update time, one a
 * line), and each city's last weather answer is kept as "weather_<id>.xml".
 */
public class WeatherData
{
    private static final String TAG = "WeatherData";
    private static final String CITY_FILE = "cities.txt";

    /**
     * Its positions are the city indexes used everywhere else, so entries must not be reordered.
     */
    private static final List<CityWeatherInfo> sCities = new ArrayList<CityWeatherInfo>();

    /** The city at index; an empty one (ST_NOSET) when there is none. Never null. */
    public static synchronized CityWeatherInfo getCityInfo(int index)
    {
        // An out-of-range index gets a fresh object that is not in the list, so changes made to it
        // are lost.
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
    public static synchronized ArrayList<String> getAvailableCityNameList()
    {
        ArrayList<String> names = new ArrayList<String>();
        for (CityWeatherInfo city : sCities)
        {
            names.add(city.mCityName);
        }
        return names;
    }

    /** Adds a city (or finds it when already there) and returns its index. */
    public static synchronized int addCity(int cityId, String cityName)
    {
        // Cities are matched by id: a known id returns its old index, keeps its old name and
        // writes nothing.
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
        save();
        // A new city is appended, so its index is the old count.
        return sCities.size() - 1;
    }

    /** Puts a freshly parsed weather into city (ST_OK), and keeps the answer it came from. */
    public static synchronized void setCityWeather(CityWeatherInfo city, CityWeatherInfo weather, String xml)
    {
        // Stamps the update with the device's local time, in the format that
        // CityWeatherInfo.m_lastUpdateTime expects.
        setWeather(city, weather, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        try
        {
            // One file per city id, overwritten on each update; load parses it again at the next
            // start.
            FileOutputStream out = Gl.Ct().openFileOutput("weather_" + city.mCityId + ".xml", Context.MODE_PRIVATE);
            out.write(xml.getBytes("UTF-8"));
            out.close();
        }
        catch (Exception e)
        {
            MojiLog.e(TAG, "save weather", e);
        }
        // Rewrites the city file so the new update time survives a restart.
        save();
    }

    /** Reads the cities and their last weather again, as at the app's start. */
    public static synchronized void load()
    {
        // Cleared first so a second load replaces the cities rather than adding them twice.
        sCities.clear();
        File list = Gl.Ct().getFileStreamPath(CITY_FILE);
        // No city file means a first start, so the list stays empty.
        if (!list.exists())
        {
            return;
        }
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(list), "UTF-8"));
            for (String line = in.readLine(); line != null; line = in.readLine())
            {
                // The limit -1 keeps trailing empty fields: a city that was never updated is saved
                // with an empty time and still yields three fields, so fields[2] exists.
                String[] fields = line.split("\t", -1);
                CityWeatherInfo city = new CityWeatherInfo();
                // A line that does not parse throws to the outer catch, which ends the reading;
                // cities read before it stay in the list.
                city.mCityId = Integer.parseInt(fields[0]);
                city.mCityName = fields[1];
                try
                {
                    // A missing or unparsable answer file only skips the weather: the city is
                    // still added, as ST_NOSET with empty weather.
                    CityWeatherInfo weather = WeatherUpdateService.parseWeather(readFile("weather_" + city.mCityId + ".xml"));
                    setWeather(city, weather, fields[2]);
                }
                catch (Exception e)
                {
                    MojiLog.d(TAG, "no weather kept for " + city.mCityName);
                }
                sCities.add(city);
            }
            in.close();
        }
        catch (Exception e)
        {
            MojiLog.e(TAG, "load cities", e);
        }
    }

    private static void save()
    {
        StringBuilder text = new StringBuilder();
        for (CityWeatherInfo city : sCities)
        {
            // One line per city, tab-separated, in the field order that load reads back.
            text.append(city.mCityId).append('\t').append(city.mCityName).append('\t').append(city.m_lastUpdateTime).append('\n');
        }
        try
        {
            FileOutputStream out = Gl.Ct().openFileOutput(CITY_FILE, Context.MODE_PRIVATE);
            out.write(text.toString().getBytes("UTF-8"));
            out.close();
        }
        catch (Exception e)
        {
            MojiLog.e(TAG, "save cities", e);
        }
    }

    private static void setWeather(CityWeatherInfo city, CityWeatherInfo weather, String updateTime)
    {
        // The parsed object's lists and records are shared, not copied; setting the fields one by
        // one keeps the city's own id and name.
        city.mWeatherMainInfo = weather.mWeatherMainInfo;
        city.mWeatherDayDetailInfoList = weather.mWeatherDayDetailInfoList;
        city.mWeatherAlertInfoList = weather.mWeatherAlertInfoList;
        city.mWeatherTrendInfoList = weather.mWeatherTrendInfoList;
        city.mPMInfo = weather.mPMInfo;
        city.m_lastUpdateTime = updateTime;
        city.mShowType = CityWeatherInfo.ShowType.ST_OK;
    }

    private static String readFile(String name) throws Exception
    {
        FileInputStream in = Gl.Ct().openFileInput(name);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the file, which ends the loop.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer))
        {
            data.write(buffer, 0, n);
        }
        in.close();
        return data.toString("UTF-8");
    }

    /**
     * The share text of a city: its name and the first days of its forecast, e.g.
     * "北京：05/01 周三 晴 12~25°C 北风3级；..."; with withRegards the user's words follow.
     */
    public static synchronized String getCityWeatherDescription(int city, int days, boolean withRegards)
    {
        CityWeatherInfo info = getCityInfo(city);
        StringBuilder text = new StringBuilder(info.mCityName).append("：");
        // Stops after days entries or at the end of the forecast, whichever comes first; days 0
        // gives only the name, the colon and the closing mark.
        for (int i = 0; i < days && i < info.mWeatherDayDetailInfoList.size(); i++)
        {
            WeatherDayDetailInfo day = info.mWeatherDayDetailInfoList.get(i);
            if (i > 0)
            {
                text.append("；");
            }
            // A "yyyy/MM/dd" date loses its first five characters and shows as "MM/dd"; a shorter
            // date is kept whole.
            text.append(day.mDate.length() > 5 ? day.mDate.substring(5) : day.mDate).append(' ')
                    .append(Util.GetZhouWeekName(day.mWeek)).append(' ').append(day.mHighWeatherDescription).append(' ')
                    .append(day.mLowTemperature).append('~').append(day.mHighTemperature).append("°C ")
                    .append(day.mWindDirection).append(day.mWindSpeed).append("级");
        }
        text.append("。");
        // The regards are added only when asked for and not empty.
        if (withRegards && Gl.getSharePersonalRegards().length() > 0)
        {
            text.append(Gl.getSharePersonalRegards());
        }
        return text.toString();
    }
}
