/*
 * Shows a dialog with the details of one forecast day for the city selected in Gl, reading that
 * city from WeatherData. The dialog builds its content view and then sizes its window; both steps
 * read the same city list and the same forecastIndex. The inner adapter puts the day's rows into a
 * ListView. For today (index 0), when the city has weather alerts, one alert row per alert comes
 * first and the kind-note row is left out. The other rows are the weather summary, an optional row
 * of days-matter titles, festivals with the solar term, and sunrise/sunset.
 */
package com.dradenix.mjweather.olympic.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.common.WeatherData;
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

/**
 * Both constructors run the same setup, so forecastIndex must be a valid index into the current
 * city's mWeatherDayDetailInfoList, or the first get() call will throw.
 */
public class DailyDetailDialog extends Dialog {
    /**
     * The dialog's own context, used to inflate the layout; the adapter keeps a separate field
     * with the same name.
     */
    private Context mContext = null;

    public DailyDetailDialog(Context context, int forecastIndex) {
        super(context);
        initDailyDetailView(context, forecastIndex);
    }

    public DailyDetailDialog(Context context, int theme, int forecastIndex) {
        super(context, theme);
        initDailyDetailView(context, forecastIndex);
    }

    /**
     * The context is stored before getDailyDetailView runs because that method inflates with
     * mContext. The window is sized after setContentView so that the layout applies to the content
     * just set.
     */
    private void initDailyDetailView(Context context, int forecastIndex) {
        mContext = context;
        setCanceledOnTouchOutside(true);
        setContentView(getDailyDetailView(forecastIndex));
        setDialogLayout(forecastIndex);
    }

    /**
     * The width is always 91% of the screen. The height is fixed at 65% only in the case where
     * alert rows are added (today with at least one alert); otherwise it wraps the content.
     */
    private void setDialogLayout(int forecastIndex) {
        CityWeatherInfo checkCity = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
        if ((checkCity.mWeatherAlertInfoList.size() > 0) && (forecastIndex == 0)) {
            getWindow().setLayout((int) (UiUtil.getScreenWidth() * 0.91), (int) (UiUtil.getScreenHeight() * 0.65));
        }
        else {
            getWindow().setLayout((int) (UiUtil.getScreenWidth() * 0.91), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Inflates the dialog layout, fills the title and attaches a new adapter for the same city and
     * day.
     */
    private View getDailyDetailView(int forecastIndex) {
        View dailyDetailView = LayoutInflater.from(mContext).inflate(R.layout.daily_detail_dialog, null);
        CityWeatherInfo checkCity = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
        TextView dailyDetailTitleDateText = (TextView) dailyDetailView.findViewById(R.id.Daily_detail_date);
        // The title is the week name, two spaces, then mDate with its first five characters
        // dropped by substring(5); an mDate shorter than five characters would throw here.
        dailyDetailTitleDateText.setText(Util.GetZhouWeekName(checkCity.mWeatherDayDetailInfoList.get(forecastIndex).mWeek) + "  " + checkCity.mWeatherDayDetailInfoList.get(forecastIndex).mDate.substring(5));
        ListView dailyDetailList = (ListView) dailyDetailView.findViewById(R.id.listView_daily_detail);
        // A cache colour hint of 0 is a fully transparent colour, so the list does not paint a
        // solid background while scrolling.
        dailyDetailList.setCacheColorHint(0);
        DailyDetailAdapter dailyDetailAdapter = new DailyDetailAdapter(mContext, checkCity, forecastIndex);
        dailyDetailList.setAdapter(dailyDetailAdapter);
        return dailyDetailView;
    }

    /**
     * Exposes the day's detail rows to the ListView. getCount and getView must agree on how many
     * rows exist, and both depend on the alert list, the forecast index and mMatterTitle.
     */
    class DailyDetailAdapter extends BaseAdapter {
        private static final String TAG = "DailyDetailAdapter";
        private LayoutInflater mLayoutInflater;
        private Context mContext;
        private CityWeatherInfo mSelectCity;
        private int mForecastIndex;
        /**
         * Titles of days-matter entries for this day's date. It is read with isEmpty() in getCount
         * and getDetailInfoList, so it must not be null.
         */
        private List<DaysMatterInfo> mMatterTitle = null;

        public DailyDetailAdapter(Context context, CityWeatherInfo checkCity, int forecastIndex) {
            mContext = context;
            mSelectCity = checkCity;
            mLayoutInflater = LayoutInflater.from(mContext);
            mForecastIndex = forecastIndex;
            // Looked up once by the day's mDate string, so later changes to the days-matter data
            // are not reflected until a new adapter is made.
            mMatterTitle = DaysMatterUtil.getDaysMatterListByDate(checkCity.mWeatherDayDetailInfoList.get(forecastIndex).mDate);
        }

        /**
         * The base count matches getDetailInfoList(true): kind note, weather, festival and sun
         * make 4 rows, and the matter row makes 5. The alert branch swaps the kind note for the
         * alerts. For example, with 2 alerts and no matters the count is 4 + 2 - 1 = 5.
         */
        @Override
        public int getCount() {
            int count=0;
            if (mMatterTitle.isEmpty()) {
                count=4;
            }
            else {
                count=5;
            }
            // The alert path applies only to today, because getView shows alerts only when
            // mForecastIndex is 0.
            if ((mSelectCity.mWeatherAlertInfoList.size() > 0) && (mForecastIndex == 0)) {
                return count+mSelectCity.mWeatherAlertInfoList.size() - 1;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Every call inflates a fresh row instead of reusing convertView, and the detail path
         * rebuilds the whole row list just to return one entry.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if ((mSelectCity.mWeatherAlertInfoList.size() > 0) && (mForecastIndex == 0)) {
                if (position < mSelectCity.mWeatherAlertInfoList.size()) {
                    return getEarlyWarningView(position);
                }
                // Positions after the alerts are shifted down by the alert count. With 2 alerts,
                // position 2 maps to index 0 of the list built without the kind note, which is the
                // weather row.
                return getDetailInfoList(false).get(position - mSelectCity.mWeatherAlertInfoList.size());
            }
            return getDetailInfoList(true).get(position);
        }

        /**
         * Wrap the alert-detail label so that Html.fromHtml renders it underlined, making it look
         * like a link.
         */
        private static final String HTML_START_U = "<u>";
        private static final String HTML_END_U = "</u>";

        /**
         * Builds one alert row from the alert at the same position in mWeatherAlertInfoList; the
         * caller ensures position is below the list size.
         */
        private View getEarlyWarningView(int position) {
            View warningView = mLayoutInflater.inflate(R.layout.daily_detail_warning, null);
            ImageView warningImage = (ImageView) warningView.findViewById(R.id.ImageView_Daily_notify);
            TextView warningTitle = (TextView) warningView.findViewById(R.id.TextView_warning_title);
            TextView warningContent = (TextView) warningView.findViewById(R.id.TextView_warning_content);
            TextView warningUrl = (TextView) warningView.findViewById(R.id.TextView_warning_url);
            TextView warningPublicTime = (TextView) warningView.findViewById(R.id.TextView_warning_public_time);
            final WeatherAlertInfo weatherAlertInfo = mSelectCity.mWeatherAlertInfoList.get(position);
            // mAlertIconId is a string parsed as an int, so a non-numeric value throws
            // NumberFormatException before the row is built.
            warningImage.setImageResource(UiUtil.getWeatherAlertIcon(Integer.parseInt(weatherAlertInfo.mAlertIconId)));
            warningTitle.setText(weatherAlertInfo.mAlertDescription);
            warningContent.setText(weatherAlertInfo.mAlertDetailInfo);
            // The publish line is hidden when the time is null or empty. If the time does not
            // parse, getAlertPublicTime returns an empty string and only the publish suffix is
            // shown.
            if ((weatherAlertInfo.mPublicTime != null) && (weatherAlertInfo.mPublicTime.length() > 0)) {
                warningPublicTime.setText(getAlertPublicTime(weatherAlertInfo.mPublicTime) + mContext.getResources().getString(R.string.publish));
            }
            else {
                warningPublicTime.setVisibility(View.GONE);
            }
            // mAlertUrl is dereferenced without a null check. A non-empty URL gets an underlined
            // label that opens the URL with an ACTION_VIEW intent; an empty URL shows a
            // data-source note with no click handler.
            if (weatherAlertInfo.mAlertUrl.length() > 0) {
                warningUrl.setText(Html.fromHtml(HTML_START_U + mContext.getResources().getString(R.string.early_warning_detail) + HTML_END_U));
                warningUrl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The final local lets the click listener read the alert that was current
                        // when this row was built.
                        Uri uri = Uri.parse(weatherAlertInfo.mAlertUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(intent);
                    }
                });
            }
            else {
                warningUrl.setText(mContext.getResources().getString(R.string.early_warning_china_weather_data));
            }
            return warningView;
        }

        /**
         * Builds the non-alert rows in display order: an optional kind note, the weather summary,
         * the matter row only when titles exist, the festival and solar-term row, and
         * sunrise/sunset. The row count must stay in step with getCount.
         */
        private ArrayList<View> getDetailInfoList(boolean displayKindNote) {
            ArrayList<View> detailInfoList = new ArrayList<View>();
            // The kind note is left out on the alert path so that the alert rows take its place at
            // the top.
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
            TextView humidityText = (TextView) dailyDetailView.findViewById(R.id.TextView_humidity);
            TextView uvText = (TextView) dailyDetailView.findViewById(R.id.TextView_uv);
            String STRING_C_DEGREE_SIGN = mContext.getResources().getString(R.string.C_degree_sign);
            String STRING_TEMPERATURE_RANGE = mContext.getResources().getString(R.string.temperature_range);
            String STRING_WIND_DIRECTION = mContext.getResources().getString(R.string.wind_describe);
            String STRING_WEATHER_DESC = mContext.getResources().getString(R.string.weather_desc);
            String STRING_NO_OTHER_DATA = mContext.getResources().getString(R.string.no_other_weather_data);
            String STRING_UV = mContext.getResources().getString(R.string.uv);
            String STRING_HUMIDITY = mContext.getResources().getString(R.string.humidity);
            String STRING_PERCENT = mContext.getResources().getString(R.string.percent_sign);
            String STRING_LOW_TEMPERATURE = mContext.getResources().getString(R.string.weather_info_low_temperature);
            // Only today shows humidity and UV, taken from mWeatherMainInfo rather than from the
            // day entry; other days hide those two fields.
            if (mForecastIndex == 0) {
                // When the high temperature equals 100, only the low temperature is shown with its
                // label, instead of a "low~high" range.
                if (mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mHighTemperature == 100) {
                    tempRangeText.setText(STRING_TEMPERATURE_RANGE + STRING_LOW_TEMPERATURE + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mLowTemperature + STRING_C_DEGREE_SIGN);
                }
                else {
                    tempRangeText.setText(STRING_TEMPERATURE_RANGE + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mLowTemperature + "~" + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mHighTemperature + STRING_C_DEGREE_SIGN);
                }
                windDescribeText.setText(STRING_WIND_DIRECTION + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mWindDirection + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mWindSpeed + mContext.getResources().getString(R.string.voice_level));
                weatherDescriptionText.setText(STRING_WEATHER_DESC + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mHighWeatherDescription);
                humidityText.setText(STRING_HUMIDITY + mSelectCity.mWeatherMainInfo.mHumidity + STRING_PERCENT);
                uvText.setText(STRING_UV + mSelectCity.mWeatherMainInfo.mUV);
                // For cities flagged mIsSpecCity, wind, humidity and UV are hidden, and a second
                // line saying no other data exists is added to the description.
                if (mSelectCity.mWeatherMainInfo.mIsSpecCity) {
                    windDescribeText.setVisibility(View.GONE);
                    humidityText.setVisibility(View.GONE);
                    uvText.setVisibility(View.GONE);
                    weatherDescriptionText.setText(STRING_WEATHER_DESC + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mHighWeatherDescription + "\n" + STRING_NO_OTHER_DATA);
                }
            }
            else {
                // Later days always show the full low~high range, with no check for the value 100.
                humidityText.setVisibility(View.GONE);
                uvText.setVisibility(View.GONE);
                tempRangeText.setText(STRING_TEMPERATURE_RANGE + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mLowTemperature + "~" + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mHighTemperature + STRING_C_DEGREE_SIGN);
                windDescribeText.setText(STRING_WIND_DIRECTION + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mWindDirection + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mWindSpeed + mContext.getResources().getString(R.string.voice_level));
                weatherDescriptionText.setText(STRING_WEATHER_DESC + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mHighWeatherDescription);
            }
            detailInfoList.add(dailyDetailView);

            // The matter row is inflated each time but added only when titles exist, which matches
            // the 4-versus-5 choice in getCount.
            View matterView = mLayoutInflater.inflate(R.layout.daily_detail_days_matter, null);
            TextView matterText = (TextView) matterView.findViewById(R.id.TextView_Days_Matter);
            String s = "";
            // Each title ends with a newline, so two titles "A" and "B" become "A\nB\n", including
            // a trailing blank line.
            if (!mMatterTitle.isEmpty()) {
                for (int i = 0; i < mMatterTitle.size(); i++) {
                    s += mMatterTitle.get(i).mTitle + "\n";
                }
                matterText.setText(s);
                detailInfoList.add(matterView);
            }

            View festivalView = mLayoutInflater.inflate(R.layout.daily_detail_festival, null);
            TextView festivalFirstText = (TextView) festivalView.findViewById(R.id.TextView_Festival_F);
            TextView festivalSecondText = (TextView) festivalView.findViewById(R.id.TextView_Festival_S);
            TextView festivalThirdText = (TextView) festivalView.findViewById(R.id.TextView_Festival_T);
            TextView solartermsText = (TextView) festivalView.findViewById(R.id.TextView_solarterms);
            // mFestival must be non-null because length() is called on it. When it is empty, the
            // three festival texts keep whatever the layout inflated them with.
            String festivalsString = mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mFestival;
            
            if (festivalsString.length() > 0) {
                // With a ';', the text is "count|name...;days". For example, "2|A|B;3" gives days
                // = "3" and names A and B, and each name is shown as away-from + name + "3" +
                // day-unit using the same day count.
                if (festivalsString.contains(";")) {
                    String[] days = festivalsString.split(";");
                    String nearFestivalDays = days[1]; // 最临近的节日天数
                    String[] festivals = days[0].split("\\|");// 节日位数
                    // The leading count picks how many of the three text views are filled. A count
                    // outside 1 to 3 leaves all three untouched, and a count larger than the
                    // number of names throws ArrayIndexOutOfBoundsException.
                    int festivalsNum = Integer.parseInt(festivals[0]);
                    String STRING_AWAY_FROM = mContext.getResources().getString(R.string.away_from);
                    String STRING_DAY = mContext.getResources().getString(R.string.share_day);
                    if (festivalsNum == 1) {
                        festivalFirstText.setText(STRING_AWAY_FROM + festivals[1] + nearFestivalDays + STRING_DAY);
                        festivalSecondText.setVisibility(View.GONE);
                        festivalThirdText.setVisibility(View.GONE);
                    }
                    else if (festivalsNum == 2) {
                        festivalFirstText.setText(STRING_AWAY_FROM + festivals[1] + nearFestivalDays + STRING_DAY);
                        festivalSecondText.setText(STRING_AWAY_FROM + festivals[2] + nearFestivalDays + STRING_DAY);
                        festivalThirdText.setVisibility(View.GONE);
                    }
                    else if (festivalsNum == 3) {
                        festivalFirstText.setText(STRING_AWAY_FROM + festivals[1] + nearFestivalDays + STRING_DAY);
                        festivalSecondText.setText(STRING_AWAY_FROM + festivals[2] + nearFestivalDays + STRING_DAY);
                        festivalThirdText.setText(STRING_AWAY_FROM + festivals[3] + nearFestivalDays + STRING_DAY);
                    }
                }
                else {
                    // Without a ';', the names are shown bare. For example, "1|A" fills the first
                    // view with "A" and hides the other two.
                    String[] festivals = festivalsString.split("\\|");
                    int festivalsNum = Integer.parseInt(festivals[0]);
                    if (festivalsNum == 1) {
                        festivalFirstText.setText(festivals[1]);
                        festivalSecondText.setVisibility(View.GONE);
                        festivalThirdText.setVisibility(View.GONE);
                    }
                    else if (festivalsNum == 2) {
                        festivalFirstText.setText(festivals[1]);
                        festivalSecondText.setText(festivals[2]);
                        festivalThirdText.setVisibility(View.GONE);
                    }
                    else if (festivalsNum == 3) {
                        festivalFirstText.setText(festivals[1]);
                        festivalSecondText.setText(festivals[2]);
                        festivalThirdText.setText(festivals[3]);
                    }
                }
            }
            // The solar term comes from the converted form of the day's date produced by
            // Util.getConVertDate. It is set even when there are no festivals, so the festival row
            // is always added.
            String chineseDate = Util.getConVertDate(mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mDate, true);
            solartermsText.setText(Util.GetJQ(chineseDate));
            detailInfoList.add(festivalView);
            // Sunrise and sunset each get a two-space prefix, which separates them from whatever
            // comes before them in the layout.
            View sunView = mLayoutInflater.inflate(R.layout.daily_detail_sun, null);
            TextView dailyDetailSunRiseText = (TextView) sunView.findViewById(R.id.TextView_SunRise);
            dailyDetailSunRiseText.setText("  " + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mSunRise);
            TextView dailyDetailSunSetText = (TextView) sunView.findViewById(R.id.TextView_SunSet);
            dailyDetailSunSetText.setText("  " + mSelectCity.mWeatherDayDetailInfoList.get(mForecastIndex).mSunSet);
            detailInfoList.add(sunView);
            return detailInfoList;
        }

        /**
         * Reformats an alert time from the yyyy/MM/dd HH:mm pattern to month and day without
         * leading zeros plus HH:mm, using the Chinese month and day characters. Both formats use
         * the default locale and time zone.
         */
        private String getAlertPublicTime(String publicTime) {
            String alertPublicTime = "";
            DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            DateFormat df2 = new SimpleDateFormat("M月d日 HH:mm");
            try {
                alertPublicTime = df2.format(df.parse(publicTime));
            }
            catch (ParseException e) {
                // On a parse failure the error is logged and an empty string is returned, so the
                // caller shows no time.
                MojiLog.e(TAG, "Alert Public time parse", e);
            }
            return alertPublicTime;
        }
    }
}
