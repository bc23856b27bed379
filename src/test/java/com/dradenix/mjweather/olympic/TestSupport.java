/*
 * Helpers shared by the Robolectric tests. Server starts StandInServer before each test and stops
 * it afterward. await idles the main looper until a condition holds, so Messages posted by the
 * app's background threads get handled. openFromMenu builds an activity's options menu, picks an
 * item by title and returns the intent that item started.
 */
package com.dradenix.mjweather.olympic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import mjserver.StandInServer;

import org.junit.rules.ExternalResource;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

/**
 * What many tests share: the server stand-in around each test, waiting for the app's background work, and
 * opening a screen from the weather screen's menu.
 */
public final class TestSupport
{
    private TestSupport()
    {
    }

    /** As a @Rule: the server stand-in runs for each test. */
    public static class Server extends ExternalResource
    {
        /**
         * Public so that a test can reach the running server.
         */
        public StandInServer server;

        @Override
        protected void before() throws Throwable
        {
            server = StandInServer.startForApp();
        }

        @Override
        protected void after()
        {
            server.stop();
        }
    }

    public interface Condition
    {
        boolean met() throws Exception;
    }

    /** Idles the main looper every 10 ms until done holds, at most the given seconds; returns done. */
    public static boolean await(int seconds, Condition done) throws Exception
    {
        // seconds × 100 rounds of 10 ms; with seconds = 3 that is at most 300 rounds, about three
        // seconds of sleep. The loop stops early once the condition holds.
        for (int i = 0; i < seconds * 100 && !done.met(); i++)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more, so the result also covers work that finished during the last idle.
        return done.met();
    }

    /** Picks the menu item with the given title and returns the screen it starts. */
    public static Intent openFromMenu(Activity activity, int titleRes)
    {
        // The menu is built fresh on each call, so the state of the activity's real menu does not
        // matter.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        String title = activity.getString(titleRes);
        // Clears earlier starts, so the intent returned below is the one this item started.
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
        // Fails with the missing title when no item matches, rather than returning null.
        throw new AssertionError("no menu item " + title);
    }
}
