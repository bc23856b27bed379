/*
 * Reads a skin's setting.xml with an XML pull parser and turns it into a list of SkinInfo entries,
 * one for each SingleScreenSetting block whose Resolution fits the requested screen type. The file
 * comes from a raw resource, the internal skin directory, the app files directory or the directory
 * from SkinUtil.getMojiDir(), depending on the path given. The parser, the block being filled and
 * the pending text or picture item are kept in fields. This lets loadSkinConfiguredFile and
 * xmlPull share them across events: xmlPull fills an item at its start tag, and the end tag
 * appends it to the open block. The list only exists once loadSkinConfiguredFile has reached
 * START_DOCUMENT, so getCurrentSkin needs a load first. A 240*400 load can reuse 240*320 entries.
 */
package com.dradenix.mjweather.olympic.widget.skin;

import android.content.Context;
import android.graphics.Paint;
import android.util.Xml;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class SkinLoader {

    private static final String TAG = "SkinLoader";

    /**
     * Replaced by a new list on every load at START_DOCUMENT, so it stays null until the first
     * load gets that far.
     */
    private ArrayList<SkinInfo> mCurrentSkinList = null;

    /**
     * The block being filled. It is non-null only from a matching SingleScreenSetting start tag to
     * its end tag, and while it is non-null every start tag is passed to xmlPull.
     */
    private SkinInfo mSingleWidgetSkin = null;
    /**
     * Pending DrawText item, built at its start tag and appended at its end tag; reset to null
     * either way.
     */
    private SkinDrawTextInfo mOneTextInfo = null;
    /**
     * Pending DrawPicture item, handled the same way as the text item but added to the icon list.
     */
    private SkinDrawIconInfo mOneDrawInfo = null;
    /**
     * Created anew by each load and read by xmlPull, which looks only at the tag the parser is on.
     */
    private XmlPullParser mParser;

    public void removeAllInfo() {
        // Empties the list in place rather than dropping it; any reference from GetLoadedSkin sees
        // the same emptied list. Does nothing before the first load.
        if (null != mCurrentSkinList) mCurrentSkinList.clear();
    }

    public ArrayList<SkinInfo> GetLoadedSkin() {
        // Returns the live list object, not a copy, so changes the caller makes go into the
        // loader's own list.
        return mCurrentSkinList;
    }

    /**
     * Returns the first entry whose m_Resolution equals Gl.getScreenTypeString() and whose type
     * matches inSizeType, or null if none matches. It throws NullPointerException if called before
     * any load has created the list.
     */
    public SkinInfo getCurrentSkin(SkinInfo.ScreenResolution inType, SkinInfo.SkinType inSizeType) throws Exception {
        MojiLog.d(TAG, "GetCurrentSkin()");
        for (int i = 0; i < mCurrentSkinList.size(); i++) {
            SkinInfo tmpSkinInfo = mCurrentSkinList.get(i);

            if (tmpSkinInfo.m_Resolution.equals(Gl.getScreenTypeString()) &&
                    tmpSkinInfo.m_SkinType == inSizeType) {
                return tmpSkinInfo;
            }
        }
        return null;
    }

    /**
     * Returns true on success; every failure is logged and rethrown, so it never returns false.
     * inScreenType must not be null, since it is compared with equals.
     */
    public boolean loadSkinConfiguredFile(Context inContext, String inXmlFilePath, String inScreenType) throws Exception {
        InputStream is = null;
        FileInputStream fis = null;
        String name = "";
        String author = "";
        // Used for every block when SkinInformation has no SkinEngineVersion attribute, or when no
        // SkinInformation tag comes first.
        float skinEngineVersion = 5.0f;

        mParser = Xml.newPullParser();

        try {
            // open XML file
            if ("ORG".equals(inXmlFilePath)) {
                is = inContext.getResources().openRawResource(R.drawable.org);
                mParser.setInput(is, "utf-8");
            } else if (inXmlFilePath.startsWith("ORGF")) {
                // A path starting with ORGF is a directory name under the internal skin directory;
                // the XML is always its setting.xml.
                File file = new File(SkinUtil.getInternalSkinDir(inContext) + inXmlFilePath + "/" + "setting.xml");

                fis = new FileInputStream(file);
                mParser.setInput(fis, "utf-8");
            } else {
                File file = null;
                // The files-directory copy is used only if loading to memory is switched on and
                // that skin directory exists there; otherwise the external directory is read. A
                // missing setting.xml makes FileInputStream throw, which the catch below logs and
                // rethrows.
                if (Gl.getIsLoadSkinToMemory() && new File(inContext.getFilesDir() + "/" + inXmlFilePath).exists()) {
                    file = new File(inContext.getFilesDir() + "/" + inXmlFilePath + "/" + "setting.xml");
                    fis = new FileInputStream(file);
                } else {
                    file = new File(SkinUtil.getMojiDir() + inXmlFilePath + "/" + "setting.xml");
                    fis = new FileInputStream(file);
                }

                mParser.setInput(fis, "utf-8");
            }

            // Right after setInput the event is START_DOCUMENT, so the list is created before any
            // tag is seen.
            int type = mParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        mCurrentSkinList = new ArrayList<SkinInfo>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("SkinInformation".equals(mParser.getName())) {
                            // name, author and version carry over to every later matching block,
                            // so SkinInformation must come before the SingleScreenSetting blocks.
                            // An absent Name or Author gives null.
                            name = mParser.getAttributeValue(null, "Name");
                            author = mParser.getAttributeValue(null, "Author");
                            String tmpSkinEngVer = mParser.getAttributeValue(null, "SkinEngineVersion");
                            if (null != tmpSkinEngVer) skinEngineVersion = Float.parseFloat(tmpSkinEngVer);
                        } else if ("SingleScreenSetting".equals(mParser.getName())) {
                            String tmpResolution = mParser.getAttributeValue(null, "Resolution");
                            // A 240*400 load also keeps the 240*320 blocks, for the fallback below.
                            if (inScreenType.equals(tmpResolution)
                                    || (inScreenType.equals("240*400") && "240*320".equals(tmpResolution))) {
                                MojiLog.d(TAG, "SingleScreenSetting found");
                                // Overwrites any unclosed block; the previous one is added to the
                                // list only at its own end tag.
                                mSingleWidgetSkin = new SkinInfo();
                                mSingleWidgetSkin.m_skinName = name;
                                mSingleWidgetSkin.m_author = author;
                                mSingleWidgetSkin.m_skinEnginVer = skinEngineVersion;

                                // Hex parse, for example FF gives 255. A missing attribute throws
                                // NumberFormatException. An eight-digit value with a first digit
                                // of 8 or above, such as FF000000, exceeds the int range and also
                                // throws, and that aborts the whole load.
                                mSingleWidgetSkin.m_DefaultMaskAlpha = Integer.parseInt(
                                        mParser.getAttributeValue(null, "DefaultMaskAlpha"), 16);

                                mSingleWidgetSkin.m_DefaultMaskColor = Integer.parseInt(
                                        mParser.getAttributeValue(null, "DefaultMaskColor"), 16);

                                mSingleWidgetSkin.m_Resolution = mParser.getAttributeValue(null, "Resolution");

                                // use org widget icon to draw number at widget
                                // body
                                if (mParser.getAttributeValue(null, "useOrgNumberIcon")
                                        .toLowerCase().equals("true")) {
                                    mSingleWidgetSkin.mUseOrgNumberIcon = true;
                                } else {
                                    mSingleWidgetSkin.mUseOrgNumberIcon = false;
                                }

                                // use org background icon to draw background
                                // body
                                if (mParser.getAttributeValue(null, "useOrgBackground")
                                        .toLowerCase().equals("true")) {
                                    mSingleWidgetSkin.mUseOrgBackground = true;
                                } else {
                                    mSingleWidgetSkin.mUseOrgBackground = false;
                                }

                                // use org weather icon to draw weather body
                                if (mParser.getAttributeValue(null, "useOrgWeahterIcon")
                                        .toLowerCase().equals("true")) {
                                    mSingleWidgetSkin.mUseOrgWeatherIcon = true;
                                } else {
                                    mSingleWidgetSkin.mUseOrgWeatherIcon = false;
                                }

                                if (mParser.getAttributeValue(null, "UseColorMask")
                                        .toLowerCase().equals("true"))
                                    mSingleWidgetSkin.m_UseColorMask = true;
                                else
                                    mSingleWidgetSkin.m_UseColorMask = false;

                                // Any WidgetType other than the four sizes gives ST_UNKNOWN; a
                                // missing attribute throws NullPointerException.
                                if (mParser.getAttributeValue(null, "WidgetType").equals("4x2"))
                                    mSingleWidgetSkin.m_SkinType = SkinInfo.SkinType.ST_4x2;
                                else if (mParser.getAttributeValue(null, "WidgetType").equals("4x1")) {
                                    mSingleWidgetSkin.m_SkinType = SkinInfo.SkinType.ST_4x1;
                                } else if (mParser.getAttributeValue(null, "WidgetType").equals("5x2")) {
                                    mSingleWidgetSkin.m_SkinType = SkinInfo.SkinType.ST_5x2;
                                } else if (mParser.getAttributeValue(null, "WidgetType").equals("5x1")) {
                                    mSingleWidgetSkin.m_SkinType = SkinInfo.SkinType.ST_5x1;
                                } else
                                    mSingleWidgetSkin.m_SkinType = SkinInfo.SkinType.ST_UNKNOWN;
                            }
                        }
                        // Runs for every start tag inside a matching block, including the
                        // SingleScreenSetting tag itself, which xmlPull ignores. Draw tags in
                        // blocks that don't match are never parsed.
                        if (null != mSingleWidgetSkin) {
                            xmlPull();
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if ("DrawText".equals(mParser.getName())) {
                            if (null != mOneTextInfo) {
                                // mSingleWidgetSkin is non-null here whenever mOneTextInfo is,
                                // because the item could only have been built inside an open
                                // block.
                                mSingleWidgetSkin.mNeedDrawTextList.add(mOneTextInfo);
                            }
                            // Reset even when nothing was added, so an end tag outside a matching
                            // block leaves no stale item behind.
                            mOneTextInfo = null;
                        }

                        if ("DrawPicture".equals(mParser.getName())) {
                            if (null != mOneDrawInfo) {
                                mSingleWidgetSkin.mNeedDrawIconList.add(mOneDrawInfo);
                            }
                            mOneDrawInfo = null;
                        }

                        if ("SingleScreenSetting".equals(mParser.getName())) {
                            // A block that did not match left mSingleWidgetSkin null, so its end
                            // tag adds nothing.
                            if (null != mSingleWidgetSkin) mCurrentSkinList.add(mSingleWidgetSkin);

                            // Reset so that tags after this block are not attached to it. Only
                            // blocks whose Resolution equals inScreenType (or 240*320 for 240*400)
                            // are ever added.
                            mSingleWidgetSkin = null;
                        }
                        break;
                }

                // Moves to the next event; the loop ends only at END_DOCUMENT, and a badly formed
                // XML makes next throw.
                type = mParser.next();
            }

            // without a 240*400 skin, use the 240*320 4x1 and 4x2 skins for 240*400
            if (inScreenType.equals("240*400")) {
                // Both lookups go through getCurrentSkin, so they match on
                // Gl.getScreenTypeString() and the size type, as described there.
                SkinInfo skin4x1 = getCurrentSkin(SkinInfo.ScreenResolution.SR_240_400, SkinInfo.SkinType.ST_4x1);
                SkinInfo skin4x2 = getCurrentSkin(SkinInfo.ScreenResolution.SR_240_400, SkinInfo.SkinType.ST_4x2);
                // If either size is missing, the 240*320 entries of the missing size are
                // relabelled in place, so later 240*400 lookups return those entries.
                if (skin4x1 == null || skin4x2 == null) {
                    // Example: a file has 240*320 4x1, 240*320 4x2 and 240*400 4x2. Only the 4x1
                    // lookup comes back null, so only the 240*320 4x1 entry gets its resolution
                    // changed. All matching entries of a missing size are changed, not just the
                    // first.
                    for (int i = 0; i < mCurrentSkinList.size(); i++) {
                        SkinInfo tmpSkinInfo = mCurrentSkinList.get(i);

                        if (skin4x1 == null && tmpSkinInfo.m_Resolution.equals("240*320") && tmpSkinInfo.m_SkinType == SkinInfo.SkinType.ST_4x1) {
                            tmpSkinInfo.m_Resolution = "240*400";
                        }

                        if (skin4x2 == null && tmpSkinInfo.m_Resolution.equals("240*320") && tmpSkinInfo.m_SkinType == SkinInfo.SkinType.ST_4x2) {
                            tmpSkinInfo.m_Resolution = "240*400";
                        }
                    }
                }
            }
            // Reached only after the whole document has been parsed; partial results from a failed
            // parse stay in mCurrentSkinList.
            return true;
        } catch (Exception e) {
            MojiLog.e(TAG, "LoadSkinConfingFile Exception", e);
            throw e;
        } finally {
            // The raw resource stream's close is not guarded, so an IOException from it
            // propagates. Errors from closing the file stream are ignored.
            if (null != is) {
                is.close();
            }
            if (null != fis) {
                try {
                    fis.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Public, but it reads the parser's current tag, so it only makes sense during a load. A tag
     * that is neither DrawText nor DrawPicture leaves both pending items as they are.
     */
    public void xmlPull() {

        if ("DrawText".equals(mParser.getName())) {
            mOneTextInfo = new SkinDrawTextInfo();

            mOneTextInfo.mUserSettingText = mParser.getAttributeValue(null, "TextKey");

            // Hex colour, parsed the same way as DefaultMaskColor, with the same rules for missing
            // or too-large values.
            mOneTextInfo.mColor = Integer.parseInt(mParser.getAttributeValue(null, "Color"), 16);

            mOneTextInfo.mFontName = mParser.getAttributeValue(null, "Font");

            // Only the exact lowercase left and center are recognised; anything else, or no Align
            // attribute, gives RIGHT.
            if ("left".equals(mParser.getAttributeValue(null, "Align"))) {
                mOneTextInfo.mAlign = Paint.Align.LEFT;
            } else if ("center".equals(mParser.getAttributeValue(null, "Align"))) {
                mOneTextInfo.mAlign = Paint.Align.CENTER;
            } else {
                mOneTextInfo.mAlign = Paint.Align.RIGHT;
            }

            // Numeric attributes are parsed as base-10 integers and are all required; a missing or
            // non-numeric value throws NumberFormatException and aborts the load.
            mOneTextInfo.mShadowBlurSize = Integer.parseInt(mParser.getAttributeValue(null, "ShadowBlurSize"));

            mOneTextInfo.mShadowColor = Integer.parseInt(mParser.getAttributeValue(null, "ShadowColor"), 16);

            mOneTextInfo.mShadowOffsetX = Integer.parseInt(mParser.getAttributeValue(null, "ShadowOffsetX"));

            mOneTextInfo.mShadowOffsetY = Integer.parseInt(mParser.getAttributeValue(null, "ShadowOffsetY"));

            mOneTextInfo.mSize = Integer.parseInt(mParser.getAttributeValue(null, "Size"));

            // Case-insensitive; a missing UseShadow throws NullPointerException.
            if (mParser.getAttributeValue(null, "UseShadow").toLowerCase().equals("true"))
                mOneTextInfo.mUseShadow = true;
            else
                mOneTextInfo.mUseShadow = false;

            mOneTextInfo.mX = Integer.parseInt(mParser.getAttributeValue(null, "X"));

            mOneTextInfo.mY = Integer.parseInt(mParser.getAttributeValue(null, "Y"));

            mOneTextInfo.mShadowSize = Integer.parseInt(mParser.getAttributeValue(null, "ShadowSize"));

            // Only the exact CT_TIME gives a time item; every other value is treated as custom
            // text. A missing Type throws.
            if (mParser.getAttributeValue(null, "Type").equals("CT_TIME"))
                mOneTextInfo.mContentType = SkinInfo.TextContentType.CT_TIME;
            else
                mOneTextInfo.mContentType = SkinInfo.TextContentType.CT_CUSTOM;
        }
        if ("DrawPicture".equals(mParser.getName())) {
            mOneDrawInfo = new SkinDrawIconInfo();

            // An absent FileName leaves the name null; no check is made here.
            mOneDrawInfo.mCustomBitmapName = mParser.getAttributeValue(null, "FileName");

            mOneDrawInfo.mHeight = Integer.parseInt(mParser.getAttributeValue(null, "Height"));

            // Each branch re-reads Type and compares it exactly, including case. A value that
            // matches none leaves mContentType as SkinDrawIconInfo sets it by default, and a
            // missing Type throws NullPointerException at the first comparison.
            if (mParser.getAttributeValue(null, "Type").equals("CT_CUSTOM"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_CUSTOM;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_TIME_HOUR_TENS"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_TIME_HOUR_TENS;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_TIME_HOUR_UNITS"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_TIME_HOUR_UNITS;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_TIME_MINUTE_TENS"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_TIME_MINUTE_TENS;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_TIME_MINUTE_UNITS"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_TIME_MINUTE_UNITS;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_TIME_COLON"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_TIME_COLON;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_TIME_COLON_AUTO"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_TIME_COLON_AUTO;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_TIME_AMPM"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_TIME_AMPM;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_BACKGROUND"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_BACKGROUND;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_BACKGROUND_MASK"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_BACKGROUND_MASK;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_CURRENT"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_CURRENT;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_00_12"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_00_12;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_12_24"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_12_24;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_DAY_1"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_DAY_1;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_DAY_2"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_DAY_2;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_DAY_3"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_DAY_3;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_DAY_4"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_DAY_4;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_DAY_5"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_DAY_5;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_NIGHT_1"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_NIGHT_1;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_NIGHT_2"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_NIGHT_2;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_NIGHT_3"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_NIGHT_3;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_NIGHT_4"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_NIGHT_4;
            else if (mParser.getAttributeValue(null, "Type").equals("CT_WEATHER_ICON_FORECAST_NIGHT_5"))
                mOneDrawInfo.mContentType = SkinInfo.BitmapContentType.CT_WEATHER_ICON_FORECAST_NIGHT_5;

            // Width, X and Y are required base-10 integers, like Height above.
            mOneDrawInfo.mWidth = Integer.parseInt(mParser.getAttributeValue(null, "Width"));

            mOneDrawInfo.mX = Integer.parseInt(mParser.getAttributeValue(null, "X"));

            mOneDrawInfo.mY = Integer.parseInt(mParser.getAttributeValue(null, "Y"));

            // Case-insensitive; a missing NeedScale throws NullPointerException, so the picture
            // item is never finished.
            if (mParser.getAttributeValue(null, "NeedScale").toLowerCase().equals("true"))
                mOneDrawInfo.mNeedScale = true;
            else
                mOneDrawInfo.mNeedScale = false;

        }
    }
}
