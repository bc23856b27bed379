/*
 * Robolectric tests that drive the recommendation screens against the local HTTP server from the
 * TestSupport.Server rule. They cover the hot list, the category tab and one category's app list,
 * and the lists kept from an earlier load when the server is down. They also cover the failure
 * message and an app download that ends in a notification and an installer intent. Helpers open
 * each screen as a user would, through TabSelectorActivity's menu, and build the next activity
 * from the intent the previous one started. RC.categorysMap, RecommendTabActivity.classifys and
 * TaskBarDownloader.downloadingList are static and outlive any activity, so the tests reset them
 * between runs and between phases.
 */
package com.dradenix.mjweather.olympic.recommend;

import static com.dradenix.mjweather.olympic.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.TestSupport;
import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;
import com.dradenix.mjweather.olympic.data.Constants;
import com.dradenix.mjweather.olympic.util.TaskBarDownloader;
import com.dradenix.mjweather.olympic.util.UrlUtil;
import com.dradenix.server.api.MjServerApiImpl;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RecommendTabActivityTest
{
    /**
     * The rule gives each test a running server; stopping mServer.server makes every later load in
     * that test fail.
     */
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();

    /**
     * Both caches are static, so without this a test would be served lists loaded by an earlier
     * test and would never reach the network.
     */
    @Before
    public void clearLists()
    {
        RC.categorysMap.clear();
        RecommendTabActivity.classifys = null;
    }

    /** The ad statistics the stand-in counted for adId (asking counts one "ask"). */
    private static String counted(String adId) throws Exception
    {
        // Joins UrlUtil's upload prefix with ADID and Action=ask and returns the response body,
        // which callers search for attributes such as show="1". The id may be a comma-separated
        // list of several apps.
        return MjServerApiImpl.getInstance().uploadStats(UrlUtil.getUploadADUrlPrefix() + "&ADID=" + adId + "&Action=ask").mEntity;
    }

    /** Opens the recommendations from the app's menu. */
    private static RecommendTabActivity open()
    {
        // setup() runs create, start and resume, so the main screen's menu exists before
        // openFromMenu uses it.
        TabSelectorActivity main = Robolectric.buildActivity(TabSelectorActivity.class).setup().get();
        Intent intent = TestSupport.openFromMenu(main, R.string.rc_title);
        // Fails early if the menu entry targets some other activity, before a wrong screen is
        // built from the intent.
        assertEquals(RecommendTabActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RecommendTabActivity.class, intent).setup().get();
    }

    /**
     * Each call consumes one recorded started intent, so it must follow directly after the click
     * that started the screen, or it will read an older intent or none.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String name(ListView list, int row)
    {
        // The cast requires every adapter row to be a SoftWare.
        return ((SoftWare) list.getAdapter().getItem(row)).getAppName();
    }

    @Test
    public void hotAppsThenCategoriesThenOneCategorysAppsAndTheSavedListTheSameDay() throws Exception
    {
        RecommendTabActivity screen = open();
        ListView hot = screen.findViewById(R.id.recommend_hot);
        // Loading is asynchronous: await polls for up to 5 seconds until the adapter has been set.
        assertTrue(await(5, () -> hot.getAdapter() != null));
        assertEquals(6, hot.getAdapter().getCount()); // the hot list (place 1), not every app
        assertEquals("便签本", name(hot, 0));

        // Clicking the category title switches tabs and starts the category load, which the next
        // await waits for.
        screen.findViewById(R.id.recommend_title_classify).performClick();
        ListView classify = screen.findViewById(R.id.recommend_classify);
        assertTrue(await(5, () -> classify.getAdapter() != null));
        assertEquals(4, classify.getAdapter().getCount());
        // Position 2 is the third of the four categories, and the list screen opened from it must
        // carry that category's title.
        classify.performItemClick(null, 2, 0);
        RecommendListActivity games = next(screen, RecommendListActivity.class);
        assertEquals("游戏", ((TextView) games.findViewById(R.id.recommend_list_title)).getText().toString());
        ListView apps = games.findViewById(R.id.rc_softlist);
        assertTrue(await(5, () -> apps.getAdapter() != null));
        assertEquals(2, apps.getAdapter().getCount());
        assertEquals("消消乐", name(apps, 0));

        // Again the same day: the saved list, whose apps the show statistics name.
        RC.categorysMap.clear();
        // After the map is cleared this open loads the hot list again. The await then requires the
        // server to have counted one show for each of the six listed app ids.
        open();
        assertTrue(await(5, () -> counted("1001,1002,1003,1004,1005,1007").contains("show=\"1\"")));
        // With the server stopped and both static caches cleared, this open can fill the lists
        // only from what the earlier load saved.
        mServer.server.stop();
        RC.categorysMap.clear();
        RecommendTabActivity.classifys = null;
        screen = open();
        // Nothing waits on the network here; idling the main looper is enough for the saved lists
        // to appear, so their counts are checked at once.
        ShadowLooper.idleMainLooper();
        assertEquals(6, ((ListView) screen.findViewById(R.id.recommend_hot)).getAdapter().getCount());
        screen.findViewById(R.id.recommend_title_classify).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, ((ListView) screen.findViewById(R.id.recommend_classify)).getAdapter().getCount());
    }

    @Test
    public void aFailedLoadSaysSo() throws Exception
    {
        // Stopped before the screen opens, so the very first load fails.
        mServer.server.stop();
        RecommendTabActivity screen = open();
        TextView text = screen.findViewById(R.id.rc_loadingTextView);
        // Waits for the loading text to turn into the failure string; the small progress spinner
        // must be hidden after that.
        assertTrue(await(5, () -> screen.getString(R.string.rc_getdata_fail).equals(text.getText().toString())));
        assertEquals(View.GONE, screen.findViewById(R.id.rc_progress_small).getVisibility());
    }

    @Test
    public void anAppsDetailDownloadsItsApkWithANotificationThenOpensTheInstaller() throws Exception
    {
        // The apk is written to external storage, so the card is marked mounted before anything
        // starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RecommendTabActivity screen = open();
        ListView hot = screen.findViewById(R.id.recommend_hot);
        assertTrue(await(5, () -> hot.getAdapter() != null));
        // Row 2 of the hot list is the app whose file and statistics use id 1003, as the checks
        // below require.
        hot.performItemClick(null, 2, 0);
        RecommendDetailActivity detail = next(screen, RecommendDetailActivity.class);
        assertEquals("公交通", ((TextView) detail.findViewById(R.id.rc_appNameTextView)).getText().toString());

        TextView download = detail.findViewById(R.id.rc_detail_download_status);
        download.performClick();
        // The status text changes as soon as the click is handled, before the download has
        // finished.
        assertEquals(detail.getString(R.string.rc_downloading), download.getText().toString());
        // The download counts as finished once TaskBarDownloader's static downloadingList is
        // empty.
        assertTrue(await(5, () -> TaskBarDownloader.downloadingList.isEmpty()));

        File apk = new File(Constants.PATH_SD_DOWNLOAD_FILE, "1003.apk");
        // A truncated or empty file fails this size check of more than 260000 bytes.
        assertTrue(apk.length() > 260000);
        // The completed download starts the installer with the apk's path and the package-archive
        // MIME type.
        Intent installer = shadowOf(detail).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getPath(), installer.getData().getPath());
        // The first notification posted must carry the success ticker text.
        Notification done = shadowOf((NotificationManager) Gl.Ct().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(detail.getString(R.string.rc_download_success), done.tickerText.toString());

        // Opening the detail and downloading are both counted against 1003, as click and ddl
        // counts of 1.
        assertTrue(await(5, () -> counted("1003").contains("click=\"1\" ddl=\"1\"")));
    }

    @Test
    public void aDownloadWhoseServerSendsNoLengthIsKept() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system choose a free port; getAddress() reads it back when the URL is
        // built.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange ->
        {
            // In com.sun.net.httpserver a length of 0 means a body of any length, while -1 would
            // mean no body at all.
            exchange.sendResponseHeaders(200, 0); // chunked: no Content-Length
            exchange.getResponseBody().write(new byte[5000]);
            exchange.close();
        });
        chunked.start();
        // The downloader is called directly, with no screen involved; the saved file takes its
        // name from the URL's last path segment, chunked.apk.
        TaskBarDownloader.download(Gl.Ct(), "http://127.0.0.1:" + chunked.getAddress().getPort() + "/chunked.apk");
        assertTrue(await(5, () -> TaskBarDownloader.downloadingList.isEmpty()));
        chunked.stop(0);
        // All 5000 bytes must be kept even though the length was never announced.
        assertEquals(5000, new File(Constants.PATH_SD_DOWNLOAD_FILE, "chunked.apk").length());
    }
}
