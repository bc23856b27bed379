/*
 * Implements IMjServerApi as a lazily created singleton that maps each call onto one HttpUtil
 * request against a fixed host string, or a caller-supplied one for the download calls. Most
 * methods take a ready-made path, usually from UrlUtil, and return only the mEntity body; a few
 * return the whole RequestResult. sendSuggestion, checkVersion and shareWeibo build their own
 * query from UrlUtil or Gl values, and sendImage and shareWeibo post form fields through
 * HttpUtil.doPost. Nothing is kept besides the instance.
 */
package com.dradenix.server.api;

import android.os.Build;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.util.UrlUtil;
import com.dradenix.mjweather.olympic.util.http.HttpUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MjServerApiImpl implements IMjServerApi {

	/**
	 * Null until the first getInstance call, which stores the one object here.
	 */
	public static MjServerApiImpl instance = null;

	private MjServerApiImpl() {

	}

	/**
	 * 
	 * @return {@link IMjServerApi}
	 */
	public synchronized static IMjServerApi getInstance(){
		// The method is synchronized, so two threads calling at once still create only one
		// instance; later calls return the stored one.
		if (instance == null) {
			instance = new MjServerApiImpl();
		}
		return instance;
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#sendAttention(java.lang.String)
	 */
	@Override
	public String sendAttention(String url) throws Exception{
		// Uses the three-argument doGet with 0L, as sendFavourite and smsRegisterWeibo do; most
		// other calls use the two-argument form.
		return HttpUtil.doGet("c.api.example",
				url, 0L).mEntity;
		
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#getComments(java.lang.String)
	 */
	@Override
	public String getComments(String getCommentsUrl)
			throws Exception {
		return HttpUtil.doGet("c.api.example",
				getCommentsUrl).mEntity;
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#downloadRating(java.lang.String)
	 */
	@Override
	public String downloadRating(String inUrl)
			throws Exception {
		return HttpUtil.doGet("c.api.example",
				inUrl).mEntity;
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#sendAndGetComments(java.lang.String)
	 */
	@Override
	public String sendAndGetComments(String getAllCommentsUrl)
			throws Exception {
		return HttpUtil.doGet("c.api.example",
				getAllCommentsUrl).mEntity;
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#updateDownloadCount(java.lang.String)
	 */
	@Override
	public void updateDownloadCount(String sUrl)
			throws Exception {
		// The result is discarded, so the caller learns nothing of the response beyond any
		// exception thrown.
		HttpUtil.doGet("c.api.example", sUrl);
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#getSkins(java.lang.String)
	 */
	@Override
	public String getSkins(String url) throws Exception{
		return HttpUtil.doGet("c.api.example",
				url).mEntity;
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#downSkin(java.lang.String, java.lang.String, long)
	 */
	@Override
	public HttpUtil.RequestResult downSkin(String cdn, String url,
			long time) throws Exception{
		// Returns the whole RequestResult rather than its body, passing the caller's host and time
		// straight through.
		return HttpUtil.doGet(cdn, url, time);
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#sendFavourite(java.lang.String)
	 */
	@Override
	public String sendFavourite(String url) throws Exception {
		return HttpUtil.doGet("c.api.example",
				url, 0L).mEntity;
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#smsRegisterWeibo(java.lang.String)
	 */
	@Override
	public String smsRegisterWeibo(String url)
			throws Exception{
		return HttpUtil.doGet("t.api.example",
				url, 0L).mEntity;
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#checkAdSwitch()
	 */
	@Override
	public String checkAdSwitch() throws Exception {
		// The path comes from UrlUtil, so this call needs no argument.
		return HttpUtil
				.doGet("ad.api.example", UrlUtil.getAdSwitcherURL(), 0L)
				.mEntity;
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#doRegister(java.lang.String)
	 */
	@Override
	public String doRegister(String url) throws Exception {
		return HttpUtil
				.doGet("register.api.example", url).mEntity;
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#updateWebLocation(java.lang.String)
	 */
	@Override
	public HttpUtil.RequestResult updateWebLocation(
			String url) throws Exception {
		return HttpUtil.doGet("albs.api.example", url);
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#cdnSite(int)
	 */
	@Override
	public HttpUtil.RequestResult cdnSite(int cityID) throws Exception {
		// The city ID yields both a path and a parameter string, and HttpUtil.getMD5URL combines
		// them into the URL that is requested.
		String parameter = UrlUtil.getCDNURL(cityID);
		String param = UrlUtil.getCDNParameter(cityID);
		return HttpUtil.doGet("cdn.api.example", HttpUtil.getMD5URL(parameter, param));
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#updateDefaultWeb(java.lang.String)
	 */
	@Override
	public String updateDefaultWeb(String url)
			throws Exception {
		return HttpUtil.doGet("weather.api.example",
				url).mEntity;
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#download(java.lang.String, java.lang.String, long)
	 */
	@Override
	public HttpUtil.RequestResult download(String cdn, String url,
			long time) throws Exception {
		// Same as downSkin, except that it uses the five-argument doGet with both flags true.
		return HttpUtil.doGet(cdn, url, time, true, true);
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#uploadPVUVStats(java.lang.String)
	 */
	@Override
	public HttpUtil.RequestResult uploadPVUVStats(
			String url) throws Exception {
		return HttpUtil.doGet("rt.stat.api.example", url);
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#uploadStats(java.lang.String)
	 */
	@Override
	public HttpUtil.RequestResult uploadStats(String url) throws Exception{
		return HttpUtil.doGet("http://ad.api.example", url);
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#checkVerAd(java.lang.String)
	 */
	@Override
	public String checkVerAd(String url) throws Exception{
		return HttpUtil.doGet("global.api.example",
				url).mEntity;
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#getAdList(int)
	 */
	@Override
	public String getAdList(int classID) throws Exception{
		// IDs 1 and 2 share one hot-list URL that ignores the ID, 3 and 4 pass the ID to getBAUrl,
		// and every other value, 0 or negatives included, goes to getOneClassifyMDUrl. For
		// example, classID 2 requests getHotMDUrl() and 7 requests getOneClassifyMDUrl(7).
		String url;
		switch (classID){
			case 1:
			case 2:
				url = UrlUtil.getHotMDUrl();
				break;
			case 3:
			case 4:
				url = UrlUtil.getBAUrl(classID);
				break;
			default:
				url = UrlUtil.getOneClassifyMDUrl(classID);
		}
		return HttpUtil.doGet("http://ad.api.example", url).mEntity;
	}

	@Override
	public String getAdClassify(String url) throws Exception{
		return HttpUtil.doGet("http://ad.api.example", url).mEntity;
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#sendSuggestion(java.lang.String, java.lang.String)
	 */
	@Override
	public void sendSuggestion(String userContent, String userAddr)
			throws Exception {
		// Both user strings are URL-encoded, so a space or ampersand in them cannot split the
		// query; a null content or contact makes URLEncoder.encode throw a NullPointerException.
		String url = "/weather/SubmitSuggestion!submit.action?"
				+ UrlUtil.getCommonPart() + "&Content="
				+ URLEncoder.encode(userContent) + "&" + "Contact="
				+ URLEncoder.encode(userAddr);
		// The response is discarded.
		HttpUtil.doGet("proposal.api.example", url);
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#checkVersion()
	 */
	@Override
	public String checkVersion() throws Exception {
		// The update check sends only UrlUtil's common query part.
		String url = "/weather/CheckUpdate.action?" +
				UrlUtil.getCommonPart();
		return HttpUtil.doGet("update.api.example", url).mEntity;
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#sendImage(byte[], java.lang.String)
	 */
	@Override
	public String sendImage(byte[] bitmapBytes, String address) throws Exception {
		// Of these fields only the OS release and model are URL-encoded; the rest go in as Gl
		// returns them, and HashMap keeps no field order.
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", Gl.getRegCode());
		params.put("BaseOSVer", URLEncoder.encode(Build.VERSION.RELEASE));
		params.put("Platform", "android");
		params.put("Version", Gl.getVersion());
		params.put("Device", "phone");
		params.put("Model", URLEncoder.encode(Build.MODEL));
		params.put("PartnerKey", Gl.getPartnerID());
		String baseUrl = "t.api.example/weibo/UploadImage";
		// The image bytes travel under the field name Image alongside the fields, and only the
		// response body is returned.
		return HttpUtil.doPost(baseUrl, params, address, "Image", bitmapBytes).mEntity;
	}

	/* (non-Javadoc)
	 * @see com.dradenix.server.api.IMjServerApi#shareWeibo(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String shareWeibo(String imagePath, String weiboType,
			String userName, String password, String content) throws Exception {
		// userName null becomes an empty value, while weiboType is appended without encoding.
		String url = "/ShareWeibo?Platform=Android&UserID=" + Gl.getRegCode()
				+ "&BaseOSVer=" + Build.VERSION.SDK + "&Version="
				+ Gl.getVersion() + "&PartnerKey=" + Gl.getPartnerID()
				+ "&Content=" + URLEncoder.encode(content) + "&WeiboType="
				+ weiboType + "&UserName=" + (userName == null ? "" : URLEncoder.encode(userName)) + "&Device=phone";
		// ImagePath is added only for a non-null, non-empty path.
		if (imagePath != null && !"".equals(imagePath))
			url += "&ImagePath=" + URLEncoder.encode(imagePath);
		// The password goes in the request body, kept out of the URL and so out of server and proxy logs.
		Map<String, String> params = new HashMap<String, String>();
		params.put("Password", password);
		// The three nulls fill the slots that sendImage uses for its address, field name and image
		// bytes.
		return HttpUtil.doPost("t.api.example/weibo" + url, params, null, null, null).mEntity;
	}

}
