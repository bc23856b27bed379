/*
 * Reports ad statistics by building a query URL from a prefix plus ADID, Position, Category, Order
 * and Action values, then passing it to MjServerApiImpl.uploadStats. The static helpers go through
 * a lazily created singleton whose Handler is bound to its own HandlerThread. Each upload is
 * queued there and runs one at a time in post order, so the caller returns at once. For show
 * events the id list comes from RC.categorysMap for the place, while other actions send the
 * caller's appId; updateUmengAd runs on the caller's thread instead.
 */
package com.dradenix.mjweather.olympic.util.stats;

import android.os.Handler;
import android.os.HandlerThread;

import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.recommend.RC;
import com.dradenix.mjweather.olympic.recommend.SoftWare;
import com.dradenix.mjweather.olympic.util.UrlUtil;
import com.dradenix.mjweather.olympic.util.http.HttpUtil;
import com.dradenix.server.api.MjServerApiImpl;

import java.util.ArrayList;

public final class AdUtil {
	/**
	 * Each name starts with &, and both URL builders append them after the prefix in the same
	 * fixed order.
	 */
	private static final String URL_PARAM_ADID = "&ADID=";
	private static final String URL_PARAM_POSITION = "&Position=";
	private static final String URL_PARAM_CATEGORY = "&Category=";
	private static final String URL_PARAM_ORDER = "&Order=";
	private static final String URL_PARAM_ACTION = "&Action=";

	public static final String ACTION_SHOW = "show";
	public static final String ACTION_DOWNLOAD = "download";

	public static final String ACTION_CLICK = "click";

	private static final String ACTION_DLS = "dls";
	private static final String ACTION_DL = "dl";
	private static final String ACTION_DDL = "ddl";
	private static final String ACTION_DDLS = "ddls";

	private static final String TAG = "AdUtil";
	public static class Place {
		public static final String Umeng = "10";
	}

	private static AdUtil instance = null;
	private Handler adHandler = null;

	/**
	 * Starts the worker thread once; every Runnable posted to adHandler runs on its looper, off
	 * the caller's thread.
	 */
	private AdUtil() {
		HandlerThread thread = new HandlerThread("AdUtil");
		thread.start();
		adHandler = new Handler(thread.getLooper());
	}

	/**
	 * Synchronized so that concurrent first calls create one instance and so one worker thread.
	 */
	public static synchronized AdUtil getInstance() {
		if (instance == null) {
			instance = new AdUtil();
		}
		return instance;
	}

	public static void uploadStatsShow(int place) {
		// Order is sent as 0, and the empty appId is ignored because uploadStats builds the id
		// list itself for show events.
		getInstance().uploadStats(ACTION_SHOW,place,0,"");
	}

	public static void uploadStatsClick(int place, int item,String  appId){
		getInstance().uploadStats(ACTION_CLICK,place,item,appId);
	}

	public static void uploadStatsDL(int place, int item,String  appId){
		getInstance().uploadStats(ACTION_DL,place,item,appId);
	}

	public static void uploadStatsDLS(int place, int item,String  appId){
		getInstance().uploadStats(ACTION_DLS,place,item,appId);
	}

	public static void uploadStatsDDL(int place, int item,String  appId){
		getInstance().uploadStats(ACTION_DDL,place,item,appId);
	}

	public static void uploadStatsDDLS(int place, int item,String  appId){
		getInstance().uploadStats(ACTION_DDLS,place,item,appId);
	}

	private void  uploadStats(final String action,final int place,final int item, final String appId){
		adHandler.post(new Runnable() {
          public void run() {
			
			  try {
				  String url = UrlUtil.getUploadADUrlPrefix();
				  String category = "";
				  String appIds = "";
				  // places 1-2 are recommendation lists, 3-4 are banners
				  switch(place){
					  case 1:
					  case 2:
						  category = "Recommend";
						  break;
					  case 3:
					  case 4:
						  category = "Banner";
						  break;
				  }

				  if(action.equals(ACTION_SHOW)){
				  	// Example: apps with ids 11 and 12 build "11,12,", and the substring drops the
				  	// trailing comma to give "11,12"; a null list leaves appIds empty.
				  	ArrayList<SoftWare> softs = RC.categorysMap.get(place);
				     String ids= "";
					  if(softs!=null){
						  for(int i=0;i<softs.size();i++){
							 ids =  ids + softs.get(i).getAppid() + ",";
						  }
						  if(ids!=""){
						  appIds = ids.substring(0,ids.length()-1);
						  }
					  }

				  }else{
					  appIds = appId;
				  }




				  url = url + URL_PARAM_ADID + appIds + URL_PARAM_POSITION +place + URL_PARAM_CATEGORY + category + URL_PARAM_ORDER + item + URL_PARAM_ACTION + action;
				  MojiLog.d(TAG, url);
				  // A null response fails when respCode is read, and like any other exception here
				  // it only reaches the catch below, which prints the trace; nothing is retried.
				  HttpUtil.RequestResult response = MjServerApiImpl.getInstance().uploadStats(url);
				  MojiLog.d(TAG, "pvuvResponseCode:" + response.respCode);
				  MojiLog.d(TAG, "result body=" + response.mEntity);
			  }catch(Exception e){
			  	e.printStackTrace();
			  }
		  }
        });
	}

	/**
	 * Sends synchronously on the calling thread rather than through adHandler, with a fixed
	 * umengRecommend category and order 0.
	 */
	public void updateUmengAd(String adID,String action,String place){
		String url = UrlUtil.getUploadADUrlPrefix();
		String category = "umengRecommend";
		url = url + URL_PARAM_ADID + adID + URL_PARAM_POSITION +place + URL_PARAM_CATEGORY+ category  + URL_PARAM_ORDER + 0 + URL_PARAM_ACTION + action;
		MojiLog.d(TAG, url);
		HttpUtil.RequestResult  response = null;
		try {
			response = MjServerApiImpl.getInstance().uploadStats(url);
			MojiLog.d(TAG, "pvuvResponseCode:" + response.respCode);
			MojiLog.d(TAG, "result body=" + response.mEntity);
		} catch (Exception e) {
			e.printStackTrace();
			MojiLog.e(TAG, e.getMessage()+"");
		}
	}


	public void uploadPVUVStats(final int cityId) {
		// Posted to the same handler, so page-view uploads run in sequence with the ad uploads.
		adHandler.post(new Runnable() {
           public void run() {
				String url = UrlUtil.getUploadUVPVPrefix(cityId);
				MojiLog.d(TAG, url);
				HttpUtil.RequestResult response = null;
				try {
					response = MjServerApiImpl.getInstance().uploadPVUVStats(url);
					MojiLog.d(TAG, "pvuvResponseCode:" + response.respCode);
					MojiLog.d(TAG, "result body=" + response.mEntity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        });
	}
}
