/*
 * Drives the app's startup push check against the test server and checks what the user sees. With
 * the version unchanged, an ad dialog appears at most once a day and its positive button opens a
 * web page. A current version gets no dialog. A forced-update dialog cannot be dismissed by back
 * and shows no negative button. The weather update service also raises a notification. setVersion
 * rewrites the reported version before startApp launches TabSelectorActivity, and awaitDialog
 * polls because the check finishes asynchronously.
 */
package com.dradenix.mjweather.olympic.util;

import static com.dradenix.mjweather.olympic.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.TestSupport;
import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.service.WeatherUpdateService;
import com.dradenix.mjweather.olympic.service.WeatherUpdateServiceTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The push check (stand-in: newest version 1.2, forced below 1.0, an ad for versions below 1.2). */
@RunWith(RobolectricTestRunner.class)
public class AsyncPushTaskTest
{
    /**
     * Rule that runs the server that every test in this class talks to.
     */
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();

    /** The version the app tells the server. */
    public static void setVersion(String version)
    {
        // Rewrites versionName in Robolectric's mutable package info, so later PackageInfo reads
        // return the given version. Call it before startApp.
        shadowOf(Gl.Ct().getPackageManager()).getInternalMutablePackageInfo(Gl.Ct().getPackageName()).versionName = version;
    }

    private static TabSelectorActivity startApp()
    {
        // Launches with the package's launcher intent, as a user start from the home screen would.
        Intent launch = Gl.Ct().getPackageManager().getLaunchIntentForPackage(Gl.Ct().getPackageName());
        return Robolectric.buildActivity(TabSelectorActivity.class, launch).setup().get();
    }

    private static AlertDialog awaitDialog() throws Exception
    {
        // The boolean from await is ignored, so after 5 seconds without a dialog the caller gets
        // null.
        await(5, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startShowsTheAdOnceADay() throws Exception
    {
        TabSelectorActivity main = startApp();
        AlertDialog dialog = awaitDialog();
        // The version is left unchanged here, and the ad dialog is expected with the server's
        // title and message.
        assertEquals("新皮肤上线", shadowOf(dialog).getTitle().toString());
        assertEquals("夏日清凉皮肤，免费下载", shadowOf(dialog).getMessage().toString());
        // Clears the activities started during launch, so getNextStartedActivity below returns the
        // one the button started.
        shadowOf(main).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click queued on the main looper before reading the started activity.
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse("http://www.mjweather.example/skin/summer"), shadowOf(main).getNextStartedActivity().getData());

        // Resets the latest-dialog record so only a dialog from the second start can count. False
        // after 5 seconds means the same-day start shows no ad.
        ShadowAlertDialog.reset();
        startApp();
        assertFalse(await(5, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
    }

    @Test
    public void nothingNewShowsNothing() throws Exception
    {
        setVersion("1.2");
        startApp();
        // Waits until the check has recorded today as its last check date, which proves it ran,
        // before asserting that no dialog appeared.
        assertTrue(await(5, () -> Util.getCurrentDate().equals(Gl.getLastCheckPushDate())));
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forcedUpdateCannotBeSkipped() throws Exception
    {
        // At 0.9 the update is forced: back leaves the dialog showing and the negative button is
        // not visible.
        setVersion("0.9");
        startApp();
        AlertDialog dialog = awaitDialog();
        assertEquals("新版1.2：天气更准，插件更省电", shadowOf(dialog).getMessage().toString());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

        // Unlike the daily ad, the forced dialog must appear again on a second start the same day.
        ShadowAlertDialog.reset();
        startApp();
        assertNotNull(awaitDialog());
    }

    @Test
    public void theUpdateServiceNotifies() throws Exception
    {
        // A city is added so runUpdate has weather to fetch.
        WeatherData.addCity(1301, "西安");
        WeatherUpdateService.start(true);
        WeatherUpdateServiceTest.runUpdate(null);
        NotificationManager manager = (NotificationManager) Gl.Ct().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification arrives asynchronously, so the shadow manager's count is polled.
        assertTrue(await(5, () -> shadowOf(manager).size() > 0));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("夏日清凉皮肤，免费下载", shadowOf(notification).getContentText().toString());
        // pushinfo.xml in the app's files folder shows the push result was stored.
        assertTrue(Gl.Ct().getFileStreamPath("pushinfo.xml").exists());
    }
}
