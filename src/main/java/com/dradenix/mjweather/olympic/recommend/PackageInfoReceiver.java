/*
 * Fans package broadcasts out to any number of listeners through one shared receiver. The first
 * registerReceiver call registers that receiver, each call adds its listener once, and
 * unregisterReceiver removes the receiver once the last listener is gone. The static list and
 * receiver should therefore only change through these two methods.
 */
package com.dradenix.mjweather.olympic.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dradenix.mjweather.olympic.Gl;

import java.util.ArrayList;

/**
 * Tells the registered screens when an app is installed, removed or replaced.
 */
public class PackageInfoReceiver extends BroadcastReceiver
{
    public interface IPackageInfoAction
    {
        void onInstalled();

        void onUninstalled();

        void onReplaced();

        void onDownloading();

        void onDownloadFinish();
    }

    private static final ArrayList<IPackageInfoAction> sActions = new ArrayList<IPackageInfoAction>();
    private static PackageInfoReceiver sReceiver;

    /** action hears the changes until unregistered; context holds the receiver (null: the app). */
    public static void registerReceiver(IPackageInfoAction action, Context context)
    {
        if (sReceiver == null)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: URI, so without this scheme the filter would
            // match none of them.
            filter.addDataScheme("package");
            sReceiver = new PackageInfoReceiver();
            app(context).registerReceiver(sReceiver, filter);
        }
        if (!sActions.contains(action))
        {
            sActions.add(action);
        }
    }

    public static void unregisterReceiver(IPackageInfoAction action, Context context)
    {
        sActions.remove(action);
        if (sActions.isEmpty() && sReceiver != null)
        {
            app(context).unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }

    private static Context app(Context context)
    {
        // Both registering and unregistering go through the application context, so the receiver
        // is never tied to an activity that may be destroyed first.
        return context == null ? Gl.Ct() : context.getApplicationContext();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // Iterates over a copy so a listener may unregister itself inside its own callback.
        for (IPackageInfoAction action : new ArrayList<IPackageInfoAction>(sActions))
        {
            if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()))
            {
                action.onReplaced();
            }
            else if (replacing)
            {
                // During an update the removal and install broadcasts carry EXTRA_REPLACING true,
                // so they are skipped here and listeners hear only onReplaced.
                continue;
            }
            else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
            {
                action.onInstalled();
            }
            else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()))
            {
                action.onUninstalled();
            }
        }
    }
}
