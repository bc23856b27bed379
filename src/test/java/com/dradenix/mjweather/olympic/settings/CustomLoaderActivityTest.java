/*
 * Robolectric tests of the screen that assigns apps or actions to widget hot areas. One test picks
 * an installed launcher activity, "not set" and the voice action, then checks what Gl stores and
 * what CMojiWidget4x2 does on each hot-area broadcast. choose drives a preference's chooser
 * dialog, which appears only once the app list has loaded. Another test checks that destroying the
 * screen during that load leaves no chooser.
 */
package com.dradenix.mjweather.olympic.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.widget.ListAdapter;

import com.dradenix.mjweather.olympic.CMojiWidget4x2;
import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.TestSupport;
import com.dradenix.mjweather.olympic.util.PlayerUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomLoaderActivityTest
{
    /** Clicks the hot area or slot key, waits for the app list and picks the entry named label. */
    static void choose(CustomLoaderActivity screen, String key, String label) throws Exception
    {
        // The handler is called directly; it opens the chooser only after the app list has loaded.
        screen.onPreferenceTreeClick(screen.getPreferenceScreen(), screen.findPreference(key));
        AlertDialog dialog = null;
        // Polls up to 500 times at 10 ms until the latest alert dialog has a list view, idling the
        // main looper each time so the loaded list can be delivered.
        for (int i = 0; i < 500 && (dialog == null || dialog.getListView() == null); i++)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++)
        {
            // Rows are compared to label as text. Every matching row is clicked, then OK confirms
            // the choice.
            if (label.contentEquals((CharSequence) items.getItem(i)))
            {
                dialog.getListView().performItemClick(null, i, i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aScreenDestroyedWhileTheListLoadsOpensNoChooser() throws Exception
    {
        ActivityController<CustomLoaderActivity> controller = Robolectric.buildActivity(CustomLoaderActivity.class).setup();
        CustomLoaderActivity screen = controller.get();
        // Clicking starts the app-list load and shows a waiting dialog, kept to compare against
        // later.
        screen.onPreferenceTreeClick(screen.getPreferenceScreen(), screen.findPreference("ninegrid_custom1"));
        Dialog waiting = ShadowDialog.getLatestDialog();
        // The screen is destroyed during the load. For 2 seconds no other dialog may appear, and
        // the waiting dialog must be closed.
        controller.pause().stop().destroy();

        assertFalse(TestSupport.await(2, () -> ShadowDialog.getLatestDialog() != waiting));
        assertFalse(waiting.isShowing());
    }

    @Test
    public void chosenAppAndActionAreKeptForTheWidgets() throws Exception
    {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        // An activity with a MAIN/LAUNCHER filter is registered so the chooser lists it under its
        // class name.
        shadowOf(Gl.Ct().getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(Gl.Ct().getPackageManager()).addIntentFilterForActivity(notes, launcher);
        CustomLoaderActivity screen = Robolectric.buildActivity(CustomLoaderActivity.class).setup().get();

        choose(screen, "custom_4x2_topleft", "com.example.notes.Main");
        choose(screen, "custom_4x2_topright", Gl.Ct().getString(R.string.custom_app_noset));
        choose(screen, "custom_4x2_bottomright", Gl.Ct().getString(R.string.custom_app_voice));
        // A chosen app is stored as package|class and "not set" as none|none; slot 1 is top-left
        // and slot 2 top-right.
        assertEquals("com.example.notes|com.example.notes.Main", Gl.getHotAreaCustomLoaderValue(1, "4x2"));
        assertEquals("none|none", Gl.getHotAreaCustomLoaderValue(2, "4x2"));

        // the 4x2 widget's hot areas: the app, then nothing instead of the calendar
        shadowOf(screen).clearNextStartedActivities();
        // The left hot area now starts the chosen activity.
        new CMojiWidget4x2().onReceive(screen, new Intent("com.dradenix.mjweather.olympic.widget.LEFT_BITMAP_BUTTON"));
        assertEquals(notes, shadowOf(screen).getNextStartedActivity().getComponent());
        // The top-right slot set to nothing starts no activity at all.
        new CMojiWidget4x2().onReceive(screen, new Intent("com.dradenix.mjweather.olympic.widget.RIGHT_BITMAP_BUTTON"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // the voice broadcast instead of the update, here without voice data
        new File(PlayerUtil.TTS_DATA_FRD_PATH).delete();
        // With an engine file deleted, the bottom-right voice action shows the no-voice-data
        // toast.
        new CMojiWidget4x2().onReceive(screen, new Intent("com.dradenix.mjweather.olympic.widget.RIGHT_BOTTOM_BITMAP_BUTTON"));
        assertEquals(screen.getString(R.string.dialog_widget_novoicedata), ShadowToast.getTextOfLatestToast());
    }
}
