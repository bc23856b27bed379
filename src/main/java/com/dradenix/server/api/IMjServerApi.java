/*
 * Declares the client's calls to its backend services. Each takes a request path or query built by
 * the caller and returns either the response body as a string or the whole HttpUtil.RequestResult.
 * MjServerApiImpl supplies the implementation, reached through its getInstance singleton, and
 * every method can throw whatever its HTTP call throws.
 */
package com.dradenix.server.api;

import com.dradenix.mjweather.olympic.util.http.HttpUtil;

public interface IMjServerApi{

	String sendAttention(String url) throws Exception;

	String getComments(String getCommentsUrl) throws Exception;

	String downloadRating(String inUrl) throws Exception;

	String sendAndGetComments(String getAllCommentsUrl) throws Exception;

	void updateDownloadCount(String sUrl) throws Exception;

	String getSkins(String url) throws Exception;

	HttpUtil.RequestResult downSkin(String cdn, String url, long time) throws Exception;

	String sendFavourite(String url) throws Exception;

	String smsRegisterWeibo(String url) throws Exception;

	String checkAdSwitch() throws Exception;

	String doRegister(String url) throws Exception;

	HttpUtil.RequestResult updateWebLocation(String url) throws Exception;

	HttpUtil.RequestResult cdnSite(int cityID) throws Exception;

	String updateDefaultWeb(String url) throws Exception;

	/**
	 * Here and in downSkin the caller supplies the host and a time value; the other calls have
	 * their host fixed by the implementation.
	 */
	HttpUtil.RequestResult download(String cdn, String url, long time) throws Exception;

	HttpUtil.RequestResult uploadPVUVStats(String url) throws Exception;

	HttpUtil.RequestResult uploadStats(String url) throws Exception;

	String getAdList(int classID) throws Exception;

	String getAdClassify(String url) throws Exception;

	String checkVerAd(String url) throws Exception;

	void sendSuggestion(String userContent, String userAddr) throws Exception;

	String checkVersion() throws Exception;

	String sendImage(byte[] bitmapBytes, String address) throws Exception;

	String shareWeibo(String imagePath, String weiboType, String userName, String password, String content) throws Exception;
}
