/*
 * Fills one city's weather page from a CityWeatherInfo: current conditions, the first alert, four
 * forecast days, text colors and shadows, and the air-quality index. The constructor reads
 * localized suffixes and the screen density once. findCityWeatherInfoViews then binds every view
 * field from an inflated layout, and it must run before setCityView, which dispatches to the
 * private setters. The same views can be filled for one city after another, so each setter sets
 * the text, color or visibility it controls on every call, and a value is not left over from the
 * previous city.
 */
package com.dradenix.mjweather.olympic.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.data.WeatherAlertInfo;
import com.dradenix.mjweather.olympic.util.UiUtil;
import com.dradenix.mjweather.olympic.util.Util;

public class CityWeatherInfoView {
	
	
	// 屏幕密度，用于换算预报温度范围的字体大小
	private float mDensity;

	/**
	 * Factor applied to the forecast range font once its text reaches TEXTVIEW_TEMPRANGE_MAX_SIZE
	 * characters. "-5°C/12°C" has 9 characters and is scaled. "5°C/12°C" has 8 and keeps the
	 * layout size.
	 */
	private static final float TEXTVIEW_SCALE_SIZE = 0.95f;
	
	// 温度范围文字的最大长度，达到后缩放字体
	private static final int TEXTVIEW_TEMPRANGE_MAX_SIZE = 9;

	// textview字体阴影的大小
	public static final int TEXTVIEW_SHADOW_RADIUS = 3;

	// textview字体阴影的偏移大小,此为取消偏移
	public static final int TEXTVIEW_SHADOW_DX = 0;
	public static final int TEXTVIEW_SHADOW_DY = 0;
	
	// textview字体阴影的颜色,接近白色
	public static final int TEXTVIEW_SHADOW_WHITE = 0xb2;

	// 预报四天的索引
	private static final int INDEX_FORECAST_FIRST = 0;
	private static final int INDEX_FORECAST_SECOND = 1;
	private static final int INDEX_FORECAST_THIRD = 2;
	/**
	 * All four indices are read directly, so a non-empty forecast list needs at least four
	 * entries; get(3) throws IndexOutOfBoundsException otherwise.
	 */
	private static final int INDEX_FORECAST_FOURTH = 3;

	/**
	 * Every view field stays null until findCityWeatherInfoViews assigns it.
	 */
	private TextView mCurrentTempText;

	private TextView mCurrentDesText;

	private TextView mTempRangeText;

	private TextView mWindDesText;

	private TextView mDateText;

	private TextView mPublishText;

	private LinearLayout mWeatherAlertLayout;
	private ImageView mWeatherAlertIcon;
	private TextView mWeatherAlertDes;
	private LinearLayout mPMLayout;
	private TextView mPMDesc;
	
	private TextView mUpdatingText;

	private TextView mFirstWeekText;
	private TextView mSecondWeekText;
	private TextView mThirdWeekText;
	private TextView mFourthWeekText;

	private TextView mFirstTempRangeText;
	private TextView mSecondTempRangeText;
	private TextView mThirdTempRangeText;
	private TextView mFourthTempRangeText;

	private ImageView mFirstWeatherIcon;
	private ImageView mSecondWeatherIcon;
	private ImageView mThirdWeatherIcon;
	private ImageView mFourthWeatherIcon;

	/**
	 * Set by setCurrentView: true only when the publish text was turned orange for a non-empty
	 * date-difference description.
	 */
	private boolean isPublishTimeRed;
	
	/**
	 * Read once in the constructor. mToday prefixes the publish clock time, mLevel follows the
	 * wind speed, and mPublish ends the publish line.
	 */
	private String mToday;
	private String mLevel;
	private String mPublish;

	private Context mContext;

	/**
	 * Resources are read here once; later updates read dimensions and strings through mContext on
	 * each call.
	 */
	public CityWeatherInfoView(Context context) {
		mContext = context;
		mToday = context.getResources().getString(R.string.weather_public_today);
		mLevel = context.getResources().getString(R.string.voice_level);
		mPublish = context.getResources().getString(R.string.publish);
		mDensity = context.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Casts each lookup to the type its id has in the layout; a different view type there throws
	 * ClassCastException. Calling this again with another layout rebinds all fields to that
	 * layout.
	 */
	public void findCityWeatherInfoViews(View cityViewLayout) {
		mCurrentTempText = (TextView) cityViewLayout.findViewById(R.id.cityview_temp);
		mCurrentDesText = (TextView) cityViewLayout.findViewById(R.id.cityview_des);
		mTempRangeText = (TextView) cityViewLayout.findViewById(R.id.cityview_temp_range);
		mWindDesText = (TextView) cityViewLayout.findViewById(R.id.cityview_wind);
		mDateText = (TextView) cityViewLayout.findViewById(R.id.cityview_date);
		mPublishText = (TextView) cityViewLayout.findViewById(R.id.cityview_public);
		mWeatherAlertLayout = (LinearLayout) cityViewLayout.findViewById(R.id.cityview_alert);
		mWeatherAlertIcon = (ImageView) cityViewLayout.findViewById(R.id.cityview_alert_icon);
		mWeatherAlertDes = (TextView) cityViewLayout.findViewById(R.id.cityview_alert_des);
		mPMLayout = (LinearLayout)cityViewLayout.findViewById(R.id.cityview_pm);
		mPMDesc = (TextView)cityViewLayout.findViewById(R.id.city_view_pm_desc);

		mFirstWeekText = (TextView) cityViewLayout.findViewById(R.id.forecast1_week);
		mSecondWeekText = (TextView) cityViewLayout.findViewById(R.id.forecast2_week);
		mThirdWeekText = (TextView) cityViewLayout.findViewById(R.id.forecast3_week);
		mFourthWeekText = (TextView) cityViewLayout.findViewById(R.id.forecast4_week);

		mFirstTempRangeText = (TextView) cityViewLayout.findViewById(R.id.forecast1_temp_range);
		mSecondTempRangeText = (TextView) cityViewLayout.findViewById(R.id.forecast2_temp_range);
		mThirdTempRangeText = (TextView) cityViewLayout.findViewById(R.id.forecast3_temp_range);
		mFourthTempRangeText = (TextView) cityViewLayout.findViewById(R.id.forecast4_temp_range);

		mFirstWeatherIcon = (ImageView) cityViewLayout.findViewById(R.id.forecast1_icon);
		mSecondWeatherIcon = (ImageView) cityViewLayout.findViewById(R.id.forecast2_icon);
		mThirdWeatherIcon = (ImageView) cityViewLayout.findViewById(R.id.forecast3_icon);
		mFourthWeatherIcon = (ImageView) cityViewLayout.findViewById(R.id.forecast4_icon);

		mUpdatingText = (TextView) cityViewLayout.findViewById(R.id.cityview_updating);
	}
	

	/**
	 * Requires findCityWeatherInfoViews to have run first, or every view field is still null. Each
	 * part is filled only when its list is non-empty, so an empty list leaves that part showing
	 * earlier content; an empty alert list hides the alert.
	 */
	public void setCityView(CityWeatherInfo city) {
		if (city.mWeatherDayDetailInfoList.size() > 0) {
			setCurrentView(city);
		}
		// Runs whatever the lists hold, so an alert from the previous city is hidden when this
		// city has none.
		setAlertView(city);

		// A non-empty list must hold at least four entries, because the four setters read indices
		// 0 to 3 directly.
		if (city.mWeatherMainInfo.mForecastInfoList.size() > 0) {
			setForecastFirstView(city);
			setForecastSecondView(city);
			setForecastThirdView(city);
			setForecastFourthView(city);
		}
		// Runs even when the forecast list is empty, so the four forecast rows are recolored for
		// this city's background while their text stays as it was.
		setTextColor(city);
		
		setPMInfoView(city);
	}
	
	/**
	 * Zero or a negative index hides the block. 1 to 500 shows the number, for example 320 shows
	 * "320". Anything above 500, for example 650, shows the pm_max_index string instead, read
	 * through Gl.Ct() and not mContext.
	 */
	private void setPMInfoView(CityWeatherInfo city) {
		if(city.mPMInfo.mQualityIndex>0)
		{
			mPMLayout.setVisibility(View.VISIBLE);
			if(city.mPMInfo.mQualityIndex<=500)
			{
				// Joining with "" passes text to setText, not the overload that treats an int as a
				// resource id.
				mPMDesc.setText(city.mPMInfo.mQualityIndex+"");
			}
			else {
				mPMDesc.setText(Gl.Ct().getString(R.string.pm_max_index));
			}		
		}
		else {
			mPMLayout.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Reached only when the day-detail list is non-empty, though every value below comes from
	 * mWeatherMainInfo. Each branch sets both the text and the size, so a size halved for a city
	 * without current data is restored for the next city.
	 */
	private void setCurrentView(CityWeatherInfo city) {

		if (city.mWeatherMainInfo.mIsSpecCity) {
			mCurrentTempText.setText(mContext.getResources().getString(R.string.weather_current_no_data));
			// getDimensionPixelSize returns an int, so "/ 2" is integer division, e.g. 75 becomes
			// 37. The result is in pixels, half the layout's size.
			mCurrentTempText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.weather_current_temp_size) / 2);
		} else {
			// Only a degree sign is appended here; the range below adds "°C".
			mCurrentTempText.setText(city.mWeatherMainInfo.mCurrentTemperature + "°");
			// The layout's size, which a city without current data halves.
			mCurrentTempText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.weather_current_temp_size));
		}

		// 天气现状的字数达到6个，字体大小按0.6缩放
		if (city.mWeatherMainInfo.mWeatherDescription.length() >= 6) {
			// getDimension returns pixels, so the size is set in pixels. A description of six or
			// more characters gets 0.6 of it.
			mCurrentDesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (mContext.getResources().getDimension(R.dimen.weather_current_info_description_textsize) * 0.6));
		} else {
			mCurrentDesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.weather_current_info_description_textsize));
		}

		mCurrentDesText.setText(city.mWeatherMainInfo.mWeatherDescription);

		// 当前的最高温为100，就是特殊值，只显示低温
		if (city.mWeatherMainInfo.mHighTemperature == 100) {
			// 100 as the high marks a missing high. Low 3 with high 100 shows the low-temperature
			// label followed by "3°C"; low 3 with high 12 shows "3°C~12°C".
			mTempRangeText.setText(mContext.getResources().getString(R.string.weather_info_low_temperature)
					+ city.mWeatherMainInfo.mLowTemperature + "°C");
		} else {
			mTempRangeText.setText(city.mWeatherMainInfo.mLowTemperature + "°C~"
					+ city.mWeatherMainInfo.mHighTemperature + "°C");
		}

		if (city.mWeatherMainInfo.mIsSpecCity) {
			mWindDesText.setText(mContext.getResources().getString(R.string.weather_current_no_wind));
		} else {
			// Direction, speed and level suffix are joined with no separators.
			mWindDesText.setText(city.mWeatherMainInfo.mWindDirection + city.mWeatherMainInfo.mWindSpeed
					+ mLevel);
		}
		
		// Stays empty when there is no solar date, and the date line then starts with a space. A
		// non-empty value shorter than five characters makes substring throw
		// StringIndexOutOfBoundsException. For a value laid out as yyyy/MM/dd, substring(5) leaves
		// MM/dd.
		String updateDate = "";
		if(city.mWeatherMainInfo.mSolarUpdateDate.length()>0){
			// 去掉开头的5个字符
			updateDate = city.mWeatherMainInfo.mSolarUpdateDate.substring(5);
		}
		mDateText.setText(updateDate + " " + city.mWeatherMainInfo.mLunarUpdateDate);

		// The layout's white, unless the publish time turns it orange below.
		mPublishText.setTextColor(Color.WHITE);
		if (city.mWeatherMainInfo.mIsSpecCity) {
			isPublishTimeRed = false;
			mPublishText.setText(mContext.getResources().getString(R.string.weather_current_no_data) + mPublish);
		} else {
			// The solar date with slashes turned into dashes, a space, then the last update time,
			// all read in the city's timezone. A non-empty result is shown as it is and turns the
			// text orange.
			String publishTime = Util.getDateDiffDescription(city.mWeatherMainInfo.mSolarUpdateDate.replace("/",
					"-")
					+ " " + city.mWeatherMainInfo.mLastUpdateTime, city.mWeatherMainInfo.mTimezone);
			if (publishTime.length() > 0) {
				// 需要设置时间颜色
				isPublishTimeRed = true;
				mPublishText.setTextColor(Color.rgb(255, 100, 0));
			} else {
				// For an empty result the line falls back to mToday followed by the time that
				// Util.getNowTimeByTimezone returns for the same date string.
				isPublishTimeRed = false;
				publishTime = mToday
					+ Util.getNowTimeByTimezone(city.mWeatherMainInfo.mSolarUpdateDate
						.replace("/", "-")
							+ " "
							+ city.mWeatherMainInfo.mLastUpdateTime, city.mWeatherMainInfo.mTimezone);
			}
			// Both branches end with the mPublish suffix.
			mPublishText.setText(publishTime + mPublish);
		}

		// Dark gray when the weather and day/night state ask for it; otherwise the layout's white.
		if (UiUtil.isNeedSetBlackUpdatingText(UiUtil.getBgKind(city.mWeatherMainInfo.mWeatherId,
				UiUtil.isDay(city)))) {
			mUpdatingText.setTextColor(Color.rgb(55, 55, 55));
		} else {
			mUpdatingText.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Only the first alert is shown. mAlertIconId is parsed with Integer.parseInt up to three
	 * times, so a non-numeric id throws NumberFormatException before the alert appears.
	 */
	private void setAlertView(CityWeatherInfo city) {
		// A city without alerts hides the alert of the city shown before.
		if (city.mWeatherAlertInfoList.size() > 0) {
			// 只显示第1个预警
			WeatherAlertInfo weatherAlertInfo = city.mWeatherAlertInfoList.get(0);

			mWeatherAlertLayout.setVisibility(View.VISIBLE);
			mWeatherAlertIcon.setImageResource(UiUtil.getWeatherAlertIcon(Integer
					.parseInt(weatherAlertInfo.mAlertIconId)));
			mWeatherAlertDes.setText(weatherAlertInfo.mAlertDescription);
			mWeatherAlertDes.setTextColor(UiUtil.getWeatherAlertTextColor(Integer
					.parseInt(weatherAlertInfo.mAlertIconId)));

			// 需要白色阴影时设白色阴影，否则设黑色阴影
			if (UiUtil.isNeedsetWhilteShadow(UiUtil.getBgKind(city.mWeatherMainInfo.mWeatherId,
					UiUtil.isDay(city))) && (Integer.parseInt(weatherAlertInfo.mAlertIconId) %10) != 2) {
				mWeatherAlertDes.setShadowLayer(TEXTVIEW_SHADOW_RADIUS, TEXTVIEW_SHADOW_DX, TEXTVIEW_SHADOW_DY, Color.WHITE);
			} else {
				mWeatherAlertDes.setShadowLayer(TEXTVIEW_SHADOW_RADIUS, TEXTVIEW_SHADOW_DX, TEXTVIEW_SHADOW_DY,
						Color.BLACK);
			}
		} else {
			mWeatherAlertLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The four forecast setters share one shape and differ only in their index and views. The
	 * range text is "low°C/high°C", and its length decides the font scaling.
	 */
	private void setForecastFirstView(CityWeatherInfo city) {
		mFirstWeekText.setText(Util.GetZhouWeekName(city.mWeatherMainInfo.mForecastInfoList
				.get(INDEX_FORECAST_FIRST).mWeek));
		String tempRange = city.mWeatherMainInfo.mForecastInfoList.get(INDEX_FORECAST_FIRST).mLowTemperature
		+ "°C/"
		+ city.mWeatherMainInfo.mForecastInfoList.get(INDEX_FORECAST_FIRST).mHighTemperature
		+ "°C";
		mFirstTempRangeText.setText(tempRange);

		// 温度范围达到一定长度就需要缩放字体
		if (tempRange.length() >= TEXTVIEW_TEMPRANGE_MAX_SIZE) {
			// getDimension returns pixels, dividing by density gives a dp figure, and
			// setTextSize(float) reads it as sp. A 30 px dimension at density 2 gives 15, then
			// 14.25 after the 0.95 factor.
			mFirstTempRangeText.setTextSize(mContext.getResources().getDimension(R.dimen.weather_forecast_text_size)
					/ mDensity *TEXTVIEW_SCALE_SIZE);
		}

		mFirstWeatherIcon.setImageResource(UiUtil.getWeatherIconResouceId(
				city.mWeatherMainInfo.mForecastInfoList.get(INDEX_FORECAST_FIRST).mWeatherIconId, true));
	}

	/**
	 * Same as the first day, using index 1.
	 */
	private void setForecastSecondView(CityWeatherInfo city) {
		mSecondWeekText.setText(Util.GetZhouWeekName(city.mWeatherMainInfo.mForecastInfoList
				.get(INDEX_FORECAST_SECOND).mWeek));
		String tempRange = city.mWeatherMainInfo.mForecastInfoList.get(INDEX_FORECAST_SECOND).mLowTemperature
		+ "°C/"
		+ city.mWeatherMainInfo.mForecastInfoList.get(INDEX_FORECAST_SECOND).mHighTemperature
		+ "°C";
		mSecondTempRangeText.setText(tempRange);

		// 温度范围达到一定长度就需要缩放字体
		if (tempRange.length() >= TEXTVIEW_TEMPRANGE_MAX_SIZE) {
			mSecondTempRangeText.setTextSize(mContext.getResources().getDimension(R.dimen.weather_forecast_text_size)
					/ mDensity *TEXTVIEW_SCALE_SIZE);
		}

		mSecondWeatherIcon.setImageResource(UiUtil.getWeatherIconResouceId(
				city.mWeatherMainInfo.mForecastInfoList.get(INDEX_FORECAST_SECOND).mWeatherIconId, true));
	}

	/**
	 * Same as the first day, using index 2.
	 */
	private void setForecastThirdView(CityWeatherInfo city) {
		mThirdWeekText.setText(Util.GetZhouWeekName(city.mWeatherMainInfo.mForecastInfoList
				.get(INDEX_FORECAST_THIRD).mWeek));
		String tempRange = city.mWeatherMainInfo.mForecastInfoList.get(INDEX_FORECAST_THIRD).mLowTemperature
		+ "°C/"
		+ city.mWeatherMainInfo.mForecastInfoList.get(INDEX_FORECAST_THIRD).mHighTemperature
		+ "°C";
		mThirdTempRangeText.setText(tempRange);

		// 温度范围达到一定长度就需要缩放字体
		if (tempRange.length() >= TEXTVIEW_TEMPRANGE_MAX_SIZE) {
			mThirdTempRangeText.setTextSize(mContext.getResources().getDimension(R.dimen.weather_forecast_text_size)
					/ mDensity *TEXTVIEW_SCALE_SIZE);
		}

		mThirdWeatherIcon.setImageResource(UiUtil.getWeatherIconResouceId(
				city.mWeatherMainInfo.mForecastInfoList.get(INDEX_FORECAST_THIRD).mWeatherIconId, true));
	}

	/**
	 * Same as the first day, using index 3.
	 */
	private void setForecastFourthView(CityWeatherInfo city) {
		mFourthWeekText.setText(Util.GetZhouWeekName(city.mWeatherMainInfo.mForecastInfoList
				.get(INDEX_FORECAST_FOURTH).mWeek));
		String tempRange = city.mWeatherMainInfo.mForecastInfoList.get(INDEX_FORECAST_FOURTH).mLowTemperature
		+ "°C/"
		+ city.mWeatherMainInfo.mForecastInfoList.get(INDEX_FORECAST_FOURTH).mHighTemperature
		+ "°C";
		mFourthTempRangeText.setText(tempRange);

		// 温度范围达到一定长度就需要缩放字体
		if (tempRange.length() >= TEXTVIEW_TEMPRANGE_MAX_SIZE) {
			mFourthTempRangeText.setTextSize(mContext.getResources().getDimension(R.dimen.weather_forecast_text_size)
					/ mDensity *TEXTVIEW_SCALE_SIZE);
		}

		mFourthWeatherIcon.setImageResource(UiUtil.getWeatherIconResouceId(
				city.mWeatherMainInfo.mForecastInfoList.get(INDEX_FORECAST_FOURTH).mWeatherIconId, true));
	}

	// 设置天气数据的几个textview字体颜色和阴影
	private void setTextColor(CityWeatherInfo city) {
		int blackColor = Color.BLACK;
		// 接近白色的颜色值
		int whiteColor = Color.rgb(TEXTVIEW_SHADOW_WHITE, TEXTVIEW_SHADOW_WHITE, TEXTVIEW_SHADOW_WHITE);

		// 第一部分：当前天气的文字设黑色阴影
		UiUtil.setTextShadow(mCurrentDesText, blackColor);

		// The remaining current-weather texts get the same black shadow; mCurrentTempText is not
		// shadowed here.
		UiUtil.setTextShadow(mTempRangeText, blackColor);
		UiUtil.setTextShadow(mWindDesText, blackColor);
		UiUtil.setTextShadow(mDateText, blackColor);
		UiUtil.setTextShadow(mPublishText, blackColor);

		// 第二部分：预报四天的天气
		if (UiUtil.isNeedSetForecastViewBlackColor(UiUtil.getBgKind(city.mWeatherMainInfo.mWeatherId,
				UiUtil.isDay(city)))) {
			mFirstWeekText.setTextColor(blackColor);
			mFirstTempRangeText.setTextColor(blackColor);

			mSecondWeekText.setTextColor(blackColor);
			mSecondTempRangeText.setTextColor(blackColor);

			mThirdWeekText.setTextColor(blackColor);
			mThirdTempRangeText.setTextColor(blackColor);

			mFourthWeekText.setTextColor(blackColor);
			mFourthTempRangeText.setTextColor(blackColor);

			// 改变阴影为白色
			UiUtil.setTextShadow(mFirstWeekText, whiteColor);
			UiUtil.setTextShadow(mFirstTempRangeText, whiteColor);

			UiUtil.setTextShadow(mSecondWeekText, whiteColor);
			UiUtil.setTextShadow(mSecondTempRangeText, whiteColor);

			UiUtil.setTextShadow(mThirdWeekText, whiteColor);
			UiUtil.setTextShadow(mThirdTempRangeText, whiteColor);

			UiUtil.setTextShadow(mFourthWeekText, whiteColor);
			UiUtil.setTextShadow(mFourthTempRangeText, whiteColor);

		} else {
			// 其他天气，预报的文字为布局的白色，设黑色阴影
			for (TextView text : new TextView[] { mFirstWeekText, mFirstTempRangeText, mSecondWeekText,
					mSecondTempRangeText, mThirdWeekText, mThirdTempRangeText, mFourthWeekText, mFourthTempRangeText }) {
				// A previous city may have turned these views black, so white is set back
				// explicitly before the black shadows are applied.
				text.setTextColor(Color.WHITE);
			}
			UiUtil.setTextShadow(mFirstWeekText, blackColor);
			UiUtil.setTextShadow(mFirstTempRangeText, blackColor);

			UiUtil.setTextShadow(mSecondWeekText, blackColor);
			UiUtil.setTextShadow(mSecondTempRangeText, blackColor);

			UiUtil.setTextShadow(mThirdWeekText, blackColor);
			UiUtil.setTextShadow(mThirdTempRangeText, blackColor);

			UiUtil.setTextShadow(mFourthWeekText, blackColor);
			UiUtil.setTextShadow(mFourthTempRangeText, blackColor);

		}
	}
}
