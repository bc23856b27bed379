/*
 * Turns skin-shop server XML into lists of SkinSDInfo records, and reads a six-line local skin
 * file into an existing record. Each XML method builds its own pull parser over the string and
 * walks events until the end of the document. A record opens on its element's start tag, child
 * start tags fill its fields through nextText, and the record is appended on the matching end tag.
 * A status element is handled like a record, so it also lands in the returned list with its status
 * number and message set. The single instance holds no parsing state; all of it lives in locals.
 */
package com.dradenix.mjweather.olympic.widget.skinshop;

import android.util.Xml;

import com.dradenix.mjweather.olympic.common.MojiLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SkinPullParser {
	private static final String TAG = "SkinPullParser";
	private static SkinPullParser instance = null;

	private SkinPullParser() {
	}
	
	/**
	 * Creates the instance lazily. The method is synchronized so that two first calls cannot each
	 * build one.
	 */
	public synchronized static SkinPullParser getInstance() {
		if (instance == null) {
			instance = new SkinPullParser();
		}
		return instance;
       }
	
	/**
	 * Returns one SkinSDInfo per Skin or status element, in document order, and an empty list when
	 * neither appears. Exceptions from the pull parser go to the caller.
	 */
	public List<SkinSDInfo> getSkinInfos(String xml) throws Exception {
		List<SkinSDInfo> skinInfos = new ArrayList<SkinSDInfo>();
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(new StringReader(xml)); // 设置输入流
		SkinSDInfo skininfo = null;

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				boolean isStatus = "status".equals(parser.getName());
				if ("Skin".equals(parser.getName()) || isStatus) {
					skininfo = new SkinSDInfo();
					if(isStatus) {
					    // Status attributes are read by position: the first becomes the status
					    // number and the second the message, so their order in the element
					    // matters. A missing one stays null.
					    if(parser.getAttributeCount() > 0) {
					        skininfo.setStatusNum(parser.getAttributeValue(0));
                            skininfo.setStatusMsg(parser.getAttributeCount() > 1 ? parser.getAttributeValue(1) : null);
					    }
					}
					// commentNum is read from both Skin and status elements. getAttributeValue
					// gives null when the attribute is absent.
					skininfo.setCommentsNum(parser.getAttributeValue("",
							"commentNum"));
				}
				// Child tags seen before any Skin or status start tag, or after its end tag, have
				// no record to fill and are skipped.
				if(skininfo != null) {
				    if ("SkinId".equals(parser.getName())) {
    					// nextText leaves the parser on the child's end tag. The next() at the
    					// bottom of the loop then moves past it, so the END_TAG case never sees
    					// child element names.
    					skininfo.setId(parser.nextText());
    				} else if ("Name".equals(parser.getName())) {
    					skininfo.setName(parser.nextText());
    				} else if ("Author".equals(parser.getName())) {
    					skininfo.setAuthor(parser.nextText());
    				} else if ("DownNumber".equals(parser.getName())) {
    					skininfo.setDownNumber(parser.nextText());
    				} else if ("Rating".equals(parser.getName())) {
    					skininfo.setRating(parser.nextText());
    				} else if ("PublishTime".equals(parser.getName())) {
    					skininfo.setPublishTime(parser.nextText());
    				} else if ("SkinSize".equals(parser.getName())) {
    					skininfo.setSkinSize(parser.nextText());
    				} else if ("SkinIconAddress".equals(parser.getName())) {
    					skininfo.setSkinIconAddress(parser.nextText());
    				} else if ("SkinZipAddress".equals(parser.getName())) {
    					skininfo.setSkinZipAddress(parser.nextText());
    				} else if ("Skinwidget4x1".equals(parser.getName())) {
    					skininfo.setSkinIcon4x1path(parser.nextText());
    				} else if ("Skinwidget4x2".equals(parser.getName())) {
    					skininfo.setSkinIcon4x2path(parser.nextText());
    				} else if ("SkinDetailInfo".equals(parser.getName())) {
    					skininfo.setSkinDetailInfo(parser.nextText());
    				} else if ("PayType".equals(parser.getName())) {
    					skininfo.setPayType(parser.nextText());
    				} else if ("SkinEnginVersion".equals(parser.getName())) {
    					// Text that is not a number makes Float.parseFloat throw
    					// NumberFormatException, which ends the whole parse. Without this tag, the
    					// record keeps its default engine version.
    					String tmpSkinEngVer = parser.nextText(); 
    					if(tmpSkinEngVer != null){
    						skininfo .setSkinEnginVersion(Float.parseFloat(tmpSkinEngVer));
    					}
    				} else if ("DownloadURL".equals(parser.getName())) {
    					skininfo.setSkinApkAddress(parser.nextText());
    				}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("Skin".equals(parser.getName())
			            || "status".equals(parser.getName())) {
					// The record is cleared after it is added, so stray child tags that follow
					// cannot write into a record already in the list.
					skinInfos.add(skininfo);
					skininfo = null;
				}
				break;
			}
			eventType = parser.next();
		}
		return skinInfos;
	}

	/**
	 * Runs the same event walk as getSkinInfos, but records open on comment elements instead.
	 * PublishDate and VoteScore reuse the publish time and rating fields of SkinSDInfo.
	 */
	public List<SkinSDInfo> getSkinCommentsInfo(String xml) throws Exception {
		List<SkinSDInfo> skinCommentInfos = new ArrayList<SkinSDInfo>();
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(new StringReader(xml)); // 设置输入流
		SkinSDInfo skininfo = null;

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				boolean isStatus = "status".equals(parser.getName());
				if ("comment".equals(parser.getName()) || isStatus) {
					skininfo = new SkinSDInfo();
					if(isStatus) {
					    // Status attributes are read by position, exactly as in getSkinInfos.
					    // Comment records get no commentNum.
					    if(parser.getAttributeCount() > 0) {
					        skininfo.setStatusNum(parser.getAttributeValue(0));
                            skininfo.setStatusMsg(parser.getAttributeCount() > 1 ? parser.getAttributeValue(1) : null);
					    }
					}
				}
				if(skininfo != null) {
				    if ("UserId".equals(parser.getName())) {
    					skininfo.setUserId(parser.nextText());
    				} else if ("PublishDate".equals(parser.getName())) {
    					skininfo.setPublishTime(parser.nextText());
    				} else if ("IP".equals(parser.getName())) {
    					skininfo.setIP(parser.nextText());
    				} else if ("Address".equals(parser.getName())) {
    					skininfo.setmAddress(parser.nextText());
    				} else if ("Content".equals(parser.getName())) {
    					skininfo.setComments(parser.nextText());
    				} else if ("VoteScore".equals(parser.getName())) {
    					skininfo.setRating(parser.nextText());
    				}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("comment".equals(parser.getName())
						|| "status".equals(parser.getName())) {
					skinCommentInfos.add(skininfo);
					skininfo = null;
				}
				break;
			}
			eventType = parser.next();
		}
		return skinCommentInfos;
	}
	
	public boolean parseSkinInfo(SkinSDInfo skinInfo, String skinDirPath, String commentsName){
		try {
			File commentsFile = new File(skinDirPath + "/" + commentsName);
			//如果不存在就直接返回false
			if( !commentsFile.exists() ){
				return false;
			}
			FileInputStream fis = new FileInputStream(commentsFile);
			//使用一个输入流从buffer里把数据读取出来
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String line = "";
			//一行一行地读取
			int lineNum = 0;
			try {
				while ((line = br.readLine()) != null) {
					switch(lineNum){
						case 0:
							skinInfo.setId(line);
							break;
						case 1:
							skinInfo.setRating(line);
							break;
						case 2:
							skinInfo.setPublishTime(line);
							break;
						case 3:
							skinInfo.setSkinSize(line);
							break;
						case 4:
							skinInfo.setSkinIcon4x1path(line);
							break;
						case 5:
							skinInfo.setSkinIcon4x2path(line);
							break;
						// Lines after the sixth are read but ignored.
						default:
							break;
					}//end switch
					lineNum++;
				}//end while
			} finally {
				// Closing still happens when readLine throws. The exception then reaches the outer
				// catch, and the method returns false.
				if(fis != null)
					fis.close();
				if(br != null)
					br.close();
			}
		}catch (Exception e){
			MojiLog.e(TAG, "parseSkinInfo Exception ", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the score element's text, or an empty string for a status element, whichever of the
	 * two comes last in the document. Returns null when neither appears.
	 */
	public String getRealTimeRating(String xml) throws Exception{
		String result = null;
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(new StringReader(xml)); // 设置输入流

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("status".equals(parser.getName())) {
					// On a start tag the count is zero or more, so every status element sets
					// result to an empty string. A later score element replaces it.
					if(parser.getAttributeCount() != -1) {
						result = "";
				    }
				}
				if ("score".equals(parser.getName())) {
					result = parser.nextText();
					break;
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = parser.next();
		}
		return result;
	}
}
