/*
 * Covers SkinInstallerActivity, which lists the .mja packages in the SD-card moji directory and
 * acts on one through a dialog. putPackage builds a real zip holding a setting.xml, a folder entry
 * and an empty file. Installing it unpacks everything into a new skin directory named skin plus
 * ten digits and then offers to use the skin; accepting starts SkinDownloadListActivity. Deleting
 * the only package empties the list, shows a notice and finishes the activity once the notice is
 * accepted.
 */
package com.dradenix.mjweather.olympic.widget.skinshop;

import static com.dradenix.mjweather.olympic.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.dradenix.mjweather.olympic.widget.skin.SkinUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SkinInstallerActivityTest
{
    /** A skin package on the SD card holding a setting.xml and a folder entry, as archivers write them. */
    private static File putPackage(String name) throws Exception
    {
        // The package name is appended to getMojiDir() directly, so the directory path already
        // ends with a separator.
        File mja = new File(SkinUtil.getMojiDir() + name);
        mja.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mja)))
        {
            zip.putNextEntry(new ZipEntry("setting.xml"));
            zip.write("<Skin><SkinInformation Name=\"绿\" Author=\"乙\"/></Skin>".getBytes("UTF-8"));
            // The explicit folder entry "pics/" comes before its file, so the installer must
            // create it as a directory and not write it out as a file.
            zip.putNextEntry(new ZipEntry("pics/"));
            zip.putNextEntry(new ZipEntry("pics/bg.png"));
            // The last entry stays empty; closing the stream completes the archive.
            zip.closeEntry();
        }
        return mja;
    }

    /** Taps the list's first package and the dialog's button. */
    private static void choose(SkinInstallerActivity screen, int button)
    {
        ListView list = screen.getListView();
        // Position 0 is the only package, and the item click opens the dialog that tap then
        // answers.
        list.performItemClick(null, 0, 0);
        tap(button);
    }

    private static void tap(int button)
    {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs whatever the click posted, such as closing this dialog and
        // showing the next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message()
    {
        // Prefixing "" turns the CharSequence message into a String for equals; a null message
        // becomes "null".
        return "" + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage();
    }

    @Test
    public void installsAPackageFromTheSdCard() throws Exception
    {
        putPackage("green.mja");
        SkinInstallerActivity screen = Robolectric.buildActivity(SkinInstallerActivity.class).setup().visible().get();
        assertEquals("green.mja", screen.getListView().getAdapter().getItem(0));
        choose(screen, DialogInterface.BUTTON_POSITIVE);
        // Installing finishes asynchronously, so await polls until the dialog shows the success
        // prompt.
        assertTrue(await(10, () -> message().equals("皮肤安装成功，现在去使用吗？")));

        // The new skin is the first entry of getSkinDirList, and its name is "skin" followed by
        // exactly ten digits.
        String skin = SkinUtil.getSkinDirList(screen).get(0);
        assertTrue(skin.matches("skin\\d{10}"));
        assertTrue(new File(SkinUtil.getMojiDir() + skin + "/setting.xml").isFile());
        assertTrue(new File(SkinUtil.getMojiDir() + skin + "/pics/bg.png").isFile());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(SkinStoreTest.nextStarted(screen, SkinDownloadListActivity.class));
    }

    @Test
    public void deletingTheLastPackageShowsTheNotice() throws Exception
    {
        File mja = putPackage("green.mja");
        SkinInstallerActivity screen = Robolectric.buildActivity(SkinInstallerActivity.class).setup().visible().get();
        // BUTTON_NEUTRAL on the package dialog asks to delete the package, and the positive tap
        // that follows confirms it.
        choose(screen, DialogInterface.BUTTON_NEUTRAL);
        tap(DialogInterface.BUTTON_POSITIVE);

        assertFalse(mja.exists());
        assertEquals(0, screen.getListView().getAdapter().getCount());
        assertEquals("SD卡moji文件夹中没有皮肤包(.mja)", message());
        // Accepting the empty-folder notice finishes the activity.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }
}
