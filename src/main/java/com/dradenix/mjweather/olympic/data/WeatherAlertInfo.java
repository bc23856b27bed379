/*
 * Holds one weather alert's icon id, publish and end times, description, detail text and URL as
 * strings.
 */
package com.dradenix.mjweather.olympic.data;

public class WeatherAlertInfo {
    public String mAlertIconId;// 预警icon
    public String mPublicTime;// 预警发布时间
	public String mEndTime; // 预警结束时间
    public String mAlertDescription;// 预警描述
	public String mAlertDetailInfo;
	public String mAlertUrl;
	
	/**
	 * mAlertIconId is not reset, so it keeps its value through a clean.
	 */
	public void clean() {
        this.mPublicTime = "";
        this.mEndTime = "";
        this.mAlertDescription = "";
        this.mAlertDetailInfo = "";
        this.mAlertUrl = "";
	}
}
