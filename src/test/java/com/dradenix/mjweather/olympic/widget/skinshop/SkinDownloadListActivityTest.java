/*
 * Drives the installed-skins tab of the skin store. A skin copied into the SD-card moji directory
 * appears after the built-in one, and tapping a row switches Gl's current skin, shows a toast and
 * redraws a 4x2 widget through WidgetService. widget4x2 replays the service start the app queued
 * and reads back the bitmap put into the widget's custom layer, so the colour of one pixel shows
 * which background was drawn. The failure test writes a truncated setting.xml and expects ORG to
 * stay current, with a failure toast.
 */
package com.dradenix.mjweather.olympic.widget.skinshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.CMojiWidget4x2;
import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.widget.WidgetService;
import com.dradenix.mjweather.olympic.widget.skin.SkinUtil;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import mjserver.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics make the widget bitmap hold real pixels, which the getPixel checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinDownloadListActivityTest
{
    /** The stand-in's skin 201 as the store installs it. */
    private static void install201() throws Exception
    {
        File dir = new File(SkinUtil.getMojiDir() + "skin201");
        dir.mkdirs();
        // Copies each file under StandInServer.DATA's skins/201 into skin201. Files.copy fails
        // when the target exists, so each test needs a fresh directory.
        for (File f : new File(StandInServer.DATA, "skins/201").listFiles())
        {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
    }

    private static String name(ListView list, int position)
    {
        // Inflates a new row from the adapter and reads its name view; row 0 is the built-in skin.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.TextView02)).getText().toString();
    }

    /** Runs the widget service as the app last started it; the 4x2 widget's picture after it. */
    static Bitmap widget4x2(int id)
    {
        // Pops queued service intents until one targets WidgetService, skipping any other services
        // the app started earlier.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!WidgetService.class.getName().equals(intent.getComponent().getClassName()))
        {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Creates the service with the popped intent and runs one start command so it draws the
        // widgets before they are read.
        Robolectric.buildService(WidgetService.class, intent).create().startCommand(0, 1);
        // The AppWidgetManager shadow keeps the view tree last set for this widget id; the
        // widgetCustomLayer ImageView holds the drawn bitmap.
        ImageView image = shadowOf(AppWidgetManager.getInstance(Gl.Ct())).getViewFor(id).findViewById(R.id.widgetCustomLayer);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void choosingAnInstalledSkinRedrawsTheWidgetsWithIt() throws Exception
    {
        install201();
        // A 4x2 widget has to exist before the skin changes so that the redraw has something to
        // draw into.
        int id = shadowOf(AppWidgetManager.getInstance(Gl.Ct())).createWidget(CMojiWidget4x2.class, R.layout.widget_4x2);
        ListView list = ((SkinDownloadListActivity) SkinStoreTest.openTab(R.id.installed)).getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("默认皮肤", name(list, 0));
        assertEquals("蓝天", name(list, 1));

        // Position and id 1 pick the skin201 row, the only installed skin besides the built-in
        // one.
        list.performItemClick(null, 1, 1);
        assertEquals("skin201", Gl.getCurrentSkinDir());
        assertEquals("蓝天", Gl.getCurrentSkin4x2().m_skinName);
        // skin201's 5x1 block turns useOrgBackground off, unlike ORG, where it is on.
        assertFalse(Gl.getCurrentSkin5x1().mUseOrgBackground);
        assertEquals("皮肤已更换", ShadowToast.getTextOfLatestToast());
        // the skin's own background, a placeholder of one colour
        assertEquals(0xff1e5aa0, widget4x2(id).getPixel(5, 5));

        list.performItemClick(null, 0, 0);
        assertEquals("ORG", Gl.getCurrentSkinDir());
        assertEquals("默认", Gl.getCurrentSkin4x2().m_skinName);
        // Switching back to ORG must replace skin201's one-colour background in the widget.
        assertNotEquals(0xff1e5aa0, widget4x2(id).getPixel(5, 5));
    }

    @Test
    public void aSkinThatFailsToLoadKeepsTheCurrentOne() throws Exception
    {
        // The setting.xml stops mid-tag so it cannot be parsed. skin9 is the only installed skin,
        // so it sits at row 1.
        File broken = new File(SkinUtil.getMojiDir() + "skin9/setting.xml");
        broken.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(broken))
        {
            w.write("<Skin><SingleScreenSetting");
        }
        ListView list = ((SkinDownloadListActivity) SkinStoreTest.openTab(R.id.installed)).getListView();
        list.performItemClick(null, 1, 1);
        assertEquals("ORG", Gl.getCurrentSkinDir());
        assertEquals("默认", Gl.getCurrentSkin4x2().m_skinName);
        assertEquals("皮肤加载失败", ShadowToast.getTextOfLatestToast());
    }
}
