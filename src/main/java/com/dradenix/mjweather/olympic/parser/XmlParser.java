/*
 * Turns XML strings into app data with Android's pull parser. It produces a PushInfo from info,
 * supd and adv elements, a map of every supd attribute, and the href of the first go element. Each
 * method walks events until END_DOCUMENT and acts only on the START_TAG names it knows. No parse
 * state is kept between calls, so callers share the instance from getInstance. On failure,
 * parserPushInfo returns null, while the other two return whatever they had gathered.
 */
package com.dradenix.mjweather.olympic.parser;

import android.util.Xml;

import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.data.PushInfo;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {
    /**
     * The singleton is created lazily. getInstance is synchronized, so concurrent first calls
     * still build only one.
     */
    private static XmlParser instance = null;
    private static final String TAG = "XmlParser";
    private static final String TAG_INFO = "info";
    private static final String TAG_TITLE = "title";
    private static final String TAG_VER = "ver";
    private static final String TAG_ADV = "adv";
    private static final String TAG_URL = "url";
    private static final String TAG_DESC = "desc";
    private static final String TAG_SC = "sc";
    private static final String TAG_SUPD = "supd";
    private static final String TAG_MJURL = "mjurl";
    private static final String TAG_MKURL = "mkurl";
    private static final String TAG_OPTIONAL = "optional";
    private static final String TAG_OM = "om";

    private XmlParser() {
    }

    public static synchronized XmlParser getInstance() {
        if (instance == null) {
            instance = new XmlParser();
        }
        return instance;
    }
    
    /**
     * Returns null for null or empty content and for any exception during parsing. Attributes are
     * looked up by local name with a null namespace. If an element appears twice, the later values
     * overwrite the earlier ones.
     */
    public PushInfo parserPushInfo(String content) {
        PushInfo pushInfo = null;
        if (content != null && content.length() != 0) {
            pushInfo = new PushInfo();
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(content));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            // START_DOCUMENT comes once, before any tag, so every field starts
                            // from the state clean() leaves.
                            pushInfo.clean();
                            break;
                        case XmlPullParser.START_TAG:
                            if (TAG_INFO.equals(parser.getName())) {
                                pushInfo.mDateVersion = parser.getAttributeValue(null, TAG_VER);
                                String sample = parser.getAttributeValue(null, "sample");
                                // Only the exact string "1" gives true; a missing sample attribute
                                // or any other value gives false.
                                pushInfo.mSample = "1".equals(sample) ? true : false;
                                // The sc attribute is parsed only when it is present and
                                // non-empty. For example, sc="200" stores 200. sc="abc" makes
                                // Integer.parseInt throw, and the catch then discards the whole
                                // result.
                                if (parser.getAttributeValue(null, TAG_SC) != null && parser.getAttributeValue(null, TAG_SC).length() > 0) {
                                    pushInfo.mStatusCode = Integer.parseInt(parser.getAttributeValue(null, TAG_SC));
                                }
                            }
                            else if (TAG_SUPD.equals(parser.getName())) {
                                pushInfo.mVersionInfo = parser.getAttributeValue(null, "info");
                                pushInfo.mVersionMarketUrl = parser.getAttributeValue(null, TAG_MKURL);
                                pushInfo.mVersionMojiUrl = parser.getAttributeValue(null, TAG_MJURL);
                                // Boolean.parseBoolean is true only for "true", ignoring case.
                                // Values such as "1" or "yes" store false.
                                if (parser.getAttributeValue(null, TAG_OPTIONAL) != null && parser.getAttributeValue(null, TAG_OPTIONAL).length() > 0) {
                                    pushInfo.mUpdateOptional = Boolean.parseBoolean(parser.getAttributeValue(null, TAG_OPTIONAL));
                                }
                            }
                            else if (TAG_ADV.equals(parser.getName())) {
                                pushInfo.mAdTitle = parser.getAttributeValue(null, TAG_TITLE);
                                pushInfo.mAdUrl = parser.getAttributeValue(null, TAG_URL);
                                pushInfo.mAdDesc = parser.getAttributeValue(null, TAG_DESC);
                                pushInfo.mAdOm = parser.getAttributeValue(null, TAG_OM);
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            }
            catch (Exception e) {
                MojiLog.e(TAG, "pareser Version AdInfo error", e);
                pushInfo = null;
            }
        }
        return pushInfo;
    }
    

    /**
     * Copies each non-null attribute of every supd element into a map keyed by attribute name; a
     * later supd overwrites names already present. Any exception ends the walk silently, and the
     * pairs collected so far are returned, possibly none.
     */
    public Map<String, String> parseNewVersionOrPushInfo(String xml) {
        Map<String, String> operatorMap = new HashMap<String, String>();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("supd".equals(parser.getName())) {
                            for(int i=0; i<parser.getAttributeCount();i++){
                                if (null != parser.getAttributeValue(i)) {
                                    operatorMap.put(parser.getAttributeName(i), parser
                                    .getAttributeValue(i));
                                }
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {

        }
        return operatorMap;
    }

    /**
     * 返回第一个 go 元素的 href 属性
     */
    public String parseWapWml(String xml) {
        // Stops at the first go element. If none is found, or parsing fails first, the empty
        // string is returned. A go element without href yields null, because getAttributeValue
        // returns null for a missing attribute.
        String message = "";
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("go".equals(parser.getName())) {
                            message = parser.getAttributeValue(null, "href");
                            return message;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {

        }
        return message;
    }
}
