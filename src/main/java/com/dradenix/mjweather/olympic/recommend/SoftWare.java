/*
 * A plain holder of one app's fields, filled through its setters and read by the list, the detail
 * screen and the download button.
 */
package com.dradenix.mjweather.olympic.recommend;

/**
 * One recommended app, as AppListParser reads it from an <app> element.
 */
public class SoftWare
{
    /**
     * Identifies the app within a slot's list: the detail screen matches on it, and both screens
     * build the icon's cache name "icon_<appid>.png" from it.
     */
    private String appid = "";
    private String appName = "";
    /**
     * Checked with AppUtil.isInstalled to show installed, and handed to TaskBarDownloader with the
     * download URL.
     */
    private String packageName = "";
    private String version = "";
    private long size;
    private String appIconUrl = "";
    private String appBannerUrl = "";
    /**
     * Also serves as the key AppUtil.isDownloading uses to tell whether this app is already being
     * downloaded.
     */
    private String downloadUrl = "";
    /**
     * String fields start as an empty string, so an unset field is never null; the setters store
     * whatever they get, null included.
     */
    private String description = "";

    public String getAppid()
    {
        return appid;
    }

    public void setAppid(String appid)
    {
        this.appid = appid;
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    /** The APK's size in bytes; 0 if unknown. */
    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public String getAppIconUrl()
    {
        return appIconUrl;
    }

    public void setAppIconUrl(String appIconUrl)
    {
        this.appIconUrl = appIconUrl;
    }

    public String getAppBannerUrl()
    {
        return appBannerUrl;
    }

    public void setAppBannerUrl(String appBannerUrl)
    {
        this.appBannerUrl = appBannerUrl;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl)
    {
        this.downloadUrl = downloadUrl;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
