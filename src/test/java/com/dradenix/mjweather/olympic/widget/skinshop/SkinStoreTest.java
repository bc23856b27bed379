package com.dradenix.mjweather.olympic.widget.skinshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;

import java.util.function.BooleanSupplier;

import mjserver.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SkinStoreTest
{
    private StandInServer mServer;

    @Before
    public void startServer() throws Exception
    {
        mServer = StandInServer.startForApp();
    }

    @After
    public void stopServer()
    {
        mServer.stop();
    }

    /** Idles the main looper until done holds (at most 10 s). */
    static void waitFor(BooleanSupplier done) throws Exception
    {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Opens the skin screen from the app's menu and taps the button; returns the list its tab
     * shows (Robolectric's TabHost keeps the tab's intent, so the list is started from it).
     */
    static Activity openTab(int button) throws Exception
    {
        TabSelectorActivity main = Robolectric.buildActivity(TabSelectorActivity.class).setup().get();
        shadowOf(main).clickMenuItem(4);
        Intent next = shadowOf(main).getNextStartedActivity();
        while (!SkinSelector.class.getName().equals(next.getComponent().getClassName()))
        {
            next = shadowOf(main).getNextStartedActivity();
        }
        SkinSelector selector = Robolectric.buildActivity(SkinSelector.class, next).setup().visible().get();
        selector.findViewById(button).performClick();
        Intent tab = shadowOf(shadowOf(selector.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        return Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab)
                .setup().visible().get();
    }

    private static String names(ListView list)
    {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            names.append(((SkinSDInfo) list.getAdapter().getItem(i)).getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void newestAndHottestListTheStoresSkinsWithPreviews() throws Exception
    {
        Activity newest = openTab(R.id.newest);
        ListView list = ((SkinListBaseActivity) newest).getListView();
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("墨竹 蓝天 橙光", names(list));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("作者：云朵", ((TextView) row.findViewById(R.id.TextViewSkinAuthor)).getText().toString());
        waitFor(() -> ((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.ImageViewSkinImage))
                .getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        ListView hottest = ((SkinListBaseActivity) openTab(R.id.hottest)).getListView();
        waitFor(() -> hottest.getAdapter().getCount() == 3);
        assertEquals("橙光 蓝天 墨竹", names(hottest));
    }
}
