/*
 * Checks SkinPullParser's parsers for text and files. getSkinInfos turns each Skin element into a
 * SkinSDInfo and appends one more entry for a status element, whose attributes are read by
 * position: the first becomes the status number and the second the message, whatever their names.
 * getSkinCommentsInfo treats comment elements and their status the same way. parseSkinInfo fills a
 * SkinSDInfo from a line-per-field text file and reports false when the file is absent, and
 * getRealTimeRating returns the text of the last score.
 */
package com.dradenix.mjweather.olympic.widget.skinshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinPullParserTest
{
    private static final SkinPullParser PARSER = SkinPullParser.getInstance();

    @Test
    public void listGivesSkinsThenTheStatusByAttributePosition() throws Exception
    {
        // The Name outside any Skin is not taken as a skin name. commentNum comes from an
        // attribute of Skin; the other fields come from its child elements.
        List<SkinSDInfo> list = PARSER.getSkinInfos("<SkinList><Name>outside</Name>"
                + "<Skin commentNum=\"12\"><SkinId>7</SkinId><Name>蓝</Name><Rating>3.5</Rating><Skinwidget4x1>/7/a.png</Skinwidget4x1></Skin>"
                + "<Skin><SkinId>8</SkinId><SkinEnginVersion>3.0</SkinEnginVersion></Skin>"
                + "<status msg=\"9\" num=\"没有了\"/></SkinList>");
        assertEquals(3, list.size());
        assertEquals("7", list.get(0).getId());
        assertEquals("蓝", list.get(0).getName());
        assertEquals("12", list.get(0).getCommentsNum());
        assertEquals("/7/a.png", list.get(0).getSkinIcon4x1path());
        // A Skin with no SkinEnginVersion element reports 5.0, while an explicit 3.0 is kept as
        // written.
        assertEquals(5.0f, list.get(0).getSkinEnginVersion(), 0);
        assertNull(list.get(0).getStatusNum());
        assertEquals(3.0f, list.get(1).getSkinEnginVersion(), 0);
        // msg comes first and num second, so by position the status number is "9" and the message
        // is the text of num.
        assertEquals("9", list.get(2).getStatusNum());
        assertEquals("没有了", list.get(2).getStatusMsg());
        // a status with one attribute: its number, no message
        list = PARSER.getSkinInfos("<SkinList><status num=\"1\"/></SkinList>");
        assertEquals("1", list.get(0).getStatusNum());
        // With a single attribute, only the status number is set and the message stays null.
        assertNull(list.get(0).getStatusMsg());
        // An empty list yields no entries, not even a status entry.
        assertTrue(PARSER.getSkinInfos("<SkinList/>").isEmpty());
    }

    @Test(expected = NumberFormatException.class)
    public void anEngineVersionThatIsNoNumberEndsTheParse() throws Exception
    {
        // The engine version is parsed as a float, so "new" throws NumberFormatException out of
        // getSkinInfos and no list is returned.
        PARSER.getSkinInfos("<SkinList><Skin><SkinEnginVersion>new</SkinEnginVersion></Skin></SkinList>");
    }

    @Test
    public void commentsKeepScoreAndDateAndTheStatusEnds() throws Exception
    {
        List<SkinSDInfo> comments = PARSER.getSkinCommentsInfo("<comments><comment><UserId>阿杰</UserId>"
                + "<PublishDate>2012-09-01</PublishDate><VoteScore>4</VoteScore><Address>北京</Address><Content>好</Content>"
                + "</comment><status num=\"1\" msg=\"没有更多评论\"/></comments>");
        assertEquals("阿杰", comments.get(0).getUserId());
        // VoteScore fills the rating and PublishDate the publish time; the status after the
        // comment becomes the second entry.
        assertEquals("4", comments.get(0).getRating());
        assertEquals("2012-09-01", comments.get(0).getPublishTime());
        assertEquals("北京", comments.get(0).getAddress());
        assertEquals("好", comments.get(0).getComments());
        assertEquals("1", comments.get(1).getStatusNum());
        // A response holding only a status still yields one entry carrying that status number.
        assertEquals("2", PARSER.getSkinCommentsInfo("<comments><status num=\"2\"/></comments>").get(0).getStatusNum());
    }

    @Test
    public void skinInfoFileFillsItsSixLinesInOrder() throws Exception
    {
        File dir = Files.createTempDirectory("skin").toFile();
        SkinSDInfo info = new SkinSDInfo();
        // The file is not written yet, so parseSkinInfo returns false.
        assertFalse(PARSER.parseSkinInfo(info, dir.getPath(), "skininfo.txt"));
        try (FileWriter w = new FileWriter(new File(dir, "skininfo.txt")))
        {
            w.write("7\n暂无\n2012-09-01\n12KB\n/7/a.png\nno_4x2img\nextra\n");
        }
        assertTrue(PARSER.parseSkinInfo(info, dir.getPath(), "skininfo.txt"));
        assertEquals("7", info.getId());
        assertEquals("2012-09-01", info.getPublishTime());
        assertEquals("12KB", info.getSkinSize());
        assertEquals("no_4x2img", info.getSkinIcon4x2path());
    }

    @Test
    public void realTimeRatingIsTheLastScore() throws Exception
    {
        assertEquals("4.5", PARSER.getRealTimeRating("<r><score>3</score><score>4.5</score></r>"));
        // A status with no score gives an empty string, and a response with neither gives null, so
        // callers can tell the two cases apart.
        assertEquals("", PARSER.getRealTimeRating("<r><status num=\"1\"/></r>"));
        assertNull(PARSER.getRealTimeRating("<r/>"));
    }
}
