/*
 * Holds version update details and advertisement fields as public values. clean() blanks the
 * strings, zeroes the status code and restores mUpdateOptional to its default of true.
 */
package com.dradenix.mjweather.olympic.data;

public class PushInfo {

    public String mDateVersion;
    public int mStatusCode;
    public String mVersionInfo;
    public String mVersionMarketUrl;
    public String mVersionMojiUrl;    
    public boolean mUpdateOptional = true;  // 是否可选更新
    public boolean mSample;  // 是否是示例
    public String mAdTitle;          // 广告主标题
    public String mAdUrl;               // 广告url
    public String mAdDesc;              // 广告描述
    public String mAdOm;

    public PushInfo() {

    }
    
    /**
     * mSample is not touched here, so it keeps its previous value through a clean.
     */
    public void clean(){
        this.mDateVersion = "";
        this.mStatusCode = 0;
        this.mVersionInfo ="";
        this.mVersionMarketUrl = "";
        this.mVersionMojiUrl = "";
        this.mUpdateOptional = true;
        this.mAdTitle = "";
        this.mAdUrl = "";
        this.mAdDesc = "";
        this.mAdOm = "";
    }

}
