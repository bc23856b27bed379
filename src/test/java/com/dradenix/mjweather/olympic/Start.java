/*
 * Starts the app the way the launcher does and records what it shows, both as a picture and as
 * printed text. It starts StandInServer, builds the launcher activity visible, and, when that
 * activity started another screen, builds that screen in its place. The front screen's window is
 * then laid out at 480×800, drawn into a PNG, and its visible texts are printed in view order.
 */
package com.dradenix.mjweather.olympic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;

import mjserver.StandInServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: launches TabSelectorActivity from its launcher intent, draws the
 * window into target/screen.png and prints the texts shown. Run as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void start() throws Exception
    {
        // Started before the activity so that its requests on start have a server to reach; the
        // server is never stopped here.
        StandInServer.startForApp();
        Intent launch = Gl.Ct().getPackageManager().getLaunchIntentForPackage(Gl.Ct().getPackageName());
        Activity activity = Robolectric.buildActivity(TabSelectorActivity.class, launch).setup().visible().get();
        // A screen the start opened (adding the first city) comes to the front.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null)
        {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Builds the started screen from its own intent, so it receives the same extras it
            // would get on a device.
            activity = Robolectric.buildActivity(screen, next).setup().visible().get();
        }
        View root = activity.getWindow().getDecorView();
        // The window gets an exact 480×800 size; measure and layout must both happen before draw,
        // or the views have no size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the file lands under the working directory's target folder.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen drawn to " + out.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view)
    {
        // Prints only visible TextViews that have text, then walks every child of a group, depth
        // first.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0)
        {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
