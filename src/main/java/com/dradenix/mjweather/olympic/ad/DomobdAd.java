/*
 * Builds a LinearLayout holding one full-width Domob ad view as soon as the object is constructed;
 * callers take the finished container from getBanner and place it in their own layout.
 */
package com.dradenix.mjweather.olympic.ad;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

/**
 * 多盟广告
 * 
 */
public class DomobdAd {

	private static final String TAG = "DomobdAd";
	//发布ID
	private static final String ID="YOUR_DOMOB_PUBLISHER_ID";

	private LinearLayout banner;
	private Context context;

	public LinearLayout getBanner() {
		return banner;
	}

	public DomobdAd(Context context) {
		this.context = context;
		init();

	}

	private void init() {
		banner = new LinearLayout(context);
		// The cast throws ClassCastException unless the context passed to the constructor is an
		// Activity.
		DomobAdView adview = new DomobAdView((Activity) context);
		DomobAdManager.setPublisherId(ID);
		adview.setRequestInterval(20);
		banner.addView(adview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

}
