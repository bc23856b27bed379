/*
 * Deletes folder trees or their contents, copies single files and writes text to the app's private
 * storage. delete is the shared recursive step: it removes children before their folder, since a
 * folder that still holds files can't be deleted. copyFile logs its failures; otherwise failures
 * show only through boolean results or, for savePrivateFile, an exception.
 */
package com.dradenix.mjweather.olympic.util;

import android.content.Context;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.common.MojiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the skin folders and caches.
 */
public class FileUtil
{
    private static final String TAG = "FileUtil";

    /** Deletes the folder and everything in it; a missing folder is left alone. */
    public static void delFolder(String folderPath)
    {
        delete(new File(folderPath));
    }

    private static void delete(File file)
    {
        // listFiles is null for a plain file or a missing path, so those go straight to the delete
        // call, which returns false when nothing is there.
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                delete(child);
            }
        }
        file.delete();
    }

    /** Copies one file; false when it can't be read or written. */
    public static boolean copyFile(String oldPath, String newPath)
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new FileInputStream(oldPath);
            // An existing file at newPath is truncated and overwritten.
            out = new FileOutputStream(newPath);
            byte[] buffer = new byte[8192];
            int len;
            // read gives -1 at end of file, which ends the loop.
            while ((len = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, len);
            }
            return true;
        }
        catch (Exception e)
        {
            MojiLog.e(TAG, "copyFile " + oldPath, e);
            return false;
        }
        finally
        {
            // Both streams are closed here whichever step failed; an error while closing is
            // ignored and does not change the result.
            try
            {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /** Deletes one file; false when it was not there or could not be deleted. */
    public static boolean delFile(String filePath)
    {
        return new File(filePath).delete();
    }

    // ---- push check and life image cache ----

    /** Deletes everything in the folder and keeps the folder. */
    public static void delAllFile(String folderPath)
    {
        File[] children = new File(folderPath).listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                delete(child);
            }
        }
    }

    /** Writes text (UTF-8) to the app's private file name. */
    public static void savePrivateFile(String name, String text) throws Exception
    {
        // MODE_PRIVATE replaces any earlier content of that file.
        OutputStream out = Gl.Ct().openFileOutput(name, Context.MODE_PRIVATE);
        try
        {
            out.write(text.getBytes("UTF-8"));
        }
        finally
        {
            out.close();
        }
    }
}
