/*
 * Exercises SkinLoader and SkinUtil.reloadSkin against the built-in ORG skin and against
 * setting.xml files written under SkinUtil.getMojiDir(). The checks cover which
 * SingleScreenSetting blocks survive for a screen resolution and how their attributes land in
 * SkinInfo, SkinDrawIconInfo and SkinDrawTextInfo fields. reloadSkin publishes its result through
 * Gl.getCurrentSkin4x2, Gl.getCurrentSkin5x1 and Gl.getCurrentSkinDir, so several assertions read
 * global state set by the reloadSkin call just before them. The load-into-memory test turns on a
 * default preference and clears all default preferences when it ends, whether it passes or not.
 */
package com.dradenix.mjweather.olympic.widget.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import com.dradenix.mjweather.olympic.Gl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class SkinLoaderTest
{
    /**
     * Format template for one 4x2 SingleScreenSetting block, whose single %s takes the Resolution
     * string, e.g. "480*800". Its DrawPicture (CT_TIME_COLON, Height 8, NeedScale True) and
     * DrawText (CT_TIME, Align center, Color ff0000) are asserted after parsing. DefaultMaskAlpha
     * "80" must come back as 0x80 and Color "ff0000" as 0xff0000, so both are read as hex.
     */
    private static final String BLOCK = "<SingleScreenSetting Resolution=\"%s\" WidgetType=\"4x2\" DefaultMaskAlpha=\"80\""
            + " DefaultMaskColor=\"ff\" UseColorMask=\"TRUE\" useOrgNumberIcon=\"false\" useOrgBackground=\"true\" useOrgWeahterIcon=\"false\">"
            + "<DrawPicture Type=\"CT_TIME_COLON\" FileName=\"dot\" X=\"5\" Y=\"6\" Width=\"7\" Height=\"8\" NeedScale=\"True\"/>"
            + "<DrawText Type=\"CT_TIME\" TextKey=\"HH:mm\" Color=\"ff0000\" Font=\"\" Align=\"center\" Size=\"12\" X=\"1\" Y=\"2\""
            + " UseShadow=\"false\" ShadowSize=\"0\" ShadowColor=\"0\" ShadowOffsetX=\"0\" ShadowOffsetY=\"0\" ShadowBlurSize=\"0\"/>"
            + "</SingleScreenSetting>";

    private static Context ct()
    {
        return Gl.Ct();
    }

    /** An installed skin on the SD card with a block for this screen and one for another. */
    private static void installSkin(String dir) throws Exception
    {
        // getMojiDir() is concatenated with the folder name and no separator, so its value ends
        // with one.
        File folder = new File(SkinUtil.getMojiDir() + dir);
        folder.mkdirs();
        // The second block uses whichever of 480*800 and 320*480 the current screen is not, so
        // exactly one of the two blocks matches.
        String other = Gl.getScreenTypeString().equals("480*800") ? "320*480" : "480*800";
        FileWriter w = new FileWriter(new File(folder, "setting.xml"));
        // The non-matching block comes first in the file, so the single-block and field checks
        // only pass if the loader picks the block by Resolution and not by its position.
        w.write("<Skin><SkinInformation Name=\"蓝\" Author=\"甲\" SkinEngineVersion=\"3.5\"/>"
                + String.format(BLOCK, other) + String.format(BLOCK, Gl.getScreenTypeString()) + "</Skin>");
        w.close();
    }

    @Test
    public void defaultSkinCoversEveryWidgetOnEveryScreen() throws Exception
    {
        // The tests expect 900 wherever a skin loads and 901 wherever it cannot. After this call,
        // Gl's current 5x1 and 4x2 skins come from the current skin directory.
        assertEquals(900, SkinUtil.reloadSkin(ct(), Gl.getCurrentSkinDir()));
        SkinInfo skin = Gl.getCurrentSkin5x1();
        assertEquals(SkinInfo.SkinType.ST_5x1, skin.m_SkinType);
        assertEquals(Gl.getScreenTypeString(), skin.m_Resolution);
        assertTrue(skin.mUseOrgNumberIcon && skin.mUseOrgBackground && skin.mUseOrgWeatherIcon);
        assertEquals("textORG51", skin.mNeedDrawTextList.get(0).mUserSettingText);
        // Every 4x2 icon name must resolve to a drawable in the app package; getIdentifier returns
        // 0 when no such resource exists.
        for (SkinDrawIconInfo icon : Gl.getCurrentSkin4x2().mNeedDrawIconList)
        {
            // a digit, "am"/"pm" or an icon number follows the name where the picture varies
            String name = icon.mCustomBitmapName;
            // The names are compared by exact equality, so "nw" is checked as nw9, "w_" as w_pm,
            // "w" as w36, and any other name is checked unchanged.
            name += name.equals("nw") ? "9" : name.equals("w_") ? "pm" : name.equals("w") ? "36" : "";
            assertTrue(name, ct().getResources().getIdentifier(name, "drawable", ct().getPackageName()) != 0);
        }

        SkinLoader loader = new SkinLoader();
        // Walks every ScreenResolution value, so the built-in skin must have blocks for each one;
        // r.toString() is both the resolution passed to the loader and the failure message.
        for (SkinInfo.ScreenResolution r : SkinInfo.ScreenResolution.values())
        {
            assertTrue(loader.loadSkinConfiguredFile(ct(), "ORG", r.toString()));
            // 240*400 keeps the 240*320 blocks too, for a skin without its own
            assertEquals(r.toString(), r == SkinInfo.ScreenResolution.SR_240_400 ? 6 : 3, loader.GetLoadedSkin().size());
        }
    }

    @Test
    public void installedSkinKeepsOnlyThisScreensBlock() throws Exception
    {
        installSkin("skin7");
        SkinLoader loader = new SkinLoader();
        // The return value is ignored here; the assertions below show that only the block matching
        // Gl.getScreenTypeString() was kept.
        loader.loadSkinConfiguredFile(ct(), "skin7", Gl.getScreenTypeString());

        assertEquals(1, loader.GetLoadedSkin().size());
        // The file holds only 4x2 blocks, so asking for ST_5x2 gives null rather than some other
        // skin.
        assertNull(loader.getCurrentSkin(Gl.getScreenResolution(), SkinInfo.SkinType.ST_5x2));
        SkinInfo skin = loader.getCurrentSkin(Gl.getScreenResolution(), SkinInfo.SkinType.ST_4x2);
        // The SkinEngineVersion "3.5" from SkinInformation reaches the per-screen SkinInfo.
        assertEquals(3.5f, skin.m_skinEnginVer, 0);
        assertEquals(0x80, skin.m_DefaultMaskAlpha);
        // UseColorMask "TRUE" and useOrgBackground "true" both read as true, so the boolean parse
        // ignores case, while useOrgNumberIcon "false" stays false.
        assertTrue(skin.m_UseColorMask && skin.mUseOrgBackground && !skin.mUseOrgNumberIcon);
        SkinDrawIconInfo icon = skin.mNeedDrawIconList.get(0);
        assertEquals(SkinInfo.BitmapContentType.CT_TIME_COLON, icon.mContentType);
        assertTrue(icon.mNeedScale);
        assertEquals(8, icon.mHeight);
        SkinDrawTextInfo text = skin.mNeedDrawTextList.get(0);
        assertEquals(SkinInfo.TextContentType.CT_TIME, text.mContentType);
        assertEquals(Paint.Align.CENTER, text.mAlign);
        assertEquals(0xff0000, text.mColor);
    }

    @Test
    @Config(qualifiers = "w240dp-h400dp-mdpi")
    public void a240x400ScreenTakesThe240x320BlockOfASkinWithoutItsOwn() throws Exception
    {
        // Writes a skin whose only block is for 240*320; the Config qualifiers make this screen
        // 240x400 mdpi.
        File folder = new File(SkinUtil.getMojiDir() + "skin9");
        folder.mkdirs();
        try (FileWriter w = new FileWriter(new File(folder, "setting.xml")))
        {
            w.write("<Skin>" + String.format(BLOCK, "240*320") + "</Skin>");
        }
        assertEquals(900, SkinUtil.reloadSkin(ct(), "skin9"));
        // The loaded 4x2 skin reports 240*400, so the 240*320 block is used and carries this
        // screen's resolution.
        assertEquals("240*400", Gl.getCurrentSkin4x2().m_Resolution);
    }

    @Test
    public void loadIntoMemoryReadsThePrivateCopy() throws Exception
    {
        installSkin("skin8");
        // With this preference on, reloadSkin keeps a copy of the skin in private storage, and
        // deleting the SD-card setting.xml afterwards shows that the loader then reads that copy.
        PreferenceManager.getDefaultSharedPreferences(ct()).edit().putBoolean("Is_Load_Skin_To_Memory", true).commit();
        try
        {
            assertEquals(900, SkinUtil.reloadSkin(ct(), "skin8"));
            new File(SkinUtil.getMojiDir() + "skin8/setting.xml").delete();
            assertTrue(new SkinLoader().loadSkinConfiguredFile(ct(), "skin8", Gl.getScreenTypeString()));

            // deleteFastSkinNumberFiles removes the private copy under getFilesDir()/skin8,
            // leaving the skin with no copy anywhere, so the reload gives 901.
            SkinUtil.deleteFastSkinNumberFiles(ct(), "skin8");
            assertFalse(new File(ct().getFilesDir(), "skin8").exists());
            assertEquals(901, SkinUtil.reloadSkin(ct(), "skin8"));
        }
        finally
        {
            // Clearing the default preferences in finally keeps the flag from staying set after
            // this test, even when an assertion throws.
            PreferenceManager.getDefaultSharedPreferences(ct()).edit().clear().commit();
        }
    }

    @Test
    public void missingSkinFileFailsAndKeepsTheLoadedSkin() throws Exception
    {
        assertEquals(900, SkinUtil.reloadSkin(ct(), "ORG"));
        SkinInfo before = Gl.getCurrentSkin4x2();
        // skin404 has no directory, and ORGF1 also gives 901. Neither call replaces the 4x2 skin
        // loaded before them.
        assertEquals(901, SkinUtil.reloadSkin(ct(), "skin404"));
        assertEquals(901, SkinUtil.reloadSkin(ct(), "ORGF1"));
        assertEquals(before, Gl.getCurrentSkin4x2());
    }
}
