package com.dradenix.mjweather.olympic.widget.skin;

import android.content.Context;
import android.os.Environment;

import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.http.HttpUtil;
import com.dradenix.server.api.MjServerApiImpl;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Where skins and downloaded pictures live, and the download of one file.
 */
public class SkinUtil
{
    private static final String TAG = "SkinUtil";

    /** The life pictures' cache on the SD card, cleared every few days; ends with '/'. */
    public static String getLifeImgCacheDir()
    {
        return Environment.getExternalStorageDirectory().getPath() + "/moji/lifeimg/";
    }

    /** Kept on the SD card, never cleared; downloads are written here first. Ends with '/'. */
    public static String getImgNotDeleteCacheDir()
    {
        return Environment.getExternalStorageDirectory().getPath() + "/moji/img/";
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
            HttpUtil.RequestResult result = MjServerApiImpl.getInstance().download(host, path, 0L);
            if (result.respCode != 200)
            {
                MojiLog.e(TAG, "download " + path + ": " + result.respCode);
                return false;
            }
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
