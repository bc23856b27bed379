/*
 * Builds the weather-sharing settings screen: it loads preference widgets from a resource, fills
 * their summaries from values held in Gl and WeatherData, and lists saved blog accounts and SMS
 * contacts from ShareOAuthShareSqliteManager as clickable rows. When a preference changes,
 * onSharedPreferenceChanged asks Gl to reload that value, then refreshes the summaries and the
 * shared text mCityWeatherDescription. Tapping an account or contact sends that text through
 * ShareOAuthShareActivity, a Tencent flow or the SMS app, and a long press offers deletion.
 * Tencent login runs in stages: TencentAsyncTask fetches a request token and starts
 * TencentWebViewActivity for request code 1, then onActivityResult trades it for an access token
 * and opens TencentShareWeiboActivity. The change listener is registered only between onResume and
 * onPause.
 */
package com.dradenix.mjweather.olympic.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dradenix.mjweather.olympic.CDialogManager;
import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.data.Blog;
import com.dradenix.mjweather.olympic.data.CityWeatherInfo;
import com.dradenix.mjweather.olympic.data.Contact;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;
import com.dradenix.mjweather.olympic.util.db.ShareOAuthShareSqliteManager;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.tencent.weibo.utils.QHttpClient;

import java.util.ArrayList;
import java.util.List;

public class ShareSettingActivity extends PreferenceActivity implements
																SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Context-menu item ids; M_CONTACT_DEL shares the value 2 with M_NOTIFY_ADD_CITY, but one is a
	 * menu id and the other a dialog id, so they never meet in the same switch.
	 */
	private static final int M_BLOG_DEL = 1;
	private static final int M_CONTACT_DEL = 2;

	/**
	 * The STATUS extra holds a flag prefix followed by a channel name or an account id, for
	 * example "0|CHANNEL_SINA" to log in or "1|7" to share with account 7.
	 */
	private static final String STATUS = "status";
	private static final String CONTENTS = "contents";
	private static final String FLAG_LOGIN = "0|";
	private static final String FLAG_SHARE = "1|";
	private final static String TAG = "ShareSettingActivity";
	private final static String KEY_SHARE_WEATHER_INFO = "share_weather_info_preference";
	private final static String KEY_SHARE_ADD_WEIBO = "share_add_weibo";
	private final static String KEY_SHARE_ADD_KAIXIN = "share_add_kaixin";
	private final static String KEY_SHARE_ADD_TENCENT = "share_add_tencent";
	private final static String KEY_SHARE_ADD_CONTACT = "share_add_contact";
	private final static String KEY_SHARE_WEIBO_CONTACT_CATEGORY = "share_weibo_contact_category";
	private final static String KEY_SHARE_TIME = "share_city_time";

	private static final int M_NOTIFY_ADD_CITY = 2;

	private static final int M_SHOWBLOGDIALOG = 0;
	private static final String STRING_EMPTY = "";
	private static final int M_SHOWMJINFO = 1;

	/**
	 * -1 means no city was chosen, so the focused city (mFocusCityIndex) is used instead of
	 * mAutoShareCity.
	 */
	private static final int CITY_DEFAULT_VALUE = -1; // 默认
	/**
	 * Stored share types are compared with "1"; any other stored value is shown as a text-only
	 * share.
	 */
	private static final String TYPE_DEFAULT_VALUE = "1"; // 默认值为图文分享
	private static final String SHARE_DATE_DEFAULT_VALUE = "0000-00-00"; // 默认值
	private static final int DAY_DEFAULT_VALUE = 3; // 默认分享三天的天气

	private PreferenceCategory mAddPreferenceCategory;
	private Preference mPreferenceWeatherInfo;
	private Preference mPreferenceAddWeibo;
	private Preference mPreferenceAddKaixin;
	private Preference mPreferenceAddTencent;
	private Preference mPreferenceAddContact;
	private Preference mPreferencePersonalRegards;
	private Preference mPreferenceShareTime;

	private ListPreference mListPreferenceDay;
	private ListPreference mAutoListPreferenceType;
	private ListPreference mAutoListPreferenceCity;
	private ListPreference mManualListPreferenceType;

	/**
	 * Channel display names, in the same order as the first three entries of mChannelType; the
	 * summary lookup and isMicroBlog both depend on this order.
	 */
	private String[] mBlog;
	private String[] mCitys;
	private String[] mCityValues;

	private List<Preference> mWeiboPreferences;
	private List<Preference> mContactPreferences;

	/**
	 * Hold only the most recently built account or contact row; the full sets are in the two lists
	 * above.
	 */
	private Preference mWeiboPreference;
	private Preference mContactPreference;
	private ArrayList<String> mAvailableCityList;
	private int mAutoShareCity;
	private int mShareForecastDays;
	private String mAutoShareType;
	private String mManualShareType;
	private String mCityWeatherDescription;
	private int mFocusCityIndex;
	private Preference mContextPreference;
	
	private Dialog mCurrentDialog;
	private ProgressDialog mProgressDialog;
	private OAuthV1 mTencentOAuth;
	private String mTencentUserName;

	/**
	 * Indexed in step with mBlog; loops bounded by mBlog.length never reach the fourth entry, so a
	 * row of that channel gets no summary.
	 */
	private	String[] mChannelType =  
	{ "CHANNEL_SINA","CHANNEL_KAIXIN","CHANNEL_TENCENT","CHANNEL_RENREN"};
	
	/**
	 * initPreferencesValues must run first, because createWeiboAndContactPreference reads mBlog
	 * and mAddPreferenceCategory, which it sets.
	 */
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		MojiLog.v(TAG, "onCreate");

		addPreferencesFromResource(R.xml.share_setting);

		registerForContextMenu(getListView());

		initPreferencesValues();
		createWeiboAndContactPreference();
	}

	private void initPreferencesValues() {
		mPreferenceWeatherInfo = findPreference(KEY_SHARE_WEATHER_INFO);
		mListPreferenceDay = (ListPreference) findPreference("share_days_list_preference");
		mAutoListPreferenceType = (ListPreference) findPreference("share_type_list_preference");
		mAutoListPreferenceCity = (ListPreference) findPreference("share_city_list_preference");
		mPreferenceAddWeibo  = findPreference(KEY_SHARE_ADD_WEIBO);
		mPreferenceAddKaixin = findPreference(KEY_SHARE_ADD_KAIXIN);
		mPreferenceAddTencent = findPreference(KEY_SHARE_ADD_TENCENT);
		mPreferenceAddContact = findPreference(KEY_SHARE_ADD_CONTACT);
		mAddPreferenceCategory = (PreferenceCategory) findPreference(KEY_SHARE_WEIBO_CONTACT_CATEGORY);
		mPreferenceShareTime = findPreference(KEY_SHARE_TIME);
		// The summary reads prefix + stored time + suffix, the time being in the "HH:mm" form
		// written by showTimePickerDialog.
		mPreferenceShareTime.setSummary(getString(R.string.share_auto_everyday) 
				+ Gl.getAutoShareTime() + getString(R.string.share_auto_sharetext));
		//个人留言
		mPreferencePersonalRegards = findPreference("share_personal_regards");
		//手动分享类型
		mManualListPreferenceType = (ListPreference) findPreference("share_manual_type_list_preference");
		//个人留言
		if(Gl.getSharePersonalRegards().equals(STRING_EMPTY)){
			// An empty stored message shows the generic hint; otherwise the message itself is
			// appended to a label.
			mPreferencePersonalRegards.setSummary(getString(R.string.summary_personal_regards));
		}else {
			mPreferencePersonalRegards.setSummary(
					getString(R.string.share_current_personal_regards) + Gl.getSharePersonalRegards());
		}
		
		// 初始话微博类型 
		mBlog = new String[] {
			getString(R.string.COAuthShare_CHANNEL_SINA),
			getString(R.string.COAuthShare_CHANNEL_KAIXIN),
			getString(R.string.COAuthShare_CHANNEL_TENCENT)
		};
		
		//获取可用城市列表
		mAvailableCityList = WeatherData.getAvailableCityNameList();
		// With no cities a dialog is shown that finishes the activity, but setup still runs to the
		// end; the city summary block below is skipped for an empty list.
		if (mAvailableCityList.size() == 0) {
			showBlogListDialog(M_NOTIFY_ADD_CITY);
		}

		// 获取默认需要分享天数
		mShareForecastDays = Gl.getShareForecastDays();
		mAutoShareCity = Gl.getAutoShareCity();
		mAutoShareType = Gl.getAutoShareType();
		mManualShareType = Gl.getManualShareType();
		mFocusCityIndex = Gl.getCurrentCityIndex();

		// Only the value 3 gets the three-day label; any other stored count is shown with the
		// two-day label.
		if (mShareForecastDays == DAY_DEFAULT_VALUE) {
			mListPreferenceDay.setSummary(getString(R.string.share_forecast_3days));
		} else {
			mListPreferenceDay.setSummary(getString(R.string.share_forecast_2days));
		}
		
		//手动分享类型
		if(mManualShareType.equals(TYPE_DEFAULT_VALUE)){
			mManualListPreferenceType.setSummary(getString(R.string.share_type_pic_summary));
		}else{
			mManualListPreferenceType.setSummary(getString(R.string.share_type_text_summary));
		}
		

		// The focused city is used when no city was chosen, so the preview always describes some
		// city.
		if (mAutoShareCity == CITY_DEFAULT_VALUE) {
			mCityWeatherDescription = WeatherData.getCityWeatherDescription(
					mFocusCityIndex, mShareForecastDays, true);
		} else {
			mCityWeatherDescription = WeatherData.getCityWeatherDescription(
					mAutoShareCity, mShareForecastDays, true);
		}
		mPreferenceWeatherInfo.setSummary(mCityWeatherDescription);
		
		//自动分享类型
		if (mAutoShareType.equals(TYPE_DEFAULT_VALUE)) {
			mAutoListPreferenceType.setSummary(getString(R.string.share_type_pic_summary));
		} else {
			mAutoListPreferenceType.setSummary(getString(R.string.share_type_text_summary));
		}
		if ( mAvailableCityList != null) {
			// The arrays are parallel: entry i is the city name and its value is the string "i",
			// so the preference stores a list position, e.g. cities [A, B] give values ["0", "1"],
			// and picking B stores "1".
			mCitys = new String[mAvailableCityList.size()];
			mCityValues = new String[mAvailableCityList.size()];
			for (int i = 0; i < mAvailableCityList.size(); i++) {
				mCitys[i] = mAvailableCityList.get(i);
				mCityValues[i] = String.valueOf(i);
			}
		}

		mAutoListPreferenceCity.setEntries(mCitys);
		mAutoListPreferenceCity.setEntryValues(mCityValues);

		if (mAvailableCityList.size() > 0) {
			if (mAutoShareCity == CITY_DEFAULT_VALUE) {
				// mFocusCityIndex and mAutoShareCity index mCitys directly, so they must lie within the
				// available city list.
				mAutoListPreferenceCity.setSummary(getString(R.string.share_city_default) 
						+ mCitys[mFocusCityIndex]);
			} else {
				mAutoListPreferenceCity.setSummary(getString(R.string.share_city_current) 
						+mCitys[mAutoShareCity]);
			}
		}
		
		mTencentOAuth = new OAuthV1("null");
		mTencentOAuth.setOauthConsumerKey("YOUR_TENCENT_CONSUMER_KEY");
		mTencentOAuth.setOauthConsumerSecret("YOUR_TENCENT_CONSUMER_SECRET");
		// The shared OAuth HTTP client has its connection shut down and is replaced by a fresh one
		// before any Tencent request starts.
		OAuthV1Client.getQHttpClient().shutdownConnection();
        OAuthV1Client.setQHttpClient(new QHttpClient());
	}

	// 创建微博和联系人选择
	private void createWeiboAndContactPreference() {

		// New lists are created on every call, so callers that cleared the old lists rely on this
		// method to repopulate the fields.
		mWeiboPreferences = new ArrayList<Preference>();
		mContactPreferences = new ArrayList<Preference>();

		ShareOAuthShareSqliteManager sqliteManager = new ShareOAuthShareSqliteManager(this);
		List<Blog> list = sqliteManager.getBlogs();
		// Each Blog becomes a row keyed by its database id, and its summary is the display name of
		// the channel whose name matches; with no match the summary stays null and the row is
		// ignored by both the click and the context-menu handlers.
		for (int j = 0; j < list.size(); j++) {
			Blog blog = list.get(j);
			mWeiboPreference = new Preference(this);
			mWeiboPreference.setKey(String.valueOf(blog.id));
			mWeiboPreference.setTitle(blog.username);
			for (int i = 0; i < mBlog.length; i++) {
				if (blog.shareAccountType.equals(mChannelType[i])) {
					mWeiboPreference.setSummary(mBlog[i]);
				}
			}
			mWeiboPreferences.add(mWeiboPreference);
			mAddPreferenceCategory.addPreference(mWeiboPreference);
		}

		List<Contact> contacts = sqliteManager.getContacts();
		// Contacts are keyed by id with the phone number as summary; later code tells them from
		// blogs only by whether that summary equals a channel display name.
		for (int i = 0; i < contacts.size(); i++) {
			Contact contact = contacts.get(i);
			mContactPreference = new Preference(this);
			mContactPreference.setKey(String.valueOf(contact.id));
			mContactPreference.setTitle(contact.name);
			mContactPreference.setSummary(contact.phoneNumber);
			mContactPreferences.add(mContactPreference);
			mAddPreferenceCategory.addPreference(mContactPreference);
		}
		// All rows are built before the manager is closed, so the database is open only during
		// this method.
		sqliteManager.close();
	}

	
	/**
	 * The rows are rebuilt here so that accounts or contacts added in ShareOAuthShareActivity or
	 * ShareContactsActivity show up on return; removeAll is needed first or the rows would be
	 * doubled.
	 */
	protected void onResume() {
		super.onResume();
		MojiLog.v(TAG, "onResume");

		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		
		mAddPreferenceCategory.removeAll();
		mContactPreferences.clear();
		mWeiboPreferences.clear();
		createWeiboAndContactPreference();
	}

	
	/**
	 * Unregistering here pairs with the registration in onResume, so no change callbacks arrive
	 * while the screen is paused.
	 */
	protected void onPause() {
		super.onPause();
		MojiLog.v(TAG, "onPause");

		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);

	}

	
	/**
	 * onResume follows onRestart, so after a restart the rows are rebuilt twice with the same
	 * result.
	 */
	protected void onRestart() {
		super.onRestart();
		MojiLog.v(TAG, "onRestart");

		mAddPreferenceCategory.removeAll();
		mContactPreferences.clear();
		mWeiboPreferences.clear();
		createWeiboAndContactPreference();
	}

	/**
	 * Each branch first makes Gl reload the changed value and then reads it back, so the fields
	 * and summaries follow Gl rather than the raw preference.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		if (key.equals("share_days_list_preference")) {
			Gl.resetShareForcastDays();
			
			mShareForecastDays = Gl.getShareForecastDays();
			mAutoShareCity = Gl.getAutoShareCity();
		
			// Example: with 2 days stored, the summary becomes the prefix, then "2", then the day
			// suffix.
			mListPreferenceDay.setSummary(getString(R.string.share_forecast_days) + 
					mShareForecastDays + getString(R.string.share_day));
			
			if (mAutoShareCity == CITY_DEFAULT_VALUE) {
				mCityWeatherDescription = WeatherData.getCityWeatherDescription(
						mFocusCityIndex, mShareForecastDays, true);
			} else {
				mCityWeatherDescription = WeatherData.getCityWeatherDescription(
						mAutoShareCity, mShareForecastDays, true);
			}
			mPreferenceWeatherInfo.setSummary(mCityWeatherDescription);
		} else if (key.equals("share_city_list_preference")) {
			// Picking a city always stores an index, so mAutoShareCity is never -1 here and the
			// focused-city fallback is not needed.
			Gl.resetAutoShareCity();
			
			mAutoShareCity = Gl.getAutoShareCity();
			// The stored value is a position in mCitys, as set up by the entry values built in
			// initPreferencesValues.
			mAutoListPreferenceCity.setSummary(getString(R.string.share_city_select) + mCitys[mAutoShareCity]);
			mCityWeatherDescription = WeatherData.getCityWeatherDescription(
					mAutoShareCity, mShareForecastDays, true);
			mPreferenceWeatherInfo.setSummary(mCityWeatherDescription);
			
			//重新设置城市分享成功的时间
			Gl.saveLastTryShareDate(SHARE_DATE_DEFAULT_VALUE);
			// Changing the city puts both the last-try and the last-success share dates back to
			// "0000-00-00".
			Gl.saveLastSuccessShareDate(SHARE_DATE_DEFAULT_VALUE);

		} else if (key.equals("share_type_list_preference")) {
			Gl.resetAutoShareType();
			
			mAutoShareType = Gl.getAutoShareType();
			if (mAutoShareType.equals(TYPE_DEFAULT_VALUE)) {
				mAutoListPreferenceType.setSummary(getString(R.string.share_type_pic_summary));
			} else {
				mAutoListPreferenceType.setSummary(getString(R.string.share_type_text_summary));
			}
		} 
		//手动分享类型
		else if (key.equals("share_manual_type_list_preference")) {
			Gl.resetManualShareType();
			
			mManualShareType = Gl.getManualShareType();
			if(mManualShareType.equals(TYPE_DEFAULT_VALUE)){
				mManualListPreferenceType.setSummary(getString(R.string.share_type_pic_summary));
			}else{
				mManualListPreferenceType.setSummary(getString(R.string.share_type_text_summary));
			}
		}
		
		else if (key.equals("share_checkbox_preference")) {
			// Only Gl is updated for the auto-share switch; no summary depends on it.
			Gl.resetEnableAutoShare();
		}
	}

	/**
	 * 对Pre的选择
	 */
	
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, 
			Preference preference) {
		// Sina and Kaixin logins both go to ShareOAuthShareActivity, told apart only by the
		// channel in STATUS, e.g. "0|CHANNEL_KAIXIN".
		if (preference == mPreferenceAddWeibo) {
			Intent intent = new Intent(this, ShareOAuthShareActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(CONTENTS,mCityWeatherDescription);
			bundle.putString(STATUS, FLAG_LOGIN
					+ mChannelType[0]);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		//增加开心微博
		else if(preference == mPreferenceAddKaixin){
			Intent intent = new Intent(this, ShareOAuthShareActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(CONTENTS,mCityWeatherDescription);
			bundle.putString(STATUS, FLAG_LOGIN
					+ mChannelType[1]);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		//增加腾讯微博
		else if(preference == mPreferenceAddTencent){
			// execute runs onPreExecute on this thread before it returns, which is what creates
			// mProgressDialog in time for setMessage on the next line.
			TencentAsyncTask shareTask = new TencentAsyncTask();
			shareTask.execute(FLAG_LOGIN);
			mProgressDialog.setMessage(getResources().getString(R.string.share_oauth_intent));
		}
		else if (preference == mPreferenceAddContact) {
			Intent intent = new Intent(this, ShareContactsActivity.class);
			startActivity(intent);
		} else if (mWeiboPreferences.contains(preference)
				|| mContactPreferences.contains(preference)) {
			
			// The city to share is picked with the same fallback as the preview, so the check
			// below applies to the city the text describes.
			CityWeatherInfo sendCity;
			if (mAutoShareCity == CITY_DEFAULT_VALUE) {
				sendCity = WeatherData.getCityInfo(mFocusCityIndex);
			} else {
				sendCity = WeatherData.getCityInfo(mAutoShareCity);
			}

			// Sharing goes ahead only when that city's weather is in the ST_OK state; otherwise a
			// message dialog asks for a weather update.
			if (sendCity.mShowType == CityWeatherInfo.ShowType.ST_OK) {
				// 如果summary的值是微博就分享到微博
				if (preference.getSummary() != null){
					String summary = preference.getSummary().toString();
					MojiLog.d(TAG, "key = " + preference.getTitle());
					// Non-Tencent accounts pass the row key as an account id, e.g. key "7" gives
					// "1|7"; Integer.parseInt requires the key to be numeric, which the ids from
					// the database are.
					if (isMicroBlog(summary)) {
						Intent intent = new Intent();
						if(!summary.equals(
								getString(R.string.COAuthShare_CHANNEL_TENCENT))){
							intent.setClass(this, ShareOAuthShareActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString(CONTENTS,mCityWeatherDescription);
							bundle.putString(STATUS, FLAG_SHARE
									+ Integer.parseInt(preference.getKey()));
							intent.putExtras(bundle);
							startActivity(intent);
						}else{
							// The account title is kept so TencentAsyncTask can look up that
							// account's stored token and secret in Gl.
							mTencentUserName = preference.getTitle().toString();
							TencentAsyncTask shareTask = new TencentAsyncTask();
							shareTask.execute(FLAG_SHARE);
							mProgressDialog.setMessage(getResources().getString(R.string.validating_user_info));
						}
					} else {
						// Contact rows open the messaging app with the phone number as address and
						// the weather text as body.
						Uri smsToUri = Uri.parse("sms://");
						Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
						sendIntent.putExtra("address", preference.getSummary().toString());
						sendIntent.putExtra("sms_body", mCityWeatherDescription);
						sendIntent.setType("vnd.android-dir/mms-sms"); 
						startActivity(sendIntent);
					}
				}
			} else {
				// Any dialog CDialogManager still has open is cancelled before the update notice
				// is shown.
				CDialogManager dialogMgr = new CDialogManager(this, null);
				dialogMgr.CancelCurrentDialog();
				dialogMgr.ShowMsgOKDialog(R.string.dialog_need_update_weather);
			}
		} else if (preference == mPreferencePersonalRegards) {
			showSharePersonalRegardsDialog();
		} else if (preference == mPreferenceShareTime) {
			showTimePickerDialog();
		}
		// The superclass is called for every click, and its return value is passed on.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	private void showTimePickerDialog() {
		// The stored time must hold a colon, e.g. "07:30" splits into hour 7 and minute 30 for the
		// picker, which uses 24-hour mode.
		String[] updateTimeValues = Gl.getAutoShareTime().split(":");
		mCurrentDialog = new TimePickerDialog(this, 
				new TimePickerDialog.OnTimeSetListener() {
					// Hour and minute are zero-padded to two digits, e.g. 9 and 5 give "09:05",
					// matching the form split above.
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// 此按分钟设置， 不需要 对秒进行添加
						String time = new StringBuilder()
								.append(hourOfDay < 10 ? "0" + hourOfDay : hourOfDay)
								.append(":")
								.append(minute < 10 ? "0" + minute : minute).toString();
						mPreferenceShareTime.setSummary(getString(R.string.share_auto_everyday) + 
								time +getString(R.string.share_auto_sharetext));
						// After the new time is saved, WeatherUpdateService reschedules so the
						// next run uses it.
						Gl.saveAutoShareTime(time);

						//重新设置下次更新的时间
			            WeatherUpdateService.setNextUpdateTime();
					}
				}, Integer.parseInt(updateTimeValues[0]),
					Integer.parseInt(updateTimeValues[1]),
					true
				);
		
		mCurrentDialog.show();
	}

	/**
	 * Dialogs are chosen by id; the blog list dialog starts a login for the tapped channel, using
	 * which as the index into mChannelType.
	 */
	private void showBlogListDialog(int id) {

		switch (id) {
		case M_SHOWBLOGDIALOG:
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.share_weibo_dialog_title))
					.setItems(mBlog, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							Intent intent = new Intent(
									ShareSettingActivity.this,
									ShareOAuthShareActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString(CONTENTS,mCityWeatherDescription);
							bundle.putString(STATUS, FLAG_LOGIN
									+ mChannelType[which]);
							intent.putExtras(bundle);
							startActivity(intent);
							dialog.dismiss();
						}
					}).show();
			break;
		case M_SHOWMJINFO:
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.share_current_weather_dialog_title))
					.setMessage(mCityWeatherDescription)
					.setPositiveButton(getString(R.string.share_positive_button), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			break;
		// Both the OK button and a cancel close the whole activity, since the screen needs at
		// least one city.
		case M_NOTIFY_ADD_CITY:
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.share_add_city_dialog_title))
					.setMessage(getString(R.string.share_city_null))
					.setPositiveButton(getString(R.string.share_positive_button), 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ShareSettingActivity.this.finish();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							ShareSettingActivity.this.finish();
						}
					}).show();
			break;
		default:
			break;
		}
	}

	
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The preference under the long-pressed row is taken from the list adapter; a menu entry
		// is added only for an account or contact row with a summary, and isMicroBlog picks blog
		// or contact deletion.
		mContextPreference = (Preference) getListView().getItemAtPosition(
				((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo
				&& (mWeiboPreferences.contains(mContextPreference) || mContactPreferences
						.contains(mContextPreference))
				&& (mContextPreference.getSummary() != null)) {
			menu.setHeaderTitle(getString(R.string.share_header_title));
			String summary = mContextPreference.getSummary().toString();
			if (isMicroBlog(summary)) {
				menu.add(0, M_BLOG_DEL, 0, getString(R.string.share_delete_weibo));
			} else {
				menu.add(0, M_CONTACT_DEL, 0, getString(R.string.share_delete_contact));
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	
	/**
	 * A fresh database manager is made for each selection and closed only inside the confirming
	 * button handler, after the rows are rebuilt.
	 */
	public boolean onContextItemSelected(MenuItem item) {

		final ShareOAuthShareSqliteManager sqliteManager = new ShareOAuthShareSqliteManager(this);
		switch (item.getItemId()) {
		case M_BLOG_DEL:
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.share_delete_note))
					.setMessage(getString(R.string.share_delete_weibo_message))
					.setPositiveButton(getString(R.string.share_positive_button), 
							new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Accounts are deleted by the numeric row key; the category is emptied
							// first because createWeiboAndContactPreference adds all rows again.
							sqliteManager.deleteAccount(Integer.parseInt(mContextPreference.getKey()));
							mAddPreferenceCategory.removeAll();
							mWeiboPreferences.clear();
							createWeiboAndContactPreference();
							sqliteManager.close();
						}
					}).setNeutralButton(getString(R.string.share_neutral_button), 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			break;
		case M_CONTACT_DEL:
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.share_delete_note))
					.setMessage(getString(R.string.share_delete_contact_message))
					.setPositiveButton(getString(R.string.share_positive_button), 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Contacts are deleted by the phone number shown as the row summary
							// rather than by the row key.
							sqliteManager.deleteContactByNum(mContextPreference.getSummary().toString());
							mAddPreferenceCategory.removeAll();
							mContactPreferences.clear();
							createWeiboAndContactPreference();
							sqliteManager.close();
						}
					}).setNeutralButton(getString(R.string.share_neutral_button), 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			break;
		}

		return super.onContextItemSelected(item);
	}

	// 是否是微博
	public boolean isMicroBlog(String microblog) {
		// The loop compares against every channel display name exactly and returns true if any one
		// matches; there is no early exit.
		boolean isMicroBlog = false;
		for (int i = 0; i < mBlog.length; i++) {
			if (mBlog[i].equals(microblog)) {
				isMicroBlog = true;
			}
		}
		return isMicroBlog;
	}
	
	private void showSharePersonalRegardsDialog (){
		
		// The edit box shows the input hint when no message is stored and is filled with the
		// stored message otherwise.
		String personalRegards = getString(R.string.share_input_personal_regards);
		LinearLayout linearLayout = new LinearLayout(this);
	    linearLayout.setOrientation(LinearLayout.VERTICAL);
	    linearLayout.setPadding(10, 5, 10, 10);
		final EditText regardsText = new EditText(this);
		if(Gl.getSharePersonalRegards().equals(STRING_EMPTY)){
			regardsText.setHint(personalRegards);
		}else{
			regardsText.setText(Gl.getSharePersonalRegards());
		}
		regardsText.requestFocus();
		linearLayout.addView(regardsText);
		mCurrentDialog = new AlertDialog.Builder(this)
		 .setIcon(R.drawable.icon)
         .setTitle(R.string.share_input_personal_regards)
         .setView(linearLayout)
         .setPositiveButton(R.string.ok_btn,
                 new DialogInterface.OnClickListener() {
             // The text is saved before the summary is set, then the weather description is
             // rebuilt and shown again with the same city fallback used elsewhere.
             public void onClick(DialogInterface dialog, int whichButton) {
            	//保存用户输入的个人信息
     			Gl.saveSharePersonalRegards(regardsText.getText().toString());
     			
     			if(regardsText.getText().toString().equals(STRING_EMPTY)){
     				mPreferencePersonalRegards.setSummary(getString(R.string.summary_personal_regards));
     			}else {
     				mPreferencePersonalRegards.setSummary(
     						getString(R.string.share_current_personal_regards) + regardsText.getText().toString());
     			}

     			//修改天气内容
     			if (mAutoShareCity == CITY_DEFAULT_VALUE) {
     				mCityWeatherDescription = WeatherData.getCityWeatherDescription(
     						mFocusCityIndex, mShareForecastDays, true);
     			} else {
     				mCityWeatherDescription = WeatherData.getCityWeatherDescription(
     						mAutoShareCity, mShareForecastDays, true);
     			}
     			mPreferenceWeatherInfo.setSummary(mCityWeatherDescription);

             }
         })
         .setNegativeButton(R.string.cancel_btn,
                 new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
             }
         })
         .create();
		
		// The soft keyboard is asked to show when the dialog opens, so the user can type without
		// first tapping the field.
		mCurrentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				); 
		mCurrentDialog.show();
	}
	
	/**
	 * Request code 1 matches the startActivityForResult call in TencentAsyncTask, and result code
	 * 1 is taken as a finished authorization.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == 1 && resultCode == 1){
			mTencentOAuth = (OAuthV1) data.getExtras().getSerializable("oauth");
			
			// The access token is fetched off the UI thread; success is told only once it came.
			new AsyncTask<Void, Void, Boolean>() {
				// The access-token exchange and the start of the share activity run on the
				// background thread; any exception there yields false instead of crashing.
				protected Boolean doInBackground(Void... params) {
					try {
						//获取accessToken
						mTencentOAuth = OAuthV1Client.accessToken(mTencentOAuth);
						
						//跳入分享页面
						Intent intent = new Intent(ShareSettingActivity.this, TencentShareWeiboActivity.class);
						Bundle bundleShare = new Bundle();
						bundleShare.putString(CONTENTS,mCityWeatherDescription);
						bundleShare.putString(STATUS, FLAG_LOGIN
								+ mChannelType[1]);
						intent.putExtras(bundleShare);
						intent.putExtra("oauth", mTencentOAuth);
						startActivity(intent);
						return true;
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}

				// onPostExecute runs on the UI thread, so the success or failure toast is shown
				// there.
				protected void onPostExecute(Boolean done) {
					Toast.makeText(getApplicationContext(), done ? "登陆成功" : getString(R.string.CNetFail),
							Toast.LENGTH_SHORT).show();
				}
			}.execute();

		}
	}

	/**
	 * Its single argument is FLAG_LOGIN or FLAG_SHARE; any other value only shows and then
	 * dismisses the progress dialog.
	 */
	private class TencentAsyncTask extends AsyncTask<String ,Void, Void>{

		
		/**
		 * The progress dialog is created here, before the background work, and is dismissed in
		 * onPostExecute.
		 */
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(ShareSettingActivity.this);
			mProgressDialog.show();
			super.onPreExecute();
		}

		
		protected Void doInBackground(String... params) {
			if (FLAG_LOGIN.equals(params[0])) {
				try {
					// The request token is fetched off the UI thread; the web view then returns
					// through onActivityResult with request code 1.
					mTencentOAuth = OAuthV1Client.requestToken(mTencentOAuth);
					Intent intent = new Intent(ShareSettingActivity.this, TencentWebViewActivity.class);
					intent.putExtra("oauth", mTencentOAuth);
				    ShareSettingActivity.this.startActivityForResult(intent, 1);//请求一个Token。
				} catch (Exception e) {
					e.printStackTrace();
					// publishProgress hands the failure to onProgressUpdate, which runs on the UI
					// thread where a toast may be shown.
					publishProgress(); // 授权页面没能打开，告知用户
				}

			} else if (FLAG_SHARE.equals(params[0])) {
				Intent intent = new Intent();
				intent.setClass(ShareSettingActivity.this, TencentShareWeiboActivity.class);
				// The stored token and secret for mTencentUserName are loaded into the shared
				// OAuth object, so that name must be set before execute, as the click handler
				// does; STATUS here carries only the flag, with no account id.
				mTencentOAuth.setOauthToken(Gl.getTencentOauthToken(mTencentUserName));
			    mTencentOAuth.setOauthTokenSecret(Gl.getTencentOauthTokenSecret(mTencentUserName));
				intent.putExtra("oauth", mTencentOAuth);
				Bundle bundle = new Bundle();
				bundle.putString(CONTENTS, mCityWeatherDescription);
				bundle.putString(STATUS, FLAG_SHARE);
				intent.putExtras(bundle);
				ShareSettingActivity.this.startActivity(intent);

			} 
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Toast.makeText(getApplicationContext(), R.string.CNetFail, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog closes as soon as the background step ends; the login result itself
			// arrives later through onActivityResult.
			mProgressDialog.dismiss();
			super.onPostExecute(result);
		}
		
	}
}
