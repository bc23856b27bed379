/*
 * Calls the manifest's package-event receivers directly with package: intents and checks the skin
 * settings in Gl and the files left behind. Removing the skin package in use falls back to "ORG"
 * and asks the widget service to reload the skin, while removing another skin changes nothing.
 * Replacing the app's own package deletes old databases and data files, keeps weather files, and
 * moves an internal test skin to the directory SkinUtil.getMojiDir gives, under a new name.
 */
package com.dradenix.mjweather.olympic.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.widget.skin.SkinUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest
{
    /**
     * Delivers the package event to the receivers the manifest gives it (Robolectric registers
     * them without their data scheme, so they are called as the system would pick them).
     */
    private static void broadcast(String action, String packageName) throws Exception
    {
        // The data URI carries the package name the receivers read.
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        // Each receiver named for the intent is built through its no-argument constructor, so
        // every delivery uses a fresh instance.
        for (ResolveInfo receiver : Gl.Ct().getPackageManager().queryBroadcastReceivers(intent, 0))
        {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(Gl.Ct(), intent);
        }
        // Runs anything the receivers posted before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the app started the widget service to load the skin again. */
    private static boolean skinReloaded()
    {
        Intent intent;
        // Drains the queue, so each check sees only services started since the last one.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
        {
            if ("RELOAD_SKIN".equals(intent.getStringExtra("service_type")))
            {
                return true;
            }
        }
        return false;
    }

    private static File touch(File file) throws Exception
    {
        // Creates parent directories, then an empty file, returned so the test can check later
        // whether it survived.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void aRemovedSkinPackageInUseFallsBackToTheDefaultSkin() throws Exception
    {
        Gl.saveCurrentSkinDir("skin3");
        // The removed package is not the skin in use, so the setting stays and no reload is asked
        // for.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.mojichina.weather.skin4");
        assertEquals("skin3", Gl.getCurrentSkinDir());
        assertFalse(skinReloaded());

        // The package suffix matches the current skin directory, so the skin falls back to "ORG".
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.mojichina.weather.skin3");
        assertEquals("ORG", Gl.getCurrentSkinDir());
        assertTrue(skinReloaded());
    }

    @Test
    public void theAppReplacedCleansItsOldFilesAndMovesTheTestSkinToTheSdCard() throws Exception
    {
        Context ct = Gl.Ct();
        File city = touch(ct.getDatabasePath("mojicity.db"));
        File huangli = touch(ct.getDatabasePath("huangli.db"));
        File push = touch(ct.getFileStreamPath("pushinfo.xml"));
        File oldCity = touch(ct.getFileStreamPath("city0.xml"));
        File weather = touch(ct.getFileStreamPath("weather_101.xml"));
        // A test skin stored internally under ORGF1, with a setting file to move.
        touch(new File(SkinUtil.getInternalSkinDir(ct) + "ORGF1/setting.xml"));
        Gl.saveCurrentSkinDir("ORGF1");

        broadcast(Intent.ACTION_PACKAGE_REPLACED, ct.getPackageName());
        assertFalse(city.exists() || huangli.exists() || push.exists() || oldCity.exists());
        assertTrue(weather.exists());
        // ORGF1 is expected renamed to skinORGF outside the app, its internal copy gone and the
        // first-test flag cleared.
        assertEquals("skinORGF", Gl.getCurrentSkinDir());
        assertTrue(new File(SkinUtil.getMojiDir() + "skinORGF/setting.xml").isFile());
        assertFalse(new File(SkinUtil.getInternalSkinDir(ct) + "ORGF1").exists());
        assertFalse(Gl.getIsFirstTestInSkin());
        assertTrue(skinReloaded());
    }
}
