package com.dradenix.mjweather.olympic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;
import com.dradenix.mjweather.olympic.settings.GPSSettingActivity;
import com.dradenix.mjweather.olympic.settings.MojiAboutActivity;
import com.dradenix.mjweather.olympic.settings.MojiHelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    static Intent launcherIntent()
    {
        Intent launch = Gl.Ct().getPackageManager().getLaunchIntentForPackage(Gl.Ct().getPackageName());
        assertNotNull(launch);
        return launch;
    }

    /** Starts the app from its launcher intent and returns the started screen. */
    static TabSelectorActivity startApp()
    {
        return Robolectric.buildActivity(TabSelectorActivity.class, launcherIntent()).setup().get();
    }

    /** Picks the menu item with the given title and returns the screen it starts. */
    static Intent openFromMenu(Activity activity, int titleRes)
    {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        String title = activity.getString(titleRes);
        shadowOf(activity).clearNextStartedActivities();
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle()))
            {
                activity.onOptionsItemSelected(item);
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void startsFromLauncherAndMenuOpensTheScreens()
    {
        assertEquals(TabSelectorActivity.class.getName(), launcherIntent().getComponent().getClassName());
        TabSelectorActivity main = startApp();
        assertNotNull(main.findViewById(android.R.id.content));
        assertEquals(MojiAboutActivity.class.getName(), openFromMenu(main, R.string.Setting_about).getComponent().getClassName());
        assertEquals(MojiHelpActivity.class.getName(), openFromMenu(main, R.string.Setting_help).getComponent().getClassName());
        assertEquals(GPSSettingActivity.class.getName(), openFromMenu(main, R.string.Setting_AutoLocation).getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionAndPartner()
    {
        Intent intent = openFromMenu(startApp(), R.string.Setting_about);
        MojiAboutActivity about = Robolectric.buildActivity(MojiAboutActivity.class, intent).setup().get();
        TextView version = about.findViewById(R.id.about_text_version);
        assertEquals("V1.0_" + Gl.getPartnerID(), version.getText().toString());
    }

    @Test
    public void helpShowsHelpLayout()
    {
        Intent intent = openFromMenu(startApp(), R.string.Setting_help);
        MojiHelpActivity help = Robolectric.buildActivity(MojiHelpActivity.class, intent).setup().get();
        assertTrue(((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildCount() > 0);
        assertNotNull(shadowOf(help).getContentView());
    }
}
