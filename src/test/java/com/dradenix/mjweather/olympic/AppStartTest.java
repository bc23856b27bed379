/*
 * Robolectric tests that the launcher intent starts TabSelectorActivity and that the options menu
 * opens the about, help and GPS screens. startApp builds the main screen through setup, and each
 * menu check goes through TestSupport.openFromMenu, which returns the intent the menu item
 * started. The about and help screens are then built from those intents to check what they show.
 */
package com.dradenix.mjweather.olympic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;
import com.dradenix.mjweather.olympic.settings.GPSSettingActivity;
import com.dradenix.mjweather.olympic.settings.MojiAboutActivity;
import com.dradenix.mjweather.olympic.settings.MojiHelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    static Intent launcherIntent()
    {
        Intent launch = Gl.Ct().getPackageManager().getLaunchIntentForPackage(Gl.Ct().getPackageName());
        // Fails the test at once if the manifest has no launcher activity, instead of passing null
        // on.
        assertNotNull(launch);
        return launch;
    }

    /** Starts the app from its launcher intent and returns the started screen. */
    static TabSelectorActivity startApp()
    {
        // setup() takes the activity through create, start and resume, so its menu and views exist
        // before the tests use them.
        return Robolectric.buildActivity(TabSelectorActivity.class, launcherIntent()).setup().get();
    }

    @Test
    public void startsFromLauncherAndMenuOpensTheScreens()
    {
        // Checks the manifest's launcher entry by class name, without starting anything.
        assertEquals(TabSelectorActivity.class.getName(), launcherIntent().getComponent().getClassName());
        TabSelectorActivity main = startApp();
        assertNotNull(main.findViewById(android.R.id.content));
        // Each call rebuilds the menu and picks the item with that title; the started intent's
        // class shows which screen the item opens.
        assertEquals(MojiAboutActivity.class.getName(), TestSupport.openFromMenu(main, R.string.Setting_about).getComponent().getClassName());
        assertEquals(MojiHelpActivity.class.getName(), TestSupport.openFromMenu(main, R.string.Setting_help).getComponent().getClassName());
        assertEquals(GPSSettingActivity.class.getName(), TestSupport.openFromMenu(main, R.string.Setting_AutoLocation).getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionAndPartner()
    {
        Intent intent = TestSupport.openFromMenu(startApp(), R.string.Setting_about);
        MojiAboutActivity about = Robolectric.buildActivity(MojiAboutActivity.class, intent).setup().get();
        TextView version = about.findViewById(R.id.about_text_version);
        // The version text is "V1.0_" followed by the partner id from Gl.
        assertEquals("V1.0_" + Gl.getPartnerID(), version.getText().toString());
    }

    @Test
    public void helpShowsHelpLayout()
    {
        Intent intent = TestSupport.openFromMenu(startApp(), R.string.Setting_help);
        MojiHelpActivity help = Robolectric.buildActivity(MojiHelpActivity.class, intent).setup().get();
        // The help screen counts as shown when its content view has at least one child.
        assertTrue(((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildCount() > 0);
        assertNotNull(shadowOf(help).getContentView());
    }
}
