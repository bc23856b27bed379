/*
 * Lists one category's apps and opens RecommendDetailActivity for a tapped row with the same place
 * and a one-based position. A fetch runs only when neither memory nor saved data gave a list. Its
 * callback shows the result or an error, and onDestroy cancels it, while onResume refreshes rows
 * so install and download states stay current.
 */
package com.dradenix.mjweather.olympic.recommend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One category's apps (extras: "place", the category id; "title", its name): from memory, then
 * today's saved list, else from the ad server.
 */
public class RecommendListActivity extends Activity
{
    private int place;
    private ListView list;
    private SoftWareListAdapter adapter;
    private AppListAsyncTask appListAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recommend_main);
        place = getIntent().getIntExtra("place", 0);
        ((TextView) findViewById(R.id.recommend_list_title)).setText(getIntent().getStringExtra("title"));
        list = (ListView) findViewById(R.id.rc_softlist);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(RecommendListActivity.this, RecommendDetailActivity.class);
                intent.putExtra("appid", ((SoftWare) parent.getAdapter().getItem(position)).getAppid());
                intent.putExtra("place", place);
                // Positions sent on are one-based: the first row is 1, leaving 0 for a banner.
                intent.putExtra("position", position + 1);
                startActivity(intent);
                new PendingAnimation(RecommendListActivity.this).rightToLeft();
            }
        });

        // Today as yyyy/MM/dd text, compared as a string with the stored success time for this
        // place.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        // Today's update is recorded as done but the saved list cannot be read back: the record is
        // reset, and with the map still empty the else branch fetches. If getExistData succeeds it
        // fills the map and the list is shown from memory.
        if (RC.categorysMap.get(place) == null && today.equals(Gl.getADUpdateSuccessTime(place))
                && !AppListParser.getExistData(place))
        {
            Gl.resetADUpdateTime(place);
        }
        if (RC.categorysMap.get(place) != null)
        {
            show(RC.categorysMap.get(place));
        }
        else
        {
            appListAsyncTask = new AppListAsyncTask(this, place);
            appListAsyncTask.execute(new AppListAsyncTask.ListCallBack()
            {
                @Override
                public void doCallBack(Message m)
                {
                    // what 1 means the task filled RC.categorysMap for place; any other value
                    // keeps the loading view and swaps its text for the failure message.
                    if (m.what == 1)
                    {
                        show(RC.categorysMap.get(place));
                    }
                    else
                    {
                        ((TextView) findViewById(R.id.rc_loadingTextView)).setText(R.string.rc_getdata_fail);
                        findViewById(R.id.rc_progress_small).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void show(ArrayList<SoftWare> softs)
    {
        findViewById(R.id.rc_loading).setVisibility(View.GONE);
        adapter = new SoftWareListAdapter(this, list, softs, place);
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (adapter != null)
        {
            // Redraws each row's button from the current install and download state after
            // returning from the detail screen or the installer.
            adapter.refresh();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (appListAsyncTask != null)
        {
            // Stops a fetch still running when the screen goes away.
            appListAsyncTask.cancel(true);
        }
    }
}
