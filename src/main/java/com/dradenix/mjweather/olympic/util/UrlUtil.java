package com.dradenix.mjweather.olympic.util;

import android.os.Build;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.util.http.HttpUtil;

/**
 * The paths and query strings of the server requests; the hosts are given to HttpUtil.
 */
public class UrlUtil
{
    public static final String WEATHER_HOST = "weather.api.example";

    /** The parameters every request carries, without a leading or trailing '&'. */
    public static String getCommonPart()
    {
        return "UserID=" + Gl.getRegCode() + "&Platform=Android&Version=" + Gl.getVersion()
                + "&PartnerKey=" + Gl.getPartnerID() + "&BaseOSVer=" + Build.VERSION.SDK_INT + "&Device=phone";
    }

    /** The weather of one city: current conditions, forecast, trend, day details, alerts and PM. */
    public static String getWeatherUrl(int cityId)
    {
        return "/weather/GetWeather?CityID=" + cityId + "&" + getCommonPart();
    }

    /** The signed query of the recommended (hot) apps. */
    public static String getHotMDUrl() throws Exception
    {
        return HttpUtil.getMD5URL("/ad/GetHotList", getCommonPart());
    }

    /** The signed query of one category's apps; category 0 is every app. */
    public static String getOneClassifyMDUrl(int classifyId) throws Exception
    {
        return HttpUtil.getMD5URL("/ad/GetCategoryApps", "CategoryID=" + classifyId + "&" + getCommonPart());
    }

    /** The signed query of the app categories. */
    public static String getClassifysUrl() throws Exception
    {
        return HttpUtil.getMD5URL("/ad/GetCategories", getCommonPart());
    }

    /** The signed query of the banner apps at an ad place (3, 4). */
    public static String getBAUrl(int place) throws Exception
    {
        return HttpUtil.getMD5URL("/ad/GetBanner", "Position=" + place + "&" + getCommonPart());
    }

    /** Whether ads are on. */
    public static String getAdSwitcherURL()
    {
        return "/ad/AdSwitch?" + getCommonPart();
    }

    /** The ad statistics query; AdUtil appends &ADID=&Position=&Category=&Order=&Action=. */
    public static String getUploadADUrlPrefix()
    {
        return "/ad/Stats?" + getCommonPart();
    }

    /** A page view of a city's weather, counted by the statistics server. */
    public static String getUploadUVPVPrefix(int cityId)
    {
        return "/stat/PVUV?CityID=" + cityId + "&" + getCommonPart();
    }
}
