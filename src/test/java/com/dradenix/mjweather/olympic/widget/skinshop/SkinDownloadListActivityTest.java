package com.dradenix.mjweather.olympic.widget.skinshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.widget.skin.SkinUtil;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import mjserver.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SkinDownloadListActivityTest
{
    /** The stand-in's skin 201 as the store installs it. */
    private static void install201() throws Exception
    {
        File dir = new File(SkinUtil.getMojiDir() + "skin201");
        dir.mkdirs();
        for (File f : new File(StandInServer.DATA, "skins/201").listFiles())
        {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
    }

    private static String name(ListView list, int position)
    {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.TextView02)).getText().toString();
    }

    @Test
    public void choosingAnInstalledSkinLoadsItForTheWidgets() throws Exception
    {
        install201();
        ListView list = ((SkinDownloadListActivity) SkinStoreTest.openTab(R.id.installed)).getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("默认皮肤", name(list, 0));
        assertEquals("蓝天", name(list, 1));

        list.performItemClick(null, 1, 1);
        assertEquals("skin201", Gl.getCurrentSkinDir());
        assertEquals("蓝天", Gl.getCurrentSkin4x2().m_skinName);
        assertFalse(Gl.getCurrentSkin5x1().mUseOrgBackground);
        assertEquals("皮肤已更换", ShadowToast.getTextOfLatestToast());

        list.performItemClick(null, 0, 0);
        assertEquals("ORG", Gl.getCurrentSkinDir());
        assertEquals("默认", Gl.getCurrentSkin4x2().m_skinName);
    }

    @Test
    public void aSkinThatFailsToLoadKeepsTheCurrentOne() throws Exception
    {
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
