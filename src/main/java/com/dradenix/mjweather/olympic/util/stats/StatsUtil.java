/*
 * Collects per-day usage counters in memory and hands them to StatsXmlMgr for saving and upload.
 * Each update takes the shared lock, finds or creates today's StatsData in dataMap and changes one
 * counter. saveTempStatsFile records the current switcher settings from Gl and the share database
 * and then asks StatsXmlMgr to save, all under the same lock. sendFile runs sendStatsFile on an
 * AsyncTask. That method loads the temp file, serializes it, and posts it with device fields,
 * making at most three attempts while the result is null.
 */
package com.dradenix.mjweather.olympic.util.stats;

import android.content.Context;
import android.os.AsyncTask;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.data.Blog;
import com.dradenix.mjweather.olympic.util.db.ShareOAuthShareSqliteManager;
import com.dradenix.mjweather.olympic.util.http.HttpUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StatsUtil {
 	private final static String    TAG            = "StatsUtil";
    /**
     * A constant, so isDevelopMode always returns false.
     */
    private static final boolean   mDevelopMode   = false;
    private static StatsUtil       instance;
    /**
     * Date-only format, so every event on one calendar day, in the device's default time zone,
     * lands in the same entry.
     */
    private static final String    TIME_FORMAT    = "yyyy/MM/dd";
    private static final Object    lock           = new Object();
    /**
     * Keyed by "yyyy/MM/dd". This class only adds entries, and its own reads and writes hold lock.
     */
    public static HashMap<String, StatsData> dataMap = new HashMap<String, StatsData>();
    
    private StatsUtil() {
    }
    
    /**
     * Lazy singleton; the instance holds no fields, and all counter data lives in the static
     * dataMap.
     */
    public static synchronized StatsUtil getInstance() {
            if (instance == null) {
                    instance = new StatsUtil();
            }
            return instance;
    }
    
    public static boolean isDevelopMode() {
    	return mDevelopMode;
	}

    /**
     * Callers must hold lock. The date is read on every call, so an update after midnight starts a
     * new day's entry.
     */
    private StatsData getStatsData(){
    	//时间
    	String time = getTodayTime();
    	// The first update of a day misses, creates an entry tagged with that day's key and stores
    	// it; later updates that day reuse it.
    	StatsData mStatsData = dataMap.get(time);
    	if(mStatsData==null){
    		mStatsData = new StatsData();
    		mStatsData.setTime(time);
    		dataMap.put(time, mStatsData);
    	}
    	
    	return mStatsData;
    }

	public void updateStatsPPV(final StatsConstants.StatsPPV type) {
		synchronized (lock) {
			getStatsData().updatePPVValue(type);
		}
	}
	
	public void updateStatsFPV(final StatsConstants.StatsFPV type) {
		synchronized (lock) {
			getStatsData().updateFPVValue(type);
		}
	}
	
	public void updateStatsSwitcher(final StatsConstants.StatsSwitcher type, boolean value) {
		synchronized (lock) {
			// Booleans are stored as 1 for true and 0 for false.
			getStatsData().updateSwitherValue(type, value ? 1 : 0);
		}
	}
	
	public String getTodayTime() {
                    // A new formatter is created on every call, so no SimpleDateFormat instance is
                    // shared between threads.
                    SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT);
                    return formatter.format(new Date());
    }
	
	public String getYestodayTime() {
        SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT);
        Calendar calendar = Calendar.getInstance();
        // Subtracting a day through Calendar rolls back correctly across month and year
        // boundaries.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return formatter.format(calendar.getTime());
	}
	
	public void saveTempStatsFile(Context context) {
		try {
			MojiLog.d(TAG, "==saveTempStatsFile==");
			// initStatsSwicher takes lock again. Java monitors are reentrant, so the nested lock
			// does not deadlock.
			synchronized (lock) {
				// Writes the current settings into today's entry just before saving, so the saved
				// data reflects them.
				initStatsSwicher(context);
				StatsXmlMgr.getInstance().saveToXml(true);
			}
		}catch(Exception e) {
			e.printStackTrace();
			MojiLog.e(TAG, "生成统计文件出错:" + e.getMessage());
		}
	}
	
	private HttpUtil.RequestResult sendStatsFile() {
		HttpUtil.RequestResult result = null;
		try {
			StatsXmlMgr.getInstance().loadTempFile();
			String ret = StatsXmlMgr.getInstance().writeXml(2);
			// Null content becomes an empty body, so a request is still sent.
			if (ret == null)
				ret = "";
			MojiLog.d(TAG, "发送文件内容:" + ret);
			Map<String, String> params = new HashMap<String, String>();
			params.put("UserID", Gl.getRegCode());
			params.put("Platform", "android");
			// Only the OS release and model are URL-encoded; the other values go into the
			// parameters as they are.
			params.put("BaseOSVer", URLEncoder.encode(android.os.Build.VERSION.RELEASE));
			params.put("Version", Gl.getVersion());
			params.put("Device", "phone");
			params.put("Model", URLEncoder.encode(android.os.Build.MODEL));
			params.put("PartnerKey", Gl.getPartnerID());
			// getBytes() with no argument uses the platform default charset.
			byte[] buff = ret.getBytes();
			// result stays null whenever an exception is caught above, and sendFile treats that
			// null as a failed attempt.
			result = HttpUtil.doPost("upload.stats.example/AndroidSampling" , params, "Stats.xml", "StatFile", buff);
		}catch (Exception e) {
			e.printStackTrace();
			MojiLog.e(TAG, "上传文件" + e.getMessage());
		}
		
		return result;
	}
	
	public void sendFile() {
		new AsyncTask<Void, Void, Void>() {
			boolean retrying = true;
			int failures = 0;
			protected Void doInBackground(Void... params) {
				HttpUtil.RequestResult result = null;
				while (retrying) {
					result = StatsUtil.getInstance().sendStatsFile();
					// Example: three null results raise failures to 1, 2 and 3, and the loop stops
					// after the third; attempts follow one another with no delay.
					if (result == null) {
						MojiLog.d(TAG, "上传失败，重新上传!");
						failures++;
						if (failures >= 3) {
							retrying = false;
							MojiLog.d(TAG, "上传重传3次失败，放弃!");
							break;
						}
					} else {
						retrying = false;
						MojiLog.d(TAG, "上传文件成功");
						break;
					}
				}
				
				return null;
			}
		}.execute();
	}
	
	/**
	 * Each updateStatsSwitcher call takes lock again. Sharing accounts only ever set their
	 * switchers to true, and unrecognized account types are ignored. A switcher already set
	 * earlier the same day stays 1 even if its account is no longer listed.
	 */
	private void initStatsSwicher(Context context) {
		updateStatsSwitcher(StatsConstants.StatsSwitcher.switcher_auto_share, Gl.getEnableAutoShare());
		updateStatsSwitcher(StatsConstants.StatsSwitcher.switcher_autoupdate_weather, Gl.getAutoUpdate());
		updateStatsSwitcher(StatsConstants.StatsSwitcher.switcher_auto_voice, Gl.getAutoVoicePlay());
		updateStatsSwitcher(StatsConstants.StatsSwitcher.switcher_gps, Gl.getGpsLocationState());
		updateStatsSwitcher(StatsConstants.StatsSwitcher.switcher_weather_change, Gl.getAlertNotificationEnable());
		ShareOAuthShareSqliteManager sqliteManager = new ShareOAuthShareSqliteManager(context);
		updateStatsSwitcher(StatsConstants.StatsSwitcher.switcher_sms, sqliteManager.hasSMSContacts());
		List<Blog> blogs = sqliteManager.getBlogs();
		for (int i = 0 ; i < blogs.size(); i ++) {
			Blog blog = blogs.get(i);
			if ("CHANNEL_SINA".equals(blog.shareAccountType)) {
				updateStatsSwitcher(StatsConstants.StatsSwitcher.switcher_weibo_sina, true);
			} else if ("CHANNEL_KAIXIN".equals(blog.shareAccountType)) {
				updateStatsSwitcher(StatsConstants.StatsSwitcher.switcher_kaixin, true);
			} else if ("CHANNEL_TENCENT".equals(blog.shareAccountType)) {
				updateStatsSwitcher(StatsConstants.StatsSwitcher.switcher_weibo_qq, true);
			} else if ("CHANNEL_RENREN".equals(blog.shareAccountType)) {
				updateStatsSwitcher(StatsConstants.StatsSwitcher.switcher_renren, true);
			}
		}
	}
}
