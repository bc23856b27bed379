/*
 * Lists the built-in skin followed by every skin folder that SkinUtil reports, and switches the
 * app to the one the user taps. onResume rebuilds mDirs, the only data behind InstalledAdapter, so
 * the rows line up with its indexes. Each row reads its name, logo and store details from the skin
 * folder whenever it is drawn. A tap reloads the skin through SkinUtil and saves the choice in Gl
 * only when the reload succeeds; otherwise it reloads the previous skin. Either way the list is
 * redrawn so the "in use" mark follows Gl.getCurrentSkinDir().
 */
package com.dradenix.mjweather.olympic.widget.skinshop;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.widget.WidgetManager;
import com.dradenix.mjweather.olympic.widget.skin.SkinInfo;
import com.dradenix.mjweather.olympic.widget.skin.SkinLoader;
import com.dradenix.mjweather.olympic.widget.skin.SkinUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed skins: the default one, then each skin folder on the SD card with its name, the
 * store's details (skininfo.txt) and logo (logo.jpg); the one in use is marked. Choosing one loads
 * it and has the widgets redraw with it.
 */
public class SkinDownloadListActivity extends ListActivity
{
    private static final String TAG = "SkinDownloadListActivity";

    /**
     * Folder names in row order; index 0 is always the "ORG" entry for the built-in skin. It stays
     * empty until the first onResume, so the adapter shows no rows before then.
     */
    private final List<String> mDirs = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setListAdapter(new InstalledAdapter());
    }

    /** Skins may have been installed or removed meanwhile. */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Cleared first so that each resume does not append the folders a second time.
        mDirs.clear();
        mDirs.add("ORG");
        mDirs.addAll(SkinUtil.getSkinDirList(this));
        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        String dir = mDirs.get(position);
        // Read before the reload so it can be put back if the new skin fails, or have its files
        // removed once the switch succeeds.
        String old = Gl.getCurrentSkinDir();
        int result = SkinUtil.reloadSkin(this, dir);
        if (result == SkinUtil.RELOAD_OK)
        {
            Gl.saveCurrentSkinDir(dir);
            // Tapping the skin already in use keeps its files; they are deleted only when a
            // different skin replaced it.
            if (!old.equals(dir))
            {
                SkinUtil.deleteFastSkinNumberFiles(this, old);
            }
            // Asks the widget service to redraw every widget with the skin that was just loaded.
            WidgetManager.startWidgetService(this, null, WidgetManager.WidgetServiceType.RELOAD_SKIN);
            Toast.makeText(this, R.string.skin_switch, Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Loads the previous skin again so the loaded skin matches the saved choice; the
            // result of this second reload is not checked.
            SkinUtil.reloadSkin(this, old);
            Toast.makeText(this, result == SkinUtil.RELOAD_LOW_MEMORY ? R.string.load_skin_info_low_memory
                    : R.string.failed_to_load_skin, Toast.LENGTH_LONG).show();
        }
        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
    }

    /** The skin's name from its setting.xml; the folder name when it can't be read. */
    private String skinName(String dir)
    {
        // A new SkinLoader parses the folder's configuration for the current screen type on every
        // call, and getView calls this for each row it draws. Any exception, or an empty result,
        // falls back to the folder name.
        try
        {
            SkinLoader loader = new SkinLoader();
            loader.loadSkinConfiguredFile(this, dir, Gl.getScreenTypeString());
            List<SkinInfo> skins = loader.GetLoadedSkin();
            if (!skins.isEmpty())
            {
                return skins.get(0).m_skinName;
            }
        }
        catch (Exception e)
        {
            MojiLog.e(TAG, "skinName " + dir, e);
        }
        return dir;
    }

    private class InstalledAdapter extends BaseAdapter
    {
        public int getCount()
        {
            return mDirs.size();
        }

        public Object getItem(int position)
        {
            return mDirs.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses the recycled row when there is one, so every field below is always set,
            // including the empty ones.
            View row = convertView != null ? convertView
                    : ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.skindownload, null);
            String dir = mDirs.get(position);
            ImageView logo = (ImageView) row.findViewById(R.id.ImageView01);
            TextView name = (TextView) row.findViewById(R.id.TextView02);
            TextView info = (TextView) row.findViewById(R.id.TextView03);
            // The "ORG" entry has no folder: it shows the app icon and the default name, and
            // blanks the details text left over from a reused row.
            if ("ORG".equals(dir))
            {
                logo.setImageResource(R.drawable.icon);
                name.setText(R.string.skin_default);
                info.setText("");
            }
            else
            {
                String folder = SkinUtil.getMojiDir() + dir;
                // decode returns null when logo.jpg is missing or unreadable, which leaves the
                // ImageView empty.
                logo.setImageBitmap(SkinListBaseActivity.decode(folder + "/logo.jpg"));
                name.setText(skinName(dir));
                SkinSDInfo details = new SkinSDInfo();
                // The details line appears only when skininfo.txt parses; otherwise it is set to
                // "" so a reused row loses its old text.
                info.setText(SkinPullParser.getInstance().parseSkinInfo(details, folder, "skininfo.txt")
                        ? getString(R.string.skin_release) + details.getPublishTime() + "  " + getString(R.string.skin_size)
                                + details.getSkinSize()
                        : "");
            }
            // The mark shows only on the row whose folder equals Gl.getCurrentSkinDir(), and is
            // hidden on the others because rows are reused.
            row.findViewById(R.id.usingImageView).setVisibility(dir.equals(Gl.getCurrentSkinDir()) ? View.VISIBLE : View.GONE);
            return row;
        }
    }
}
