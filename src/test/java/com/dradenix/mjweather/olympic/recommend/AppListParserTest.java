/*
 * Checks AppListParser.parse on app lists, error documents and broken XML, and checks saveToFile
 * together with getExistData for numbered slots. A saved app list is expected in RC.categorysMap
 * under its slot, and a category list in RecommendTabActivity.classifys.
 */
package com.dradenix.mjweather.olympic.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dradenix.mjweather.olympic.Gl;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppListParserTest
{
    private static void refused(String xml, String message)
    {
        // fail throws an AssertionError, which is not an Exception, so a parse that does not throw
        // escapes the catch and fails the test.
        try
        {
            AppListParser.parse(xml);
            fail(xml);
        }
        catch (Exception e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void readsAppsWithDefaultsAndRefusesErrorsOtherDocumentsAndBrokenXml() throws Exception
    {
        // Missing attributes default: the banner URL becomes "", and a size that is not a number
        // becomes 0.
        ArrayList<SoftWare> softs = AppListParser.parse(
                "<apps><app id=\"7\" name=\"甲\" size=\"2048\" url=\"http://h/7.apk\"/><app id=\"8\" size=\"?\"/></apps>");
        assertEquals(2, softs.size());
        assertEquals("甲", softs.get(0).getAppName());
        assertEquals(2048, softs.get(0).getSize());
        assertEquals("", softs.get(0).getAppBannerUrl());
        assertEquals(0, softs.get(1).getSize());
        assertEquals(0, AppListParser.parse("<apps/>").size());

        // The text of an error element becomes the message; another root element names "apps";
        // broken XML may give any message, since every message contains "".
        refused("<error>没有该分类</error>", "没有该分类");
        refused("<categories/>", "apps");
        refused("<apps><app id=\"1\">", "");
    }

    @Test
    public void savedListsAreReadBackByTheirSlot()
    {
        assertFalse(AppListParser.getExistData(3));
        // The list saved for slot 3 is parsed into RC.categorysMap under key 3.
        AppListParser.saveToFile(Gl.Ct(), "<apps><app id=\"9\" name=\"乙\"/></apps>", 3);
        assertTrue(AppListParser.getExistData(3));
        assertEquals("乙", RC.categorysMap.get(3).get(0).getAppName());

        AppListParser.saveToFile(Gl.Ct(), "<categories><category id=\"21\" name=\"工具\"/></categories>", 5);
        assertTrue(AppListParser.getExistData(5));
        assertEquals(21, RecommendTabActivity.classifys.get(0).id);

        // Broken XML leaves slot 4 without data.
        AppListParser.saveToFile(Gl.Ct(), "<apps><app", 4);
        assertFalse(AppListParser.getExistData(4));
    }
}
