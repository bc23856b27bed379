/*
 * Checks that StatsUtil's daily counter file reaches the sampling upload endpoint of the test
 * server. The first test launches the app while the server drops the first two uploads, and
 * expects the file to arrive in the end. The second test simulates two app starts on one day, each
 * saving a temporary file, and expects the sent file to hold their sum. sent reads one of today's
 * counters from the first captured upload.
 */
package com.dradenix.mjweather.olympic.util.stats;

import static com.dradenix.mjweather.olympic.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.TestSupport;
import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;
import com.dradenix.mjweather.olympic.util.AsyncPushTaskTest;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mjserver.SamplingHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsUtilTest
{
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();

    @Before
    public void clearUploads()
    {
        // Uploads are captured in SamplingHandler's static state, so each test starts with none.
        SamplingHandler.clear();
    }

    /** The value of one counter of today in the file the stand-in got last. */
    private static int sent(String name) throws Exception
    {
        assertTrue(await(5, () -> !SamplingHandler.uploads().isEmpty()));
        String file = SamplingHandler.uploads().get(0).fields.get("StatFile");
        // Takes today's day element by StatsUtil's time string, then the named counter's value.
        // For example, name="fpv_voice" value="2" yields 2. The file text is the assert message,
        // so a failure shows it.
        Matcher day = Pattern.compile("<day time=\"" + StatsUtil.getInstance().getTodayTime() + "\">(.*?)</day>").matcher(file);
        assertTrue(file, day.find());
        Matcher value = Pattern.compile("name=\"" + name + "\" value=\"(\\d+)\"").matcher(day.group(1));
        assertTrue(value.find());
        return Integer.parseInt(value.group(1));
    }

    @Test
    public void theDaysFileReachesTheStandInThroughFailures() throws Exception
    {
        // The push check at the start asks for the day's file; the stand-in drops the first tries.
        SamplingHandler.dropNext(2);
        Intent launch = Gl.Ct().getPackageManager().getLaunchIntentForPackage(Gl.Ct().getPackageName());
        Robolectric.buildActivity(TabSelectorActivity.class, launch).setup();
        assertTrue(sent("ppv_weather") >= 1);
        // The upload carries the registration code as UserID.
        assertEquals(Gl.getRegCode(), SamplingHandler.uploads().get(0).fields.get("UserID"));
    }

    /** A new start of the app: nothing counted in memory, the temp file not yet taken. */
    private static void restart() throws Exception
    {
        // Clears the in-memory counts and sets StatsXmlMgr's private static instance to null by
        // reflection, so the next use must create it again as after a real start.
        StatsUtil.dataMap.clear();
        Field instance = StatsXmlMgr.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void twoStartsOnOneDaySendTheCountsOfBoth() throws Exception
    {
        restart();
        StatsUtil.getInstance().updateStatsFPV(StatsConstants.StatsFPV.fpv_voice);
        StatsUtil.getInstance().saveTempStatsFile(Gl.Ct());
        restart();
        StatsUtil.getInstance().updateStatsFPV(StatsConstants.StatsFPV.fpv_voice);
        StatsUtil.getInstance().saveTempStatsFile(Gl.Ct());
        // The repeated save must not count the second start twice; the expected total is 1 + 1 =
        // 2.
        StatsUtil.getInstance().saveTempStatsFile(Gl.Ct());
        StatsUtil.getInstance().sendFile();
        assertEquals(2, sent("fpv_voice"));
        // The same file also reports the auto-update switch counter as 1.
        assertEquals(1, sent("switcher_autoupdate_weather"));
    }
}
