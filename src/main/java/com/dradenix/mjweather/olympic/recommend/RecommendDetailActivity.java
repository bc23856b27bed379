/*
 * Shows one recommended app and lets the user download it. onCreate looks the app up by id in the
 * slot's in-memory list, loading the saved list first when the slot is empty. The download button
 * starts TaskBarDownloader and reports the download, and onResume redraws the button so an install
 * or download made elsewhere shows on return.
 */
package com.dradenix.mjweather.olympic.recommend;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.util.TaskBarDownloader;
import com.dradenix.mjweather.olympic.util.stats.AdUtil;

import java.util.ArrayList;

/**
 * One app's details and its download (extras: "appid"; "place", the list it comes from;
 * "position", its one-based place in that list, 0 for a banner).
 */
public class RecommendDetailActivity extends Activity
{
    private SoftWare soft;
    private int place;
    private int position;
    private Button download;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String appid = getIntent().getStringExtra("appid");
        place = getIntent().getIntExtra("place", 0);
        position = getIntent().getIntExtra("position", 0);
        if (RC.categorysMap.get(place) == null)
        {
            // getExistData tries to fill RC.categorysMap for place from saved data; if it cannot,
            // the lookup below finds nothing and the screen closes.
            AppListParser.getExistData(place);
        }
        ArrayList<SoftWare> softs = RC.categorysMap.get(place);
        // The loop runs to the end, so when an appid appears twice the last match wins.
        for (int i = 0; softs != null && i < softs.size(); i++)
        {
            if (softs.get(i).getAppid().equals(appid))
            {
                soft = softs.get(i);
            }
        }
        if (soft == null)
        {
            // An id absent from the list, or a list that could not be loaded, closes the screen
            // before any view is set up.
            finish();
            return;
        }
        setContentView(R.layout.recommend_detail);
        ((TextView) findViewById(R.id.rc_titleNameView)).setText(R.string.rc_title);
        ((TextView) findViewById(R.id.rc_appNameTextView)).setText(soft.getAppName());
        ((TextView) findViewById(R.id.rc_appVersionTextView)).setText(getString(R.string.rc_version) + soft.getVersion());
        ((TextView) findViewById(R.id.rc_appSizeTextView)).setText(getString(R.string.rc_size)
                + Formatter.formatFileSize(this, soft.getSize()));
        ((TextView) findViewById(R.id.rc_appDescTextView)).setText(soft.getDescription());
        final ImageView icon = (ImageView) findViewById(R.id.rc_appIconImageView);
        // The list rows ask for the same "icon_<appid>.png" name. A non-null return is shown at
        // once; on null the loading image stays until the callback supplies the icon.
        Drawable drawable = AsyncImageLoader.loadDrawable("icon_" + appid + ".png", soft.getAppIconUrl(),
                new AsyncImageLoader.ImageCallback()
                {
                    public void imageLoaded(Drawable imageDrawable, String imageUrl)
                    {
                        if (imageDrawable != null)
                        {
                            icon.setImageDrawable(imageDrawable);
                        }
                    }
                });
        icon.setImageDrawable(drawable != null ? drawable : getResources().getDrawable(R.drawable.img_loading));

        download = (Button) findViewById(R.id.rc_detail_download_status);
        download.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                TaskBarDownloader.download(RecommendDetailActivity.this, soft.getDownloadUrl(), soft.getPackageName());
                AdUtil.uploadStatsDDL(place, position, soft.getAppid());
                // Re-reads the state right after the download starts, so the button can switch to
                // downloading and disable itself at once.
                showStatus();
            }
        });
        AdUtil.uploadStatsClick(place, position, appid);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (soft != null)
        {
            showStatus();
        }
    }

    /** The button tells whether the app is installed, being downloaded, or can be downloaded. */
    private void showStatus()
    {
        // Installed wins over downloading: an installed package shows installed even while its URL
        // is still downloading.
        boolean installed = AppUtil.isInstalled(this, soft.getPackageName());
        boolean downloading = AppUtil.isDownloading(soft.getDownloadUrl());
        download.setText(installed ? R.string.rc_installed : downloading ? R.string.rc_downloading : R.string.rc_download);
        download.setEnabled(!installed && !downloading);
    }
}
