/*
 * Turns the ad server's XML into SoftWare and Classify lists and keeps each slot's raw answer as
 * recommend_<slot>.xml in the app's files directory. Fresh answers go through parse before
 * AppListAsyncTask saves them; getExistData later rereads a saved file, choosing the category
 * parser for slot 5 and the app parser otherwise. Every parse failure surfaces as an exception,
 * which the public readers either pass on or turn into false.
 */
package com.dradenix.mjweather.olympic.recommend;

import android.content.Context;
import android.util.Xml;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.common.MojiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the ad server's app lists and keeps each slot's last answer in a file.
 * An app list: <apps><app id name pkg version size icon banner url desc/>...</apps>;
 * the categories (slot 5): <categories><category id name url/>...</categories>;
 * a refusal: <error>message</error>.
 */
public class AppListParser
{
    private static final String TAG = "AppListParser";

    /** The slot the category list is kept under. */
    static final int SLOT_CLASSIFY = 5;

    /** The apps of an app list, in order; a refusal, another document or broken XML throws. */
    public static ArrayList<SoftWare> parse(String xml) throws Exception
    {
        return parse(new StringReader(xml));
    }

    private static ArrayList<SoftWare> parse(Reader in) throws Exception
    {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in);
        // Skips the prolog and whitespace to the root start tag, whose name then decides between
        // error, apps and failure.
        parser.nextTag();
        if ("error".equals(parser.getName()))
        {
            // The error element's text becomes the exception message, as AppListAsyncTask logs it.
            throw new Exception(parser.nextText());
        }
        parser.require(XmlPullParser.START_TAG, null, "apps");
        ArrayList<SoftWare> softs = new ArrayList<SoftWare>();
        // app start tags are taken at any depth until </apps>; other elements are passed over.
        while (parser.next() != XmlPullParser.END_DOCUMENT)
        {
            if (parser.getEventType() == XmlPullParser.END_TAG && "apps".equals(parser.getName()))
            {
                return softs;
            }
            if (parser.getEventType() == XmlPullParser.START_TAG && "app".equals(parser.getName()))
            {
                SoftWare soft = new SoftWare();
                soft.setAppid(attr(parser, "id"));
                soft.setAppName(attr(parser, "name"));
                soft.setPackageName(attr(parser, "pkg"));
                soft.setVersion(attr(parser, "version"));
                String size = attr(parser, "size");
                // Only a plain digit run is read as the size; "12MB" or a missing attribute gives
                // 0.
                soft.setSize(size.matches("\\d+") ? Long.parseLong(size) : 0);
                soft.setAppIconUrl(attr(parser, "icon"));
                soft.setAppBannerUrl(attr(parser, "banner"));
                soft.setDownloadUrl(attr(parser, "url"));
                soft.setDescription(attr(parser, "desc"));
                softs.add(soft);
            }
        }
        // Reaching the document end without </apps> means a cut-off answer, which throws rather
        // than returning part of it.
        throw new Exception("unfinished list");
    }

    private static ArrayList<Classify> parseClassifys(Reader in) throws Exception
    {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "categories");
        ArrayList<Classify> classifys = new ArrayList<Classify>();
        while (parser.next() != XmlPullParser.END_DOCUMENT)
        {
            if (parser.getEventType() == XmlPullParser.END_TAG && "categories".equals(parser.getName()))
            {
                return classifys;
            }
            if (parser.getEventType() == XmlPullParser.START_TAG && "category".equals(parser.getName()))
            {
                Classify classify = new Classify();
                // A missing or non-numeric id throws NumberFormatException and so fails the whole
                // category list.
                classify.id = Integer.parseInt(attr(parser, "id"));
                classify.classifyName = attr(parser, "name");
                classify.iconUrl = attr(parser, "url");
                classifys.add(classify);
            }
        }
        throw new Exception("unfinished list");
    }

    private static String attr(XmlPullParser parser, String name)
    {
        String value = parser.getAttributeValue(null, name);
        // Missing attributes read as "", so SoftWare and Classify fields are never set to null
        // here.
        return value == null ? "" : value;
    }

    private static File file(int slot)
    {
        // Only the name is used when saving; openFileOutput resolves it in the same app files
        // directory.
        return Gl.Ct().getFileStreamPath("recommend_" + slot + ".xml");
    }

    /** Keeps the server's answer for slot. */
    public static void saveToFile(Context context, String xml, int slot)
    {
        try
        {
            // MODE_PRIVATE replaces any earlier answer for the slot; failures are logged and
            // dropped.
            FileOutputStream out = context.openFileOutput(file(slot).getName(), Context.MODE_PRIVATE);
            out.write(xml.getBytes("UTF-8"));
            out.close();
        }
        catch (Exception e)
        {
            MojiLog.e(TAG, "save " + slot + ": " + e);
        }
    }

    /**
     * Reads the kept answer of slot into RC.categorysMap (slot 5: into
     * RecommendTabActivity.classifys); false when there is none or it can't be read.
     */
    public static boolean getExistData(int slot)
    {
        // A missing file fails here with FileNotFoundException and so returns false; the reader is
        // closed either way.
        try (Reader in = new InputStreamReader(new FileInputStream(file(slot)), "UTF-8"))
        {
            if (slot == SLOT_CLASSIFY)
            {
                RecommendTabActivity.classifys = parseClassifys(in);
            }
            else
            {
                // The map entry is only replaced after the whole list has parsed.
                RC.categorysMap.put(slot, parse(in));
            }
            return true;
        }
        catch (Exception e)
        {
            MojiLog.e(TAG, "read " + slot + ": " + e);
            return false;
        }
    }
}
