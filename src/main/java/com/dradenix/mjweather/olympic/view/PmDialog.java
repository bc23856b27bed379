/*
 * Shows a dialog with the current city's air-quality reading and can open a separate air-quality
 * app. The constructor builds its content through getPMcontentView, which reads the PM record of
 * the city at Gl.getCurrentCityIndex and fills the views. Tapping the index entry calls dealMJAQI.
 * dealMJAQI looks for a launcher activity of that app and opens it with the city's PM id and name;
 * if none is found, it shows a download prompt that hands url to TaskBarDownloader. The inflater
 * and the latest prompt are static fields shared by every instance.
 */
package com.dradenix.mjweather.olympic.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.data.PMInfo;
import com.dradenix.mjweather.olympic.util.TaskBarDownloader;
import com.dradenix.mjweather.olympic.util.UiUtil;

import java.util.List;

public class PmDialog extends Dialog {

	private static final String TAG = "PopupWindowManager";

	/**
	 * Created once from Gl.Ct() by the first constructor call and reused by later dialogs;
	 * getPMcontentView relies on it being set before it runs.
	 */
	private static LayoutInflater sInflater = null;
	/**
	 * Holds only the most recent download prompt, since each showDownloadMJQIDialog call replaces
	 * it.
	 */
	private static Dialog sCurrentDialog;

	public PmDialog(final Context context, int theme, final String url) {
		super(context, theme);
		if (sInflater == null) {
			sInflater = (LayoutInflater) Gl.Ct().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}
		this.setContentView(getPMcontentView(context, url));
		this.setCanceledOnTouchOutside(true);
		// The width is 91% of UiUtil.getSimilarWidth(), truncated to an int, so 720 gives 655; the
		// height wraps the content.
		this.getWindow().setLayout((int) (UiUtil.getSimilarWidth()*0.91), ViewGroup.LayoutParams.WRAP_CONTENT);
	}


	private static View getPMcontentView(final Context context, final String url) {
		View popup = sInflater.inflate(R.layout.pm_window_layout, null);
		
		final LinearLayout pmQIEntry = (LinearLayout) popup
				.findViewById(R.id.pm_aqi_entry_layout);
		LinearLayout pmTitle = (LinearLayout) popup
				.findViewById(R.id.pm_title_layout);
		LinearLayout pmContent = (LinearLayout) popup
				.findViewById(R.id.pm_content_layout);
		TextView pmQualityIndex = (TextView) popup
				.findViewById(R.id.pm_quality_index);
		TextView pmQualityLevel = (TextView) popup
				.findViewById(R.id.pm_qulity_leavel);
		TextView pm2p5Value = (TextView) popup.findViewById(R.id.pm_2p5_value);
		TextView pm10Value = (TextView) popup.findViewById(R.id.pm_10_value);
		FrameLayout PMIndexLayout = (FrameLayout) popup
				.findViewById(R.id.pm_index_layout);
		LinearLayout PM2p5Layout = (LinearLayout) popup
				.findViewById(R.id.pm_2p5_layout);
		LinearLayout PM10Layout = (LinearLayout) popup
				.findViewById(R.id.pm_10_layout);
		TextView PMPublishTime = (TextView) popup
				.findViewById(R.id.pm_publish_time);
		CityWeatherInfo city = WeatherData
				.getCityInfo(Gl.getCurrentCityIndex());
		// city and its mPMInfo are used without null checks, so a PM record must exist for the
		// current city before the dialog is built.
		PMInfo pmInfo = city.mPMInfo;

		// When the index is above 500, the max-index text replaces the number and the level is
		// shown without its pm_pl prefix.
		if (pmInfo.mQualityIndex <= 500) {// 大于500时，只显示最大值
			pmQualityIndex.setText(Gl.Ct().getString(R.string.pm_pi)
					+ pmInfo.mQualityIndex);
			pmQualityLevel.setText(Gl.Ct().getString(R.string.pm_pl)
					+ pmInfo.mQualityLevel);
		} else {
			pmQualityIndex.setText(Gl.Ct().getString(R.string.pm_pi)
					+ Gl.Ct().getString(R.string.pm_max_index));
			pmQualityLevel.setText(pmInfo.mQualityLevel);
		}
		// 去掉 PM2.5和PM10为0的情况
		if (pmInfo.mPM2p5 == 0.00f && pmInfo.mPM10 == 0.00f) {
			// If both readings are zero, the whole index block is hidden; the two checks below
			// still hide a single row when only that reading is zero.
			PMIndexLayout.setVisibility(View.GONE);
		}
		if (pmInfo.mPM2p5 == 0.00f) {
			PM2p5Layout.setVisibility(View.GONE);
		}
		if (pmInfo.mPM10 == 0.00f) {
			PM10Layout.setVisibility(View.GONE);
		}
		// Each reading is multiplied by 1000 and truncated to an int, so 0.05 shows as "50 ". A
		// hidden row still gets its text set.
		pm2p5Value.setText((int) (pmInfo.mPM2p5 * 1000) + " ");
		pm10Value.setText((int) (pmInfo.mPM10 * 1000) + " ");
		// mPublishTime must contain a colon, because everything from the last colon on is dropped,
		// so "08:30:00" becomes "08:30".
		PMPublishTime.setText(Gl.Ct().getString(R.string.pm_p_time)
				+ pmInfo.mPublishTime.substring(0,
						pmInfo.mPublishTime.lastIndexOf(":")));

		// One listener serves three views, but only a click on pmQIEntry opens the app; clicks on
		// the title and the content are taken and ignored.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == pmQIEntry) {
					dealMJAQI(context, url);
				}
			}
		};

		pmQIEntry.setOnClickListener(listener);
		pmTitle.setOnClickListener(listener);
		pmContent.setOnClickListener(listener);

		return popup;
	}

	/**
	 * 显示下载墨迹空气质量客户端
	 *
	 * @param context
	 * @param url
	 */
	private static void showDownloadMJQIDialog(final Context context,
			final String url) {
		// The positive button passes url and the app's package name to TaskBarDownloader. The
		// negative button's empty listener leaves only the default dismiss.
		sCurrentDialog = new AlertDialog.Builder(context)
				.setIcon(R.drawable.icon)
				.setTitle(context.getString(R.string.download_btn))
				.setMessage(context.getString(R.string.pm_download_desc))
				.setPositiveButton(context.getString(R.string.download_btn),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								TaskBarDownloader.download(context, url,
										"com.dradenix.aqi");
							}
						})
				.setNegativeButton(R.string.cancel_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		sCurrentDialog.show();
	}

	/**
	 * 处理墨迹空气质量客户端
	 *
	 * @param context
	 * @param url
	 */
	public static void dealMJAQI(Context context, String url) {
		// The app counts as installed when the package name of any launcher activity contains
		// "com.dradenix.aqi". The first match wins.
		PackageManager pm = Gl.Ct().getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> activityList = pm
				.queryIntentActivities(mainIntent, 0);
		String packName = "";
		String className = "";
		// 遍历每一个包名
		for (int i = 0; i < activityList.size(); i++) {
			if (activityList.get(i).activityInfo.packageName
					.contains("com.dradenix.aqi")) {
				packName = activityList.get(i).activityInfo.packageName;
				// The activity class is fixed, and only the package comes from the match, so
				// whichever matching package is found is launched at this class.
				className = "com.dradenix.aqi.container.TabSelectorActivity";
				break;
			}
		}
		// Both strings stay empty unless the loop found a match, so this branch runs only when the
		// app appears installed.
		if (!packName.equals("") && !className.equals("")) {
			CityWeatherInfo currentCityInfo = WeatherData.getCityInfo(Gl
					.getCurrentCityIndex());
			Intent intentAQI = new Intent();
			intentAQI.setClassName(packName, className);
			intentAQI.setAction(Intent.ACTION_VIEW);
			// Both extras come from the current city's PM record, not from its weather record.
			intentAQI.putExtra("cityId", currentCityInfo.mPMInfo.mPMCityId);
			intentAQI.putExtra("cityName", currentCityInfo.mPMInfo.mPMCityName);
			MojiLog.d(TAG, "moji:" + "cityId:"
					+ currentCityInfo.mPMInfo.mPMCityId + ","
					+ "moji:cityName:" + currentCityInfo.mWeatherMainInfo.mCityName);
			// This flag is what Android requires for startActivity from a context that is not an
			// Activity, which Gl.Ct() may be.
			intentAQI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Gl.Ct().startActivity(intentAQI);
		} else {
			// 检查并链接去下载安装墨迹空气
			showDownloadMJQIDialog(context, url);
		}
	}
	/**
	 * 检测是否安装墨迹空气
	 */
	public static boolean hasInstalledMJAQI() {
		// Runs the same launcher scan as dealMJAQI. It returns true as soon as any launcher
		// package contains the app's package name, and false if none does or the list is empty.
		PackageManager pm = Gl.Ct().getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> activityList = pm
				.queryIntentActivities(mainIntent, 0);
		String packName = "";
		// 遍历每一个包名
		for (int i = 0; i < activityList.size(); i++) {
			if (activityList.get(i).activityInfo.packageName
					.contains("com.dradenix.aqi")) {
				packName = activityList.get(i).activityInfo.packageName;
				break;
			}
		}
		if (!packName.equals("")) {
			return true;
		} else {
			return false;
		}
	}
}
