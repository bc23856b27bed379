/*
 * Shows one randomly chosen recommended app as a tappable banner image for a place, using the app
 * list in RC.categorysMap. The constructor inflates the layout, then either reuses an in-memory
 * list, reads stored data when the last successful update was today, or starts an AppListAsyncTask
 * whose callback picks the banner. Tapping the image opens RecommendDetailActivity for the picked
 * app, and the close icon empties the banner. changeAd picks again from the current list.
 */
package com.dradenix.mjweather.olympic.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.recommend.AppListAsyncTask;
import com.dradenix.mjweather.olympic.recommend.AppListParser;
import com.dradenix.mjweather.olympic.recommend.AppUtil;
import com.dradenix.mjweather.olympic.recommend.AsyncImageLoader;
import com.dradenix.mjweather.olympic.recommend.RC;
import com.dradenix.mjweather.olympic.recommend.RecommendDetailActivity;
import com.dradenix.mjweather.olympic.recommend.SoftWare;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Banner广告
 * 
 */
public class MojiAdBanner {
	private static final String TAG = "MojiAdBanner";
	private FrameLayout banner;
	private ImageView rc, rCancel;
	/**
	 * The app currently shown; it stays null until a non-empty list is found, and while it is null
	 * a tap on the image does nothing.
	 */
	private SoftWare soft;
	private Context context;
	private int place;
	private ArrayList<SoftWare> softs;
	private AppListAsyncTask appListAsyncTask = null;

	public ImageView getrCancel() {
		return rCancel;
	}

	public MojiAdBanner(Context context, int place) {
		this.context = context;
		this.place = place;
		initView();
		initEvent();
	}

	public FrameLayout getBanner() {
		return banner;
	}

	private void initView() {
		banner = (FrameLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.rc_banner, null);
		rc = (ImageView) banner.findViewById(R.id.rc_banner_image);
		rCancel = (ImageView) banner.findViewById(R.id.rc_banner_cancel);
		softs = RC.categorysMap.get(place);

		// With no list in memory, the stored success time is compared with today formatted as
		// yyyy/MM/dd; an equal value means stored data is read instead of starting a new download.
		if (softs == null) {
			String updateTime = Gl.getADUpdateSuccessTime(place);
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
			if (updateTime.equals(df.format(new Date()))) {
				getExsitData();
			} else {
				getNewADData();
			}
		} else {
			updateADSuccessDeal();
		}
	}

	private void initEvent() {
		rc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (soft != null) {
					MojiLog.d(TAG,
							"==============MojiAdBanner====================");
					Intent intent = new Intent(context,
							RecommendDetailActivity.class);
					intent.putExtra("appid", soft.getAppid());
					intent.putExtra("place", place);
					context.startActivity(intent);
				}
			}
		});
		rCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the image and the close icon from the frame, leaving it empty.
				banner.removeAllViews();
			}

		});
	}

	private void getExsitData() {
		boolean isSuccess = AppListParser.getExistData(place);
		if (isSuccess) {
			updateADSuccessDeal();
		} else {
			// On a false result nothing is shown and the place's stored update time is reset.
			Gl.resetADUpdateTime(place);
		}
	}

	/**
	 * A result of 1 shows a banner from the loaded list; any other disables clicks on the banner.
	 */
	private void getNewADData() {
		// The task runs asynchronously, so the banner has no image until the callback fires.
		appListAsyncTask = new AppListAsyncTask(context, place);
		appListAsyncTask
				.execute(new AppListAsyncTask.ListCallBack() {
					public void doCallBack(Message msg) {
						if (msg.what == 1) {
							updateADSuccessDeal();
						} else {
							updateADFailureDeal();
						}
					}
				});
	}

	private void updateADSuccessDeal() {
		// Reads the map again because the download or the stored-data load may have filled it
		// after initView looked.
		softs = RC.categorysMap.get(place);
		if (softs != null && softs.size() > 0) {
			// Math.random() is in [0,1), so the index runs from 0 to size-1; with 3 apps, 0.7
			// gives 2.1, which is truncated to index 2.
			soft = softs.get((int) (Math.random() * softs.size()));
			setBannerImage(soft, rc, rCancel, banner);
		}
	}

	private void updateADFailureDeal() {
		banner.setClickable(false);
		rc.setClickable(false);
		rCancel.setClickable(false);
	}

	/**
	 * 刷新广告
	 */
	public void changeAd(){
		softs = RC.categorysMap.get(place);
		if (softs != null && softs.size() > 0) {
			soft = softs.get((int) (Math.random() * softs.size()));
			setBannerImage(soft, rc, rCancel, banner);
		}
	}
	
	/**
	 * 设置图片
	 * 
	 * @param soft
	 * @param rc
	 * @param rCancel
	 * @param banner
	 */
	public void setBannerImage(SoftWare soft, final ImageView rc, final ImageView rCancel, final FrameLayout banner) {
		if (soft != null) {
			final String bannerPath = soft.getAppBannerUrl();
			final String fileName = "banner_" + soft.getAppid() + ".png";
			// A cached file named after the app id, e.g. banner_42.png for app id 42, is used
			// directly without calling the loader.
			Drawable drawable = AppUtil.searchDrawable(fileName);
			if (drawable != null) {
				banner.setVisibility(View.VISIBLE);
				rc.setImageDrawable(drawable);
				rCancel.setImageResource(R.drawable.rc_banner_close);
			} else {
				// The loader may return a drawable at once; otherwise the callback shows the image
				// later, or hides the whole banner with GONE when loading yields null.
				drawable = AsyncImageLoader.loadDrawable(fileName,
						bannerPath, new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								if (imageDrawable != null) {
									banner.setVisibility(View.VISIBLE);
									rc.setImageDrawable(imageDrawable);
									rCancel.setImageResource(R.drawable.rc_banner_close);
								} else {
									banner.setVisibility(View.GONE);
								}
							}
						});
				if (drawable != null) {
					banner.setVisibility(View.VISIBLE);
					rc.setImageDrawable(drawable);
					rCancel.setImageResource(R.drawable.rc_banner_close);
				}
			}
		}
	}
}
