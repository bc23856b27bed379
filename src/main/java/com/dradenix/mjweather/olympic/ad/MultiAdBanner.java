/*
 * A FrameLayout that stacks a Domob banner and, when its weight is non-zero, a Moji banner, then
 * makes one of them visible by a weighted random draw. Both banners start INVISIBLE; changeAd runs
 * once at construction and can be called again to redraw.
 */
package com.dradenix.mjweather.olympic.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dradenix.mjweather.olympic.common.MojiLog;

import java.util.Random;

/**
 * banner广告管理类
 * 
 */
public class MultiAdBanner extends FrameLayout {
	private static final String TAG = "AdBannerMgr";
	//多盟广告
	DomobdAd domobdAd = null;
	//关闭广告图片
	ImageView rCancel = null;
	//moji广告
	MojiAdBanner adBanner = null;
	
	private Random random=new Random();
	
	//moji广告比例
	private float mojiNum=0;
	//多盟广告比例
	private float domobdNum=100;

	public MultiAdBanner(Context context) {
		super(context);
		init();
	}

	public MultiAdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MultiAdBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		MojiLog.d(TAG,"==================init()===========================");
		// With mojiNum at 0 the Moji banner is never created, so adBanner stays null.
		if(mojiNum!=0){
			adBanner = new MojiAdBanner(getContext(), 3);
			adBanner.getrCancel().setVisibility(INVISIBLE);
			addView(adBanner.getBanner());
			adBanner.getBanner().setVisibility(INVISIBLE);
		}
		
		domobdAd = new DomobdAd(getContext());
		addView(domobdAd.getBanner(),
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
		domobdAd.getBanner().setVisibility(INVISIBLE);
		changeAd();
	}

	/**
	 * 广告切换
	 */
	public void changeAd() {
		// Turns the two weights into percentages; with 0 and 100, mojiNum stays 0 and domobdNum
		// stays 100.
		mojiNum=mojiNum/(mojiNum+domobdNum)*100;
		domobdNum=domobdNum/(mojiNum+domobdNum)*100;
		
		// randomNum runs from 1 to 99, so with mojiNum 0 the first branch never runs and the Domob
		// banner is shown.
		int randomNum=random.nextInt(99)+1;
		
		MojiLog.d(TAG,randomNum+","+mojiNum+","+domobdNum);
		
		if(randomNum<=mojiNum){
			if(adBanner!=null){
				adBanner.changeAd();
				adBanner.getBanner().setVisibility(VISIBLE);
			}
			domobdAd.getBanner().setVisibility(INVISIBLE);
		}else if(mojiNum<randomNum&&randomNum<=(mojiNum+domobdNum)){
			if(adBanner!=null){
				adBanner.getBanner().setVisibility(INVISIBLE);
			}
			domobdAd.getBanner().setVisibility(VISIBLE);
		}
	}
}
