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

    // ---- weather screen ----

    /** The companion air-quality app's package, which the PM dialog offers to download. */
    public static String getAQIDownloadUrl()
    {
        return HttpUtil.buildUrl("download.api.example", "/aqi/MjAQI.apk");
    }
}
