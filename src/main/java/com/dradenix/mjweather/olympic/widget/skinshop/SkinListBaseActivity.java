/*
 * Shows one type of store skin, fetching ten at a time from the server on a background thread each
 * time the list is scrolled to its end. Worker threads never touch the list state: they post
 * results to mHandler, and the list and its flags change only on the main thread. Each row's
 * preview comes from the position-keyed bitmap cache, then from a file in the image cache folder,
 * and otherwise from a background download. When a download finishes it redraws the rows, and the
 * next getView then finds the file.
 */
package com.dradenix.mjweather.olympic.widget.skinshop;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.UrlUtil;
import com.dradenix.mjweather.olympic.widget.skin.SkinUtil;
import com.dradenix.server.api.MjServerApiImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of the skin store: the skins of one type, a page at a time as the list reaches its end,
 * each with its name, author, rating, downloads and preview. Tapping one opens its details.
 */
public class SkinListBaseActivity extends ListActivity
{
    private static final String TAG = "SkinListBaseActivity";
    private static final String SKIN_HOST = "c.skinhost.example";
    /**
     * Number of skins asked for per request; with 20 skins loaded, the next request is
     * From=21&To=30.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Values of Message.what that the worker threads send to mHandler.
     */
    private static final int MSG_PAGE_OK = 1;
    private static final int MSG_PAGE_FAIL = 2;
    private static final int MSG_PREVIEW_DONE = 3;

    /**
     * Preview states stored in mPreviewStatus by skin id; a finished download sends OK or FAIL in
     * arg1.
     */
    private static final int PREVIEW_LOADING = 0;
    private static final int PREVIEW_OK = 1;
    private static final int PREVIEW_FAIL = 2;

    /** "1" the newest skins first, "2" the most downloaded first. */
    private final String mType;
    /**
     * Skins in row order; positions here are the adapter's positions and its item ids.
     */
    private final List<SkinSDInfo> mSkins = new ArrayList<SkinSDInfo>();
    /**
     * Decoded previews kept by list position; the scroll listener trims it to the visible rows.
     */
    private final BitmapCacheManager mBitmapCache = new BitmapCacheManager();
    /** Each skin's preview download, by skin id. */
    private final SkinHashStatus mPreviewStatus = new SkinHashStatus();
    /**
     * True while a page request is running, so that the many onScroll calls at the end of the list
     * start only one request.
     */
    private boolean mLoading;
    /**
     * Set once the server marks the end of the list; after that, loadPage does nothing.
     */
    private boolean mNoMore;
    private SkinListAdapter mAdapter;

    /**
     * Created as a field, so it runs on the thread that builds the activity (the main thread), and
     * every list change happens there.
     */
    private final Handler mHandler = new Handler()
    {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MSG_PAGE_OK:
                // A skin that carries a status number is the server's end marker and is not shown;
                // all other entries are appended after the rows already loaded.
                for (SkinSDInfo skin : (List<SkinSDInfo>) msg.obj)
                {
                    // <status> says there are no more skins
                    if (skin.getStatusNum() != null)
                    {
                        mNoMore = true;
                    }
                    else
                    {
                        mSkins.add(skin);
                    }
                }
                mLoading = false;
                // The empty text is set only when even the first page brought nothing.
                if (mSkins.isEmpty())
                {
                    showEmptyText(R.string.no_skin);
                }
                mAdapter.notifyDataSetChanged();
                break;
            case MSG_PAGE_FAIL:
                // mNoMore stays false, so scrolling to the end again retries the same page.
                mLoading = false;
                showEmptyText(R.string.skin_list_load_faile);
                break;
            case MSG_PREVIEW_DONE:
                // obj is the skin id and arg1 the outcome; the redraw makes getView look for the
                // preview file again.
                mPreviewStatus.SetItemStatus((String) msg.obj, msg.arg1);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    };

    public SkinListBaseActivity(String type)
    {
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skinlist);
        mAdapter = new SkinListAdapter();
        setListAdapter(mAdapter);
        ListView list = getListView();
        // The scrollbar fading option is set only on API levels above 4.
        if (Build.VERSION.SDK_INT > 4)
        {
            new ListScrollBar().setScrollbarFadingEnabled(list, true);
        }
        list.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Passes the visible range, e.g. rows 5 to 8 when four rows show from row 5, so
                // bitmaps outside it can be dropped.
                mBitmapCache.ClearByShowArea(firstVisibleItem, firstVisibleItem + visibleItemCount - 1);
                // Fires when the last row is visible; the zero check keeps an empty list from
                // asking again while the first page, started in onCreate, is on its way.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
                {
                    loadPage();
                }
            }
        });
        loadPage();
    }

    @Override
    protected void onDestroy()
    {
        // Releases the cached bitmaps before the activity goes away.
        mBitmapCache.ClearArrayList();
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        SkinSDInfo skin = mSkins.get(position);
        Intent detail = new Intent(this, SkinDetailActivity.class);
        // Sends the whole skin record to the details screen, which looks for the same preview file
        // through previewPath.
        detail.putExtra("detailInfo", skin);
        detail.putExtra("commentNum", skin.getCommentsNum());
        startActivity(detail);
    }

    /** Asks the server for the next page, unless one is on its way or there are no more. */
    private void loadPage()
    {
        if (mLoading || mNoMore)
        {
            return;
        }
        mLoading = true;
        // The range continues from what is loaded: with 0 skins it asks From=1&To=10, and with 10
        // skins From=11&To=20.
        final String url = "/skin/SkinList?Type=" + mType + "&From=" + (mSkins.size() + 1) + "&To="
                + (mSkins.size() + PAGE_SIZE) + "&Resolution=" + Gl.getScreenTypeString() + "&" + UrlUtil.getCommonPart();
        // Both the network call and the XML parsing run here; only the resulting Message reaches
        // the main thread.
        new Thread("SkinListThread")
        {
            public void run()
            {
                Message msg;
                try
                {
                    String xml = MjServerApiImpl.getInstance().getSkins(url);
                    msg = mHandler.obtainMessage(MSG_PAGE_OK, SkinPullParser.getInstance().getSkinInfos(xml));
                }
                catch (Exception e)
                {
                    MojiLog.e(TAG, "loadPage", e);
                    // Any failure, whether network or parsing, becomes MSG_PAGE_FAIL carrying no
                    // data.
                    msg = mHandler.obtainMessage(MSG_PAGE_FAIL);
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    private void showEmptyText(int textId)
    {
        // Hides the progress bar and shows the message in its place.
        findViewById(R.id.emptyProgressBar).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.emptyTextView)).setText(textId);
    }

    /** The picture in the file; null when it can't be read. */
    static Bitmap decode(String path)
    {
        // The stream is closed by try-with-resources. BitmapFactory.decodeStream returns null for
        // data it cannot decode, so null also covers a file that is not a picture.
        try (InputStream in = new FileInputStream(path))
        {
            return BitmapFactory.decodeStream(in);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /** Where SkinDetailActivity finds the preview too. */
    private static String previewPath(SkinSDInfo skin)
    {
        // The skin id followed by "preview.jpg" in the image cache folder; the background download
        // writes to this same path.
        return SkinUtil.getImgCacheDir() + skin.getId() + "preview.jpg";
    }

    /** The skin's preview: cached, read from the SD card, or fetched (null until it arrives). */
    private Bitmap preview(int position, final SkinSDInfo skin)
    {
        // A cached bitmap that has since been recycled is treated as missing and read again.
        Bitmap bitmap = mBitmapCache.FindItemBitmap(position);
        if (bitmap != null && !bitmap.isRecycled())
        {
            return bitmap;
        }
        final String path = previewPath(skin);
        // A file that exists but does not decode returns null and does not start a new download.
        if (new File(path).isFile())
        {
            bitmap = decode(path);
            if (bitmap != null)
            {
                mBitmapCache.FillOneBitmapInfo(position, bitmap);
            }
            return bitmap;
        }
        // Skins without an icon address never download. The download starts only when
        // mPreviewStatus.AddItem accepts the skin's id with the loading state.
        if (skin.getSkinIconAddress() != null && mPreviewStatus.AddItem(skin.getId(), PREVIEW_LOADING))
        {
            new Thread("SkinPreviewThread")
            {
                public void run()
                {
                    boolean ok = SkinUtil.download(SkinListBaseActivity.this, SKIN_HOST,
                            "/download/skin" + skin.getSkinIconAddress(), path);
                    // Reports the outcome with the skin id rather than the position, since the
                    // rows may have moved by the time the download ends.
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_PREVIEW_DONE, ok ? PREVIEW_OK : PREVIEW_FAIL, 0,
                            skin.getId()));
                }
            }.start();
        }
        // Null makes getView show the default picture until the download's redraw.
        return null;
    }

    private class SkinListAdapter extends BaseAdapter
    {
        public int getCount()
        {
            return mSkins.size();
        }

        public Object getItem(int position)
        {
            return mSkins.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = convertView != null ? convertView
                    : ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.skin, null);
            SkinSDInfo skin = mSkins.get(position);
            ((TextView) row.findViewById(R.id.TextViewSkinName)).setText(skin.getName());
            ((TextView) row.findViewById(R.id.TextViewSkinAuthor)).setText(getString(R.string.skin_author) + skin.getAuthor());
            ((TextView) row.findViewById(R.id.TextViewSkinDownloadNum))
                    .setText(getString(R.string.skin_download_num) + skin.getDownNumber());
            // Stays 0 when the rating text is not a number, so the bar shows empty instead of
            // failing the row.
            float rating = 0;
            try
            {
                rating = Float.parseFloat(skin.getRating());
            }
            catch (NumberFormatException e)
            {
                MojiLog.e(TAG, "rating " + skin.getRating(), e);
            }
            ((RatingBar) row.findViewById(R.id.skinRating)).setRating(rating);
            // May start a background download; the row first shows the default picture and is
            // redrawn when the download ends.
            Bitmap bitmap = preview(position, skin);
            ImageView image = (ImageView) row.findViewById(R.id.ImageViewSkinImage);
            if (bitmap != null)
            {
                image.setImageBitmap(bitmap);
            }
            else
            {
                // Also replaces the preview of the skin a reused row showed before.
                image.setImageResource(R.drawable.default_preview);
            }
            return row;
        }
    }
}
