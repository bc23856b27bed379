/*
 * Runs the skin store screens against the TestSupport.Server rule: the newest and hottest tabs,
 * the detail screen with paged comments, download and install, unzipping, stopping the comment
 * thread, and the offline error. openTab goes the way a user does, from TabSelectorActivity's menu
 * to SkinSelector and one tab button, then builds the activity named in that tab's intent.
 * detailScreen taps a named skin in the newest list and builds the SkinDetailActivity the tap
 * started. Network work ends on other threads, so assertions poll with await, and dialog text is
 * read only from a showing AlertDialog.
 */
package com.dradenix.mjweather.olympic.widget.skinshop;

import static com.dradenix.mjweather.olympic.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.TestSupport;
import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;
import com.dradenix.mjweather.olympic.widget.skin.SkinUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SkinStoreTest
{
    /**
     * JUnit runs this rule around each test, so every store request made here is answered by
     * TestSupport.Server.
     */
    @Rule
    public final TestSupport.Server mServer = new TestSupport.Server();

    /** The next activity started of that class (the app's start may have opened others before). */
    static Intent nextStarted(Activity from, Class<?> screen)
    {
        // Pops started activities in order until one of the wanted class appears, and returns null
        // once the queue runs out; callers check the result with assertNotNull.
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !screen.getName().equals(next.getComponent().getClassName()))
        {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Opens the skin screen from the app's menu and taps the button; returns the list its tab
     * shows (Robolectric's TabHost keeps the tab's intent, so the list is started from it).
     */
    static Activity openTab(int button) throws Exception
    {
        // setup() takes the main activity through create, start and resume so that its menu can be
        // opened.
        TabSelectorActivity main = Robolectric.buildActivity(TabSelectorActivity.class).setup().get();
        SkinSelector selector = Robolectric.buildActivity(SkinSelector.class, TestSupport.openFromMenu(main, R.string.menu_item_skin))
                .setup().visible().get();
        selector.findViewById(button).performClick();
        Intent tab = shadowOf(shadowOf(selector.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        // Loads the class named in the intent's component and builds it with that intent, so the
        // tab activity receives the same extras the tab would pass.
        return Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab)
                .setup().visible().get();
    }

    private static String names(ListView list)
    {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            // Each adapter item is cast to SkinSDInfo. Names are joined by single spaces and the
            // trailing space is trimmed, giving e.g. "墨竹 蓝天 橙光".
            names.append(((SkinSDInfo) list.getAdapter().getItem(i)).getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void newestAndHottestListTheStoresSkinsWithPreviews() throws Exception
    {
        Activity newest = openTab(R.id.newest);
        ListView list = ((SkinListBaseActivity) newest).getListView();
        // The server's three skins arrive asynchronously; newest and hottest list them in opposite
        // orders.
        assertTrue(await(10, () -> list.getAdapter().getCount() == 3));
        assertEquals("墨竹 蓝天 橙光", names(list));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("作者：云朵", ((TextView) row.findViewById(R.id.TextViewSkinAuthor)).getText().toString());
        // Previews load after the rows are built, so every poll inflates a fresh row until its
        // ImageView holds a BitmapDrawable.
        assertTrue(await(10, () -> ((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.ImageViewSkinImage))
                .getDrawable() instanceof android.graphics.drawable.BitmapDrawable));

        ListView hottest = ((SkinListBaseActivity) openTab(R.id.hottest)).getListView();
        assertTrue(await(10, () -> hottest.getAdapter().getCount() == 3));
        assertEquals("橙光 蓝天 墨竹", names(hottest));
    }
    /** Taps the newest list's skin of that name and opens its details. */
    private static SkinDetailActivity openDetail(String name) throws Exception
    {
        return detailScreen(name).get();
    }

    private static ActivityController<SkinDetailActivity> detailScreen(String name) throws Exception
    {
        SkinListBaseActivity newest = (SkinListBaseActivity) openTab(R.id.newest);
        ListView list = newest.getListView();
        assertTrue(await(10, () -> list.getAdapter().getCount() == 3));
        // The position is the name's index in the list's current order, which matches the adapter
        // positions because names() walks them in order.
        int position = java.util.Arrays.asList(names(list).split(" ")).indexOf(name);
        list.performItemClick(null, position, position);
        // Builds the detail activity from the intent the tap started and returns the controller,
        // so callers can drive its lifecycle, as the thread test does.
        return Robolectric.buildActivity(SkinDetailActivity.class, nextStarted(newest, SkinDetailActivity.class)).setup().visible();
    }

    private static View row(SkinDetailActivity detail, int position)
    {
        // Inflates a new row on each call, so the row reflects the adapter's current data.
        return detail.getListView().getAdapter().getView(position, null, detail.getListView());
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the pictures are decoded as on a device
    public void detailsShowTheFirstCommentsAndMorePagesThroughAll() throws Exception
    {
        SkinDetailActivity detail = openDetail("蓝天");
        ListView list = detail.getListView();
        // header, title, three comments, "more", description (and the footer)
        assertTrue(await(10, () -> list.getAdapter() != null && list.getAdapter().getCount() == 8));
        // The header row shows the name with the engine version in parentheses, and the rating is
        // compared within 0.05.
        assertEquals("蓝天(引擎5.0)", text(row(detail, 0), R.id.skinName));
        assertEquals(4.0f, ((RatingBar) row(detail, 0).findViewById(R.id.skinRating)).getRating(), 0.05f);
        assertEquals("网友北风", text(row(detail, 2), R.id.TextView_UserID));
        assertEquals("不错，支持", text(row(detail, 2), R.id.TextView_AllComment));
        // the description row gets the skin's 4x1 and 4x2 pictures
        LinearLayout pictures = row(detail, 6).findViewById(R.id.LinearLayoutImage);
        // The pictures are fetched after the row exists, so the test polls until the layout has at
        // least two children and then expects child 1 to hold a decoded bitmap.
        assertTrue(await(10, () -> pictures.getChildCount() >= 2));
        assertNotNull(((BitmapDrawable) ((ImageView) pictures.getChildAt(1)).getDrawable()).getBitmap());

        // Row 5 is the "more" row after the three comments, and its button starts paging.
        row(detail, 5).findViewById(R.id.Button_More).performClick();
        // scrolled to the end, the next page comes, until the server has no more
        for (int i = 0; i < 500 && list.getFooterViewsCount() > 0; i++)
        {
            list.setSelection(list.getCount() - 1);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the title and all 23 comments, each once
        assertEquals(24, list.getAdapter().getCount());
        assertEquals("网友晴天", text(row(detail, 11), R.id.TextView_UserID));
        assertEquals("2012-07-24", text(row(detail, 23), R.id.TextView_CommentDate));
    }
    private static String latestDialogText()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns empty unless the latest dialog is a showing AlertDialog, so await keeps polling
        // instead of matching a dismissed dialog.
        return dialog instanceof AlertDialog && dialog.isShowing() ? "" + shadowOf((AlertDialog) dialog).getMessage() : "";
    }

    @Test
    public void downloadInstallsTheSkinWhichThenShowsAsInstalled() throws Exception
    {
        SkinDetailActivity detail = openDetail("墨竹");
        assertTrue(await(10, () -> detail.getListView().getAdapter() != null));
        // The download button in the header row fetches the skin and installs it into skin202.
        row(detail, 0).findViewById(R.id.skinDownload).performClick();
        assertTrue(await(10, () -> latestDialogText().equals("皮肤安装成功，现在去使用吗？")));

        String dir = SkinUtil.getMojiDir() + "skin202/";
        // Every file of the package, including skininfo.txt, must be unpacked into the skin
        // directory.
        for (String file : new String[] { "setting.xml", "bkg4x2.png", "bkg5x1.png", "bkg5x2.png", "logo.jpg", "skininfo.txt" })
        {
            assertTrue(file, new File(dir + file).isFile());
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(nextStarted(detail, SkinDownloadListActivity.class));
        // Accepting the prompt opens the installed list and finishes the detail screen.
        assertTrue(detail.isFinishing());

        SkinDetailActivity again = openDetail("墨竹");
        assertTrue(await(10, () -> again.getListView().getAdapter() != null));
        Button download = (Button) row(again, 0).findViewById(R.id.skinDownload);
        // Opening the same skin again shows its button as installed and disabled.
        assertEquals("已安装", download.getText().toString());
        assertFalse(download.isEnabled());
    }

    @Test
    public void unzippingMakesTheArchivesFoldersAndClosesEachFile() throws Exception
    {
        SkinDetailActivity detail = openDetail("蓝天");
        File zip = new File(detail.getCacheDir(), "folders.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            // Folder entries are written empty and each file holds its own name as bytes, so
            // "skin/bkg4x2.png" is 15 bytes long.
            for (String name : new String[] { "skin/", "skin/setting.xml", "skin/bkg4x2.png" })
            {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.endsWith("/") ? new byte[0] : name.getBytes());
            }
        }
        File dir = new File(detail.getCacheDir(), "unzipped");
        // unzipFile is called directly on the activity; it must create skin/ and write the files
        // into it.
        assertTrue(detail.unzipFile(zip.getPath(), dir.getPath()));
        assertEquals(15, new File(dir, "skin/bkg4x2.png").length());
        // none of the unzipped files is left open
        for (File fd : new File("/proc/self/fd").listFiles())
        {
            assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(dir.getCanonicalPath()));
        }
    }

    @Test
    public void closingTheDetailsEndsTheirCommentThread() throws Exception
    {
        // Takes a snapshot of the live threads first, so only a GetCommentsThread started by this
        // detail screen counts.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<SkinDetailActivity> detail = detailScreen("橙光");
        assertTrue(await(10, () -> detail.get().getListView().getAdapter() != null));
        // Destroying the activity must end its GetCommentsThread within the await window.
        detail.pause().stop().destroy();
        assertTrue(await(5, () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("GetCommentsThread") && !before.contains(t))));
    }

    @Test
    public void withoutNetworkTheDownloadShowsTheError() throws Exception
    {
        SkinDetailActivity detail = openDetail("橙光");
        assertTrue(await(10, () -> detail.getListView().getAdapter() != null));
        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the connection check fail before any download begins.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(detail, 0).findViewById(R.id.skinDownload).performClick();
        assertTrue(await(10, () -> latestDialogText().equals("网络连接失败，请稍后再试")));
        // No skin203 directory is created when the connection fails.
        assertFalse(new File(SkinUtil.getMojiDir() + "skin203").exists());
    }
}
