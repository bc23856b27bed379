package com.dradenix.mjweather.olympic.util;

import android.os.Build;

import com.dradenix.mjweather.olympic.Gl;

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

    /** The SMS register request of the weibo server: it answers the long number for the SIM's ISP. */
    public static String getWEIBOUrl(String isp)
    {
        return "/weibo/SMSRegister?ISP=" + isp + "&" + getCommonPart();
    }
}
