/*
 * Fetches one slot's app list off the main thread, then publishes it on the main thread.
 * doInBackground downloads and parses the XML and saves it only once parsing succeeded;
 * onPostExecute then stores the list in RC.categorysMap and records the success time, and passes
 * the Message to the callback either way.
 */
package com.dradenix.mjweather.olympic.recommend;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.server.api.MjServerApiImpl;

import java.util.ArrayList;

/**
 * Loads the app list of a slot (an ad place or a category) from the ad server, keeps it in
 * RC.categorysMap and in its file, and tells the callback: what 1 loaded, 2 failed.
 */
public class AppListAsyncTask extends AsyncTask<AppListAsyncTask.ListCallBack, Void, Message>
{
    private static final String TAG = "AppListAsyncTask";

    public interface ListCallBack
    {
        void doCallBack(Message m);
    }

    private final Context mContext;
    private final int mPlace;
    private ListCallBack mCallBack;
    private ArrayList<SoftWare> mSofts;

    public AppListAsyncTask(Context context, int place)
    {
        // The application context is kept, so a running task holds no activity.
        mContext = context.getApplicationContext();
        mPlace = place;
    }

    @Override
    protected Message doInBackground(ListCallBack... callBacks)
    {
        // Only the first callback is used; with none, the result is still stored.
        mCallBack = callBacks.length > 0 ? callBacks[0] : null;
        Message m = new Message();
        try
        {
            String xml = MjServerApiImpl.getInstance().getAdList(mPlace);
            mSofts = AppListParser.parse(xml);
            // Saved after parse, so a refusal or broken answer never replaces the kept file.
            AppListParser.saveToFile(mContext, xml, mPlace);
            m.what = 1;
        }
        catch (Exception e)
        {
            MojiLog.e(TAG, "place " + mPlace + ": " + e);
            m.what = 2;
        }
        return m;
    }

    @Override
    protected void onPostExecute(Message m)
    {
        if (m.what == 1)
        {
            RC.categorysMap.put(mPlace, mSofts);
            Gl.saveADUpdateSuccessTime(mPlace);
        }
        if (mCallBack != null)
        {
            mCallBack.doCallBack(m);
        }
    }
}
