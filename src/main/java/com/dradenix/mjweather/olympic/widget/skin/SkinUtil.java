/*
 * Handles the file side of skins: folder paths on the SD card and in private files, the draw
 * buffer size, loading the current skin for all three widget sizes, and listing installed skins.
 * reloadSkin is the widgets' entry point. It can copy an SD-card skin into private files, then has
 * SkinLoader parse it, stores the 4x2, 5x1 and 5x2 skins through Gl setters and returns a RELOAD_
 * code. The two download helpers fetch the whole body through MjServerApiImpl before writing; one
 * writes in place with progress, the other writes to a temporary folder and renames.
 */
package com.dradenix.mjweather.olympic.widget.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.FileUtil;
import com.dradenix.mjweather.olympic.util.Util;
import com.dradenix.mjweather.olympic.util.http.HttpUtil;
import com.dradenix.server.api.MjServerApiImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Where skins live and how the current one is loaded for the widgets.
 */
public class SkinUtil
{
    private static final String TAG = "SkinUtil";

    /**
     * Codes returned by reloadSkin and logged by WidgetService.
     */
    public static final int RELOAD_OK = 900;
    public static final int RELOAD_FAIL = 901;
    public static final int RELOAD_LOW_MEMORY = 902;

    /**
     * A transparent buffer the size of the widget on this screen type: the screen's width, a
     * fifth of its height per widget row.
     */
    public static Bitmap createDrawBuffer(int screenType, SkinInfo.SkinType skinType, float skinEnginVer)
    {
        // screenType must be a valid index in ScreenResolution order, or values()[...] throws.
        SkinInfo.ScreenResolution res = SkinInfo.ScreenResolution.values()[screenType];
        int rows = (skinType == SkinInfo.SkinType.ST_4x1 || skinType == SkinInfo.SkinType.ST_5x1) ? 1 : 2;
        // For SR_480_800, 4x2 gives 480 by 800*2/5 = 320 and 5x1 gives 480 by 160; integer
        // division truncates.
        return Bitmap.createBitmap(res.getWidth(), res.getHeight() * rows / 5, Bitmap.Config.ARGB_8888);
    }

    public static String getSdCardDir()
    {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** The folder on the SD card holding the installed skins ("skin" + id), with a final '/'. */
    public static String getMojiDir()
    {
        return getSdCardDir() + "/moji/";
    }

    /** The folder in the app's private files holding the built-in test skins ("ORGF" + n). */
    public static String getInternalSkinDir(Context context)
    {
        return context.getFilesDir() + "/skin/";
    }

    /** Whether the current skin is one of the built-in test skins in the private files. */
    public static boolean existsInternalSkin(Context context)
    {
        // True only when a private skin folder exists under the name Gl.getCurrentSkinDir() gives.
        return new File(getInternalSkinDir(context) + Gl.getCurrentSkinDir()).isDirectory();
    }

    /**
     * Deletes the copy of the skin that "load skin into memory" put in the private files, from
     * which the widgets read the clock digits each minute.
     */
    public static void deleteFastSkinNumberFiles(Context context, String skinDir)
    {
        // Nothing is deleted for a null or empty name, which would otherwise point at the whole
        // private files folder.
        if (skinDir != null && skinDir.length() > 0)
        {
            FileUtil.delFolder(context.getFilesDir() + "/" + skinDir);
        }
    }

    /**
     * Loads the skin in skinDir for the widgets of this screen. With "load skin into memory" on,
     * an installed skin is first copied into the private files; with it off, that copy is removed.
     * 
     * @return 900 loaded, 901 failed, 902 not enough room for the copy
     */
    public static int reloadSkin(Context context, String skinDir)
    {
        try
        {
            // Built-in names ("ORG", "ORGF…") skip copying. A null skinDir throws here and ends as
            // RELOAD_FAIL through the catch.
            if (!"ORG".equals(skinDir) && !skinDir.startsWith("ORGF"))
            {
                // The old private copy is always removed first: with the option off, only this
                // step runs; with it on, a fresh copy replaces it.
                deleteFastSkinNumberFiles(context, skinDir);
                if (Gl.getIsLoadSkinToMemory())
                {
                    // Only the folder's direct entries are listed, and only the files among them
                    // are copied.
                    File[] files = new File(getMojiDir() + skinDir).listFiles();
                    if (files == null)
                    {
                        return RELOAD_FAIL;
                    }
                    long size = 0;
                    for (File f : files)
                    {
                        size += f.length();
                    }
                    // The entries' total length is compared with the private free space; 3 MB
                    // needed with 2 MB free returns 902 before anything is copied.
                    if (context.getFilesDir().getUsableSpace() < size)
                    {
                        return RELOAD_LOW_MEMORY;
                    }
                    File memDir = new File(context.getFilesDir(), skinDir);
                    memDir.mkdirs();
                    for (File f : files)
                    {
                        if (f.isFile() && !FileUtil.copyFile(f.getPath(), memDir + "/" + f.getName()))
                        {
                            // A failed copy removes the partial copy, so getSkinFolder does not
                            // read from an incomplete folder.
                            deleteFastSkinNumberFiles(context, skinDir);
                            return RELOAD_FAIL;
                        }
                    }
                }
            }
            // One parse of skinDir for this screen type serves all three sizes stored below.
            SkinLoader loader = new SkinLoader();
            loader.loadSkinConfiguredFile(context, skinDir, Gl.getScreenTypeString());
            Gl.setCurrentSkin4x2(loader.getCurrentSkin(Gl.getScreenResolution(), SkinInfo.SkinType.ST_4x2));
            Gl.setCurrentSkin5x1(loader.getCurrentSkin(Gl.getScreenResolution(), SkinInfo.SkinType.ST_5x1));
            Gl.setCurrentSkin5x2(loader.getCurrentSkin(Gl.getScreenResolution(), SkinInfo.SkinType.ST_5x2));
            return RELOAD_OK;
        }
        catch (Exception e)
        {
            // Any exception while copying or parsing is logged and ends as RELOAD_FAIL.
            MojiLog.e(TAG, "reloadSkin " + skinDir, e);
            return RELOAD_FAIL;
        }
    }
    // ---- the skin store: caches, installed skins, downloads ----

    /** Told how a download goes: its size in KB first, then the KB saved so far. */
    public interface DownloadProgressListener
    {
        /**
         * Called once, before writing, with the size rounded up to whole KB.
         */
        void onProgressStarted(int downloadSizeKB);

        void onProgressChanged(int progress);
    }

    /** The folder of the store's pictures (list and 4x1/4x2 previews), with a final '/'. */
    public static String getImgCacheDir()
    {
        return getMojiDir() + "cache/";
    }

    /** The installed skins: the folders "skin" + id on the SD card that hold a setting.xml, sorted. */
    public static List<String> getSkinDirList(Context context)
    {
        List<String> dirs = new ArrayList<String>();
        String[] names = new File(getMojiDir()).list();
        if (names != null)
        {
            for (String name : names)
            {
                // A folder needs both the "skin" prefix and a setting.xml file, so cache, img and
                // lifeimg are left out.
                if (name.startsWith("skin") && new File(getMojiDir() + name + "/setting.xml").isFile())
                {
                    dirs.add(name);
                }
            }
        }
        // Sorted as strings, so "skin10" comes before "skin2".
        Collections.sort(dirs);
        return dirs;
    }

    /** Whether the store's skin id is among the installed skins. */
    public static boolean existsSkin(Context context, String id, List<String> installedSkinDirs)
    {
        // Matches by the folder name "skin" + id; a null list counts as not installed.
        return installedSkinDirs != null && installedSkinDirs.contains("skin" + id);
    }

    public static boolean download(Context context, String host, String url, String savePath)
    {
        return download(context, host, url, savePath, null);
    }

    /**
     * Fetches url from host into savePath, telling listener (may be null) the size and the KB
     * saved. False with no network, on an error answer or when the file can't be written; a
     * partly written file is deleted.
     */
    public static boolean download(Context context, String host, String url, String savePath,
            DownloadProgressListener listener)
    {
        // Checked before any file is touched, so with no network savePath stays as it was.
        if (!Util.isConnectInternet(context))
        {
            return false;
        }
        File file = new File(savePath);
        try
        {
            // The whole body arrives in memory first; the progress reports follow only the writing
            // of the file.
            HttpUtil.RequestResult result = MjServerApiImpl.getInstance().download(host, url, 0L);
            // Any status but 200 returns false without creating the file.
            if (result.respCode != 200)
            {
                return false;
            }
            // The body is turned into bytes with ISO-8859-1 before writing.
            byte[] data = result.mEntity.getBytes("ISO-8859-1");
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try
            {
                if (listener != null)
                {
                    // Example: 20000 bytes is reported as (20000+1023)/1024 = 20 KB.
                    listener.onProgressStarted((data.length + 1023) / 1024);
                }
                // Written in 8192-byte pieces; for 20000 bytes the progress goes 8, 16, 20 KB.
                for (int off = 0; off < data.length; off += 8192)
                {
                    int n = Math.min(8192, data.length - off);
                    out.write(data, off, n);
                    if (listener != null)
                    {
                        listener.onProgressChanged((off + n + 1023) / 1024);
                    }
                }
            }
            finally
            {
                out.close();
            }
            return true;
        }
        catch (Exception e)
        {
            MojiLog.e(TAG, "download " + url, e);
            // Any failure, a write error included, deletes savePath, so no partial file remains.
            file.delete();
            return false;
        }
    }

    // ---- downloads and the picture caches ----

    /** The life pictures' cache on the SD card, cleared every few days; ends with '/'. */
    public static String getLifeImgCacheDir()
    {
        return getMojiDir() + "lifeimg/";
    }

    /** Kept on the SD card, never cleared; downloads are written here first. Ends with '/'. */
    public static String getImgNotDeleteCacheDir()
    {
        return getMojiDir() + "img/";
    }

    /**
     * Downloads host + path into destPath + fileName: written in tempPath first and moved into
     * destPath when complete, so no broken file is left in destPath.
     * 
     * @return whether the file is there
     */
    public static boolean download(Context context, String host, String path, String destPath, String tempPath, String fileName)
    {
        try
        {
            // Unlike the other download, this one does not check the network first; a failed
            // request shows up as an exception or a code other than 200.
            HttpUtil.RequestResult result = MjServerApiImpl.getInstance().download(host, path, 0L);
            if (result.respCode != 200)
            {
                MojiLog.e(TAG, "download " + path + ": " + result.respCode);
                return false;
            }
            // Both folders are created, so the temporary file can be written and the rename has a
            // target.
            new File(tempPath).mkdirs();
            new File(destPath).mkdirs();
            File temp = new File(tempPath, fileName);
            FileOutputStream out = new FileOutputStream(temp);
            try
            {
                out.write(result.mEntity.getBytes("ISO-8859-1"));
            }
            finally
            {
                out.close();
            }
            File dest = new File(destPath, fileName);
            // The old destination file is removed first; if the rename then fails, false is
            // returned, destPath no longer holds the file, and the new one stays in tempPath.
            dest.delete();
            return temp.renameTo(dest);
        }
        catch (Exception e)
        {
            MojiLog.e(TAG, "download " + path, e);
            return false;
        }
    }
}
