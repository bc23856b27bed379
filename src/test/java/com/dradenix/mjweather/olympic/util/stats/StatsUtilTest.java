package com.dradenix.mjweather.olympic.util.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;
import com.dradenix.mjweather.olympic.util.AsyncPushTaskTest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mjserver.SamplingHandler;
import mjserver.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsUtilTest
{
    private StandInServer mServer;

    @Before
    public void startServer() throws Exception
    {
        mServer = StandInServer.startForApp();
        SamplingHandler.clear();
    }

    @After
    public void stopServer()
    {
        mServer.stop();
    }

    /** The value of one counter of today in the file the stand-in got last. */
    private static int sent(String name) throws Exception
    {
        assertTrue(AsyncPushTaskTest.await(() -> !SamplingHandler.uploads().isEmpty()));
        String file = SamplingHandler.uploads().get(0).fields.get("StatFile");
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
        assertEquals(Gl.getRegCode(), SamplingHandler.uploads().get(0).fields.get("UserID"));
    }

    @Test
    public void countsSavedBeforeARestartAreSent() throws Exception
    {
        StatsUtil.dataMap.clear();
        StatsUtil.getInstance().updateStatsFPV(StatsConstants.StatsFPV.fpv_voice);
        StatsUtil.getInstance().saveTempStatsFile(Gl.Ct());
        StatsUtil.dataMap.clear();
        StatsUtil.getInstance().sendFile();
        assertEquals(1, sent("fpv_voice"));
        assertEquals(1, sent("switcher_autoupdate_weather"));
    }
}
