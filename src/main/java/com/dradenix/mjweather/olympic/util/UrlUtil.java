/*
 * Builds the relative request paths of the weather, weibo, CDN, ad and statistics services, each
 * with the query string from getCommonPart appended. Only getAQIDownloadUrl returns a full
 * address, which HttpUtil.buildUrl joins from DOWNLOAD_HOST and a path.
 */
package com.dradenix.mjweather.olympic.util;

import android.os.Build;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.util.http.HttpUtil;

/**
 * The paths and query strings of the server requests; the hosts are given to HttpUtil.
 */
public class UrlUtil
{
    /**
     * The host of the weather requests; this class only names it.
     */
    public static final String WEATHER_HOST = "weather.api.example";

    /** The download server: the air-quality app, the voice data. */
    public static final String DOWNLOAD_HOST = "download.api.example";

    /** The parameters every request carries, without a leading or trailing '&'. */
    public static String getCommonPart()
    {
        // The values are read from Gl on every call, so a changed registration code or version
        // reaches the next request; e.g. getWeatherUrl(101) starts
        // "/weather/GetWeather?CityID=101&UserID=".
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

    // ---- push check, CDN and ads ----

    /** The check for a newer version and an ad (MjServerApiImpl.checkVerAd). */
    public static String getCheckPushUrl()
    {
        return "/weather/CheckVerAd?" + getCommonPart();
    }

    /** The CDN site that serves the city; signed with getCDNParameter by HttpUtil.getMD5URL. */
    public static String getCDNURL(int cityId)
    {
        return "/cdn/Site?CityID=" + cityId;
    }

    public static String getCDNParameter(int cityId)
    {
        // Adds the current time in milliseconds, so each parameter string, and with it each
        // signature, differs from the one before.
        return getCommonPart() + "&Time=" + System.currentTimeMillis();
    }

    /** Whether ads are switched on for this client. */
    public static String getAdSwitcherURL()
    {
        return "/ad/AdSwitch?" + getCommonPart();
    }

    /** The recommended apps list (ad places 1 and 2). */
    public static String getHotMDUrl()
    {
        return "/ad/HotList?" + getCommonPart();
    }

    /** The banner ads of place 3 or 4. */
    public static String getBAUrl(int place)
    {
        return "/ad/Banner?Position=" + place + "&" + getCommonPart();
    }

    /** The apps of one class. */
    public static String getOneClassifyMDUrl(int classId)
    {
        return "/ad/ClassList?ClassID=" + classId + "&" + getCommonPart();
    }

    // ---- weather screen ----

    /** The companion air-quality app's package, which the PM dialog offers to download. */
    public static String getAQIDownloadUrl()
    {
        return HttpUtil.buildUrl(DOWNLOAD_HOST, "/aqi/MjAQI.apk");
    }

    /** The app categories of the recommendations. */
    public static String getClassifysUrl()
    {
        return "/ad/Categories?" + getCommonPart();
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
