/*
 * Holds one city's air quality reading, particulate amounts and publish time as public fields.
 * setQualityLevel derives the level and description strings from mQualityIndex, so the index must
 * be set before it is called. clear() resets every field to zero or an empty string.
 */
package com.dradenix.mjweather.olympic.data;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;

public class PMInfo {

    public int mPMCityId;// 城市Id
    public String mPMCityName;// 城市名称
    public int mQualityIndex;// 空气质量指数
    public String mQualityLevel;       // 空气质量等级
    public String mQualityDescribe;     // 空气质量描述
    public float mPM2p5;    // pm2.5含量
    public float mPM10;     // pm10含量
    public String mPublishTime;// 发布时间

    /**
     * Picks a band from mQualityIndex, where each band excludes its lower bound and includes its
     * upper one: 1–50, 51–100, 101–150, 151–200, 201–250, 251–300, 301–500 and above 500. For
     * example, 120 fails the first two tests and lands in (100, 150], which gives the third level
     * and description. An index of zero or below matches no branch, so both strings keep whatever
     * values they had.
     */
    public void setQualityLevel() {
        if (mQualityIndex > 0 && mQualityIndex <= 50) {
            // Each band reads its level and its description from a matching pair of string
            // resources through Gl.Ct().getString.
            mQualityLevel = Gl.Ct().getString(R.string.pm_leavel_1);
            mQualityDescribe = Gl.Ct().getString(R.string.pm_describe_1);
        } else if (mQualityIndex > 50 && mQualityIndex <= 100) {
            mQualityLevel = Gl.Ct().getString(R.string.pm_leavel_2);
            mQualityDescribe = Gl.Ct().getString(R.string.pm_describe_2);
        } else if (mQualityIndex > 100 && mQualityIndex <= 150) {
            mQualityLevel = Gl.Ct().getString(R.string.pm_leavel_3);
            mQualityDescribe = Gl.Ct().getString(R.string.pm_describe_3);
        } else if (mQualityIndex > 150 && mQualityIndex <= 200) {
            mQualityLevel = Gl.Ct().getString(R.string.pm_leavel_4);
            mQualityDescribe = Gl.Ct().getString(R.string.pm_describe_4);
        } else if (mQualityIndex > 200 && mQualityIndex <= 250) {
            mQualityLevel = Gl.Ct().getString(R.string.pm_leavel_5);
            mQualityDescribe = Gl.Ct().getString(R.string.pm_describe_5);
        } else if (mQualityIndex > 250 && mQualityIndex <= 300) {
            mQualityLevel = Gl.Ct().getString(R.string.pm_leavel_6);
            mQualityDescribe = Gl.Ct().getString(R.string.pm_describe_6);
        } else if (mQualityIndex > 300 && mQualityIndex <= 500) {
            mQualityLevel = Gl.Ct().getString(R.string.pm_leavel_7);
            mQualityDescribe = Gl.Ct().getString(R.string.pm_describe_7);
        } else if (mQualityIndex > 500) {
            mQualityLevel = Gl.Ct().getString(R.string.pm_leavel_8);
            mQualityDescribe = Gl.Ct().getString(R.string.pm_describe_8);
        }
    }

    /**
     * 变量清空
     */
    public void clear() {
        // Strings become empty rather than null; index 0 then matches no band in
        // setQualityLevel().
        mPMCityId = 0;
        mPMCityName = "";
        mQualityIndex = 0;
        mQualityLevel = "";
        mQualityDescribe = "";
        mPM2p5 = 0.0f;
        mPM10 = 0.0f;
        mPublishTime = "";
    }
}
