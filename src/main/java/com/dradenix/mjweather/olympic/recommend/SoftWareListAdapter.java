/*
 * Binds a slot's app list to list rows, reusing row views. Icons load asynchronously and are
 * matched back to their row through the icon URL stored as the ImageView's tag. The button is
 * chosen from AppUtil's install and download checks each time a row is bound, and a tap starts the
 * download, reports it and rebinds every row.
 */
package com.dradenix.mjweather.olympic.recommend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.util.TaskBarDownloader;
import com.dradenix.mjweather.olympic.util.stats.AdUtil;

import java.util.ArrayList;

/**
 * The rows of an app list: icon, name, description and a download button that shows whether
 * the app is installed or being downloaded.
 */
public class SoftWareListAdapter extends BaseAdapter
{
    private final Context mContext;
    private final ListView mListView;
    private final ArrayList<SoftWare> mSofts;
    private final int mPlace;
    private final LayoutInflater mInflater;

    public SoftWareListAdapter(Context context, ListView listView, ArrayList<SoftWare> softs, int place)
    {
        mContext = context;
        mListView = listView;
        // The list is stored as given, so when it is the one in RC.categorysMap, changes to that
        // list show after refresh.
        mSofts = softs;
        mPlace = place;
        mInflater = LayoutInflater.from(context);
    }

    /** Shows install and download changes. */
    public void refresh()
    {
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mSofts.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mSofts.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.recommend_softitem, null);
        }
        final SoftWare soft = mSofts.get(position);
        ((TextView) convertView.findViewById(R.id.rc_softitem)).setText(soft.getAppName());
        ((TextView) convertView.findViewById(R.id.rc_appDesc)).setText(soft.getDescription());

        ImageView icon = (ImageView) convertView.findViewById(R.id.rc_softicon);
        // A recycled row may now show another app; tagging it with this URL lets the callback find
        // the row that still wants this icon.
        icon.setTag(soft.getAppIconUrl());
        Drawable drawable = AsyncImageLoader.loadDrawable("icon_" + soft.getAppid() + ".png", soft.getAppIconUrl(),
                new AsyncImageLoader.ImageCallback()
                {
                    public void imageLoaded(Drawable imageDrawable, String imageUrl)
                    {
                        // Searches the live list by tag instead of holding the row, so an icon
                        // that arrives after its row was reused is dropped. When rows share a URL,
                        // only the first one found gets the icon.
                        ImageView view = (ImageView) mListView.findViewWithTag(imageUrl);
                        if (view != null && imageDrawable != null)
                        {
                            view.setImageDrawable(imageDrawable);
                        }
                    }
                });
        if (drawable != null)
        {
            icon.setImageDrawable(drawable);
        }
        else
        {
            // The placeholder is set explicitly, or a recycled row would keep the previous app's
            // icon.
            icon.setImageResource(R.drawable.img_loading);
        }

        Button status = (Button) convertView.findViewById(R.id.rc_download_status);
        // Clears the listener a recycled row may carry, so no row keeps a listener bound to an
        // earlier app.
        status.setOnClickListener(null);
        if (AppUtil.isInstalled(mContext, soft.getPackageName()))
        {
            status.setText(R.string.rc_installed);
            status.setEnabled(false);
        }
        else if (AppUtil.isDownloading(soft.getDownloadUrl()))
        {
            status.setText(R.string.rc_downloading);
            status.setEnabled(false);
        }
        else
        {
            status.setText(R.string.rc_download);
            status.setEnabled(true);
            status.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    TaskBarDownloader.download(mContext, soft.getDownloadUrl(), soft.getPackageName());
                    // Position is reported one-based, as in the detail screen's position extra.
                    AdUtil.uploadStatsDL(mPlace, position + 1, soft.getAppid());
                    refresh();
                }
            });
        }
        return convertView;
    }
}
