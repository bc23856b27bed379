/*
 * Builds the rows of a list that shows one forecast day of a city: optional weather-alert cards, a
 * kind note, a weather summary, a list of day-matter titles, festival and solar-term text, and
 * sunrise/sunset times. The constructor fixes the city, the day index and that day's matter list,
 * and getCount and getView both read those same fields, so their row counts must agree. Alert
 * cards appear only for day 0 when the city has alerts; they take the first positions and replace
 * the kind note. Each getView call inflates its rows afresh from the city data.
 */
package com.dradenix.mjweather.olympic.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.data.WeatherAlertInfo;
import com.dradenix.mjweather.olympic.daysmatter.DaysMatterInfo;
import com.dradenix.mjweather.olympic.daysmatter.DaysMatterUtil;
import com.dradenix.mjweather.olympic.util.UiUtil;
import com.dradenix.mjweather.olympic.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

//Mj daily detail adapter
class DailyDetailAdapter extends BaseAdapter {

	private static final String TAG = "DailyDetailAdapter";
	
	private static final String HTML_START_U = "<u>";
	private static final String HTML_END_U = "</u>";
	
	/**
	 * All four fields below are set once in the constructor and only read afterwards.
	 */
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private CityWeatherInfo mSelectCity;
	private int mForecastIndex;
	private List<DaysMatterInfo> mMatterTitle = null;


	public DailyDetailAdapter(Context context, CityWeatherInfo checkCity, int forecastIndex) {
		mContext = context;
		mSelectCity = checkCity;
		
		mLayoutInflater = LayoutInflater.from(mContext);
		mForecastIndex = forecastIndex;
		// forecastIndex must be a valid index into mWeatherDayDetailInfoList. The matter list is
		// read once here, so getCount() and the rows stay consistent while the adapter lives, and
		// it must not be null.
		mMatterTitle = DaysMatterUtil.getDaysMatterListByDate(checkCity.mWeatherDayDetailInfoList.get(forecastIndex).mDate);
	}

	/**
	 * The row total mirrors getDetailInfoList: weather, festival and sun rows always exist, the
	 * matter row exists only when there are matter titles, and the kind-note row exists only when
	 * no alerts are shown.
	 */
	public int getCount() {
		int count;
	    if (mMatterTitle.isEmpty())
	      count = 4;
	    else {
	      count = 5;
	    }
	    // Alert rows are used only for the first forecast day; any other day, or a city with no
	    // alerts, gets the plain detail rows.
	    if ((mSelectCity.mWeatherAlertInfoList.size() <= 0) || (mForecastIndex != 0)){
	      return count;
	    }
	    // The first alert takes the place of the dropped kind-note row, hence the minus one. For
	    // example, 2 alerts and no matters give 4 + 2 - 1 = 5, which is 2 alert cards plus
	    // weather, festival and sun rows.
	    return count + mSelectCity.mWeatherAlertInfoList.size() - 1;
	}

	/**
	 * Returns the position itself rather than any data object.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is not used. Each call inflates the needed rows and returns the one at this
	 * position, so positions depend on getCount's arithmetic staying in step with
	 * getDetailInfoList.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if ((mSelectCity.mWeatherAlertInfoList.size() <= 0) || (mForecastIndex != 0))
		    return getDetailInfoList(true).get(position);
		 // Positions 0 to size-1 map directly to alert indices. Later positions are shifted down
		 // by the alert count into the detail list built without the kind note.
		 if (position < mSelectCity.mWeatherAlertInfoList.size()){
			 return getEarlyWarningView(position);
		 }
		 else {
			 return getDetailInfoList(false).get(position - mSelectCity.mWeatherAlertInfoList.size());
		 }
	}

	/**
	 * Inflates one alert card with no parent and fills it from the alert at the same index in
	 * mWeatherAlertInfoList.
	 */
	private View getEarlyWarningView(int position) {
		View warningView = mLayoutInflater.inflate(R.layout.daily_detail_warning, null);
		
		ImageView warningImage = (ImageView) warningView.findViewById(R.id.ImageView_Daily_notify);
		TextView warningTitle = (TextView) warningView.findViewById(R.id.TextView_warning_title);
		TextView warningContent = (TextView) warningView.findViewById(R.id.TextView_warning_content);
		TextView warningUrl = (TextView) warningView.findViewById(R.id.TextView_warning_url);
		TextView warningPublicTime = (TextView) warningView.findViewById(R.id.TextView_warning_public_time);

		final WeatherAlertInfo weatherAlertInfo = mSelectCity.mWeatherAlertInfoList.get(position);
		
		// mAlertIconId is parsed as an int before the icon lookup, so an id that is not numeric
		// throws NumberFormatException here.
		warningImage.setImageResource(UiUtil.getWeatherAlertIcon(Integer.parseInt(weatherAlertInfo.mAlertIconId)));
		warningTitle.setText(weatherAlertInfo.mAlertDescription);
		warningContent.setText(weatherAlertInfo.mAlertDetailInfo);
		// A missing or empty publish time hides the time line. If parsing fails,
		// getAlertPublicTime returns "", so only the "publish" suffix is shown.
		if(null!=weatherAlertInfo.mPublicTime&&weatherAlertInfo.mPublicTime.length()>0){
			warningPublicTime.setText(getAlertPublicTime(weatherAlertInfo.mPublicTime)+mContext.getResources().getString(R.string.publish));
		}else{
			warningPublicTime.setVisibility(View.GONE);
		}
		
		// A non-empty URL becomes an underlined link that opens the address with an ACTION_VIEW
		// intent. Without a URL, a fixed data-source text is shown and no click listener is set.
		if (weatherAlertInfo.mAlertUrl.length() > 0) {
			warningUrl.setText(Html.fromHtml(HTML_START_U+mContext.getResources().getString(R.string.early_warning_detail)+HTML_END_U));
			warningUrl.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The URL is read when the click happens, from the final local captured by the
					// listener.
					Uri uri = Uri.parse(weatherAlertInfo.mAlertUrl);   
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);   
					mContext.startActivity(intent); 
				}
			});
			
		}else {
			warningUrl.setText(mContext.getResources().getString(R.string.early_warning_china_weather_data));
		}
		
		return warningView;
	}

	/**
	 * Builds the detail rows in a fixed order: kind note (only when displayKindNote is set),
	 * weather, matters (only when there are any), festival, then sun. getCount and getView depend
	 * on this order and on which rows are optional.
	 */
	private ArrayList<View> getDetailInfoList(boolean displayKindNote) {
		ArrayList<View> detailInfoList = new ArrayList<View>();

		if (displayKindNote) {
			View kindNote = mLayoutInflater.inflate(R.layout.daily_detail_kindnote, null);
			TextView dailyDetailKindNoteText = (TextView) kindNote.findViewById(R.id.TextView_KindNote);
			dailyDetailKindNoteText.setText(mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mKind);
			detailInfoList.add(kindNote);
		}

		View dailyDetailView = mLayoutInflater.inflate(R.layout.daily_detail_weather, null);
		TextView tempRangeText = (TextView) dailyDetailView.findViewById(R.id.TextView_Temp_Range);
		TextView windDescribeText = (TextView) dailyDetailView.findViewById(R.id.TextView_Wind_describe);
		TextView weatherDescriptionText = (TextView) dailyDetailView.findViewById(R.id.TextView_WeatherDescription);
		
		//湿度和紫外线只在当天显示
		TextView humidityText = (TextView) dailyDetailView.findViewById(R.id.TextView_humidity);
        TextView uvText = (TextView) dailyDetailView.findViewById(R.id.TextView_uv);
        
        final String STRING_C_DEGREE_SIGN = mContext.getResources().getString(R.string.C_degree_sign);
        final String STRING_TEMPERATURE_RANGE = mContext.getResources().getString(R.string.temperature_range);
        final String STRING_WIND_DIRECTION = mContext.getResources().getString(R.string.wind_describe);
        final String STRING_WEATHER_DESC = mContext.getResources().getString(R.string.weather_desc);
        final String STRING_NO_OTHER_DATA = mContext.getResources().getString(R.string.no_other_weather_data);
        final String STRING_UV = mContext.getResources().getString(R.string.uv);
        final String STRING_HUMIDITY = mContext.getResources().getString(R.string.humidity);
        final String STRING_PERCENT = mContext.getResources().getString(R.string.percent_sign);
        final String STRING_LOW_TEMPERATURE = mContext.getResources().getString(R.string.weather_info_low_temperature);

        // Day 0 adds humidity and UV from mWeatherMainInfo; other days hide those two views.
        if (mForecastIndex == 0) {   
        	// When the day's high temperature equals 100, only a low temperature is shown, and it
        	// comes from mWeatherTrendInfoList rather than the day-detail list.
        	if(mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mHighTemperature==100){
        		tempRangeText.setText(STRING_TEMPERATURE_RANGE + STRING_LOW_TEMPERATURE
						+ mSelectCity.mWeatherTrendInfoList.get(mForecastIndex).mLowTemperature + STRING_C_DEGREE_SIGN);
        	}else{
        		tempRangeText.setText(STRING_TEMPERATURE_RANGE + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mLowTemperature
						+ "~" + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mHighTemperature + STRING_C_DEGREE_SIGN);
        	}			
			windDescribeText.setText(STRING_WIND_DIRECTION + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mWindDirection
					+ mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mWindSpeed + mContext.getResources().getString(R.string.voice_level));
			weatherDescriptionText.setText(STRING_WEATHER_DESC + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mHighWeatherDescription);

			humidityText.setText(STRING_HUMIDITY + mSelectCity.mWeatherMainInfo.mHumidity + STRING_PERCENT);
			uvText.setText(STRING_UV + mSelectCity.mWeatherMainInfo.mUV);
			
			// For a city with mIsSpecCity set, wind, humidity and UV are hidden, and the
			// description gets a second line saying no other data is available.
			if(mSelectCity.mWeatherMainInfo.mIsSpecCity){
			    windDescribeText.setVisibility(View.GONE);	
				humidityText.setVisibility(View.GONE);	
				uvText.setVisibility(View.GONE);	
					
				weatherDescriptionText.setText(STRING_WEATHER_DESC + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mHighWeatherDescription
						+ "\n" + STRING_NO_OTHER_DATA);
			}
		} else {
			humidityText.setVisibility(View.GONE);	
			uvText.setVisibility(View.GONE);		
				
			tempRangeText.setText(STRING_TEMPERATURE_RANGE + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mLowTemperature
					+ "~" + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mHighTemperature + STRING_C_DEGREE_SIGN);
			windDescribeText.setText(STRING_WIND_DIRECTION + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mWindDirection
					+ mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mWindSpeed + mContext.getResources().getString(R.string.voice_level));
			weatherDescriptionText.setText(STRING_WEATHER_DESC + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mHighWeatherDescription);
		}
		detailInfoList.add(dailyDetailView);
	
		View matterView = mLayoutInflater.inflate(R.layout.daily_detail_days_matter, null);
		TextView matterText = (TextView) matterView.findViewById(R.id.TextView_Days_Matter);
		
		// Each matter title is followed by a newline, so two titles "A" and "B" give "A\nB\n".
		String s = "";
		if (!mMatterTitle.isEmpty()) {
			for(int i=0;i<mMatterTitle.size();i++)
				s = s + mMatterTitle.get(i).mTitle + "\n";
			matterText.setText(s);
			// The matter row is added only when the list is non-empty, which matches getCount
			// choosing 5 rather than 4.
			detailInfoList.add(matterView);
		}
		
        View festivalView = mLayoutInflater.inflate(R.layout.daily_detail_festival, null);
		TextView festivalFirstText = (TextView) festivalView.findViewById(R.id.TextView_Festival_F);
		TextView festivalSecondText = (TextView) festivalView.findViewById(R.id.TextView_Festival_S);
		TextView festivalThirdText = (TextView) festivalView.findViewById(R.id.TextView_Festival_T);
		TextView solartermsText = (TextView) festivalView.findViewById(R.id.TextView_solarterms);
		
		// The festival string has the form "count|name1|name2|..." with an optional ";days"
		// suffix. An empty string leaves the three festival views as inflated.
		String festivalsString = mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mFestival;
		if(festivalsString.length()>0){
			if (festivalsString.contains(";")) {
				// For example, "2|A|B;5" splits into "2|A|B" and "5", and each festival line
				// becomes the away-from text, the name, 5 and the day word. Every festival shares
				// the same day count taken from after the semicolon.
				String[] days = festivalsString.split(";");
				String nearFestivalDays = days[1];
				String[] festivals = days[0].split("\\|");
				// The leading count picks how many of the three lines are filled; unused lines are
				// hidden. A count outside 1 to 3 changes no festival text, and a count larger than
				// the names present throws ArrayIndexOutOfBoundsException.
				int festivalsNum = Integer.parseInt(festivals[0]);
				final String STRING_AWAY_FROM = mContext.getResources().getString(R.string.away_from);
				final String STRING_DAY = mContext.getResources().getString(R.string.share_day);
				if (festivalsNum == 1) {				
					festivalFirstText.setText(STRING_AWAY_FROM + festivals[1] + nearFestivalDays + STRING_DAY);
					festivalSecondText.setVisibility(View.GONE);
					festivalThirdText.setVisibility(View.GONE);
				} else if (festivalsNum == 2) {
					festivalFirstText.setText(STRING_AWAY_FROM + festivals[1] + nearFestivalDays + STRING_DAY);
					festivalSecondText.setText(STRING_AWAY_FROM + festivals[2] + nearFestivalDays + STRING_DAY);
					festivalThirdText.setVisibility(View.GONE);
				} else if (festivalsNum == 3) {
					festivalFirstText.setText(STRING_AWAY_FROM + festivals[1] + nearFestivalDays + STRING_DAY);
					festivalSecondText.setText(STRING_AWAY_FROM + festivals[2] + nearFestivalDays + STRING_DAY);
					festivalThirdText.setText(STRING_AWAY_FROM + festivals[3] + nearFestivalDays + STRING_DAY);
				 }
			} else {
				String[] festivals = festivalsString.split("\\|");
				int festivalsNum = Integer.parseInt(festivals[0]);
				if (festivalsNum == 1) {
					festivalFirstText.setText(festivals[1]);
					festivalSecondText.setVisibility(View.GONE);
					festivalThirdText.setVisibility(View.GONE);
				} else if (festivalsNum == 2) {
					festivalFirstText.setText(festivals[1]);
					festivalSecondText.setText(festivals[2]);
					festivalThirdText.setVisibility(View.GONE);
				} else if (festivalsNum == 3) {
					festivalFirstText.setText(festivals[1]);
					festivalSecondText.setText(festivals[2]);
					festivalThirdText.setText(festivals[3]);
				}
			}
		
		}
		// The day's date is converted with Util.getConVertDate and passed to Util.GetJQ, and the
		// solar-term text is set whether or not there are festivals.
		String chineseDate = Util.getConVertDate(mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mDate, true);
		solartermsText.setText(Util.GetJQ(chineseDate));
		detailInfoList.add(festivalView);
		
		View sunView = mLayoutInflater.inflate(R.layout.daily_detail_sun, null);				
		TextView dailyDetailSunRiseText = (TextView) sunView.findViewById(R.id.TextView_SunRise);
		// Sunrise and sunset values are shown unformatted, each after two leading spaces.
		dailyDetailSunRiseText.setText("  " + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mSunRise);

		TextView dailyDetailSunSetText = (TextView) sunView.findViewById(R.id.TextView_SunSet);
		dailyDetailSunSetText.setText("  " + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mSunSet);
		detailInfoList.add(sunView);
		
		return detailInfoList;
	}
	
	/**
	 * Reformats a publish time such as "2012/07/28 09:05" into "7月28日 09:05". Input that does not
	 * parse is logged and yields "". Both formatters are created on each call and use the default
	 * locale and time zone.
	 */
	private String getAlertPublicTime(String publicTime) {
		String alertPublicTime = "";
		final DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		final DateFormat df2 = new SimpleDateFormat("M月d日 HH:mm");
		try {
			alertPublicTime = df2.format(df.parse(publicTime));
		} catch (ParseException e) {
			MojiLog.e(TAG, "Alert Public time parse", e);
		}
		return alertPublicTime;
	}
}
