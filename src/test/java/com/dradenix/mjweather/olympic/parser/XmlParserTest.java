/*
 * Feeds small XML strings to the shared XmlParser and checks its results for push info, update
 * info and WAP pages, including empty, non-numeric, missing and truncated input. Each assertion
 * pins one default or fallback, so a change in any of them shows here.
 */
package com.dradenix.mjweather.olympic.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dradenix.mjweather.olympic.data.PushInfo;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest
{
    private final XmlParser mParser = XmlParser.getInstance();

    @Test
    public void pushInfo()
    {
        // Empty input and a status code that is not a number both give null rather than a filled
        // object.
        assertNull(mParser.parserPushInfo(""));
        assertNull(mParser.parserPushInfo("<info sc=\"x\"/>"));
        // Missing attributes get defaults: status code 0, an empty ad title and an optional
        // update; sample reads true only for "1", not "true".
        PushInfo none = mParser.parserPushInfo("<info ver=\"20240501\" sample=\"true\"/>");
        assertEquals(0, none.mStatusCode);
        assertFalse(none.mSample);
        assertEquals("", none.mAdTitle);
        assertTrue(none.mUpdateOptional);
        PushInfo both = mParser.parserPushInfo("<info sample=\"1\" sc=\"3\"><supd info=\"i\" mjurl=\"u\" optional=\"no\"/>"
                + "<adv title=\"t\" url=\"a\" desc=\"d\"/></info>");
        assertEquals(3, both.mStatusCode);
        assertTrue(both.mSample);
        // optional="no" marks the update as required.
        assertFalse(both.mUpdateOptional);
        assertEquals("u", both.mVersionMojiUrl);
        assertEquals("d", both.mAdDesc);
    }

    @Test
    public void newVersionAndWapPage()
    {
        // Attributes of every supd element land in one map: the later ver replaces the first, and
        // info, given only once, stays.
        Map<String, String> supd = mParser.parseNewVersionOrPushInfo("<info><supd ver=\"1\" info=\"a\"/><supd ver=\"2\"/></info>");
        assertEquals("2", supd.get("ver"));
        assertEquals("a", supd.get("info"));
        assertTrue(mParser.parseNewVersionOrPushInfo(null).isEmpty());

        // The first go href inside a card is returned; an empty card gives "", a go outside any
        // card gives null, and truncated XML gives "".
        assertEquals("h1", mParser.parseWapWml("<wml><card><go href=\"h1\"/><go href=\"h2\"/></card></wml>"));
        assertEquals("", mParser.parseWapWml("<wml><card/></wml>"));
        assertNull(mParser.parseWapWml("<wml><go/></wml>"));
        assertEquals("", mParser.parseWapWml("<wml><card"));
    }
}
