/*
 * Returns an app icon or banner at once when it is in the memory cache or its saved file, and
 * otherwise fetches it on a new thread. A fetched image is written to fileName, reread as a
 * Drawable and handed to the callback on the main thread, where the cache is also filled.
 */
package com.dradenix.mjweather.olympic.recommend;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.http.HttpUtil;

import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Loads the icons and banners of the recommended apps: from memory, then from the file saved
 * earlier, else from the network on a background thread, saving the file.
 */
public class AsyncImageLoader
{
    private static final String TAG = "AsyncImageLoader";

    /**
     * Keyed by URL and never emptied; writes come from loadDrawable's caller and from the
     * main-thread post.
     */
    private static final HashMap<String, Drawable> sCache = new HashMap<String, Drawable>();

    public interface ImageCallback
    {
        /** On the main thread; imageDrawable is null if the image couldn't be had. */
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    /** The image at once if it is at hand; else null, and callback gets it once fetched. */
    public static Drawable loadDrawable(final String fileName, final String imageUrl, final ImageCallback callback)
    {
        Drawable drawable = sCache.get(imageUrl);
        if (drawable == null)
        {
            // A file found on disk is cached under the URL, so the next call skips the disk.
            drawable = AppUtil.searchDrawable(fileName);
        }
        if (drawable != null)
        {
            sCache.put(imageUrl, drawable);
            return drawable;
        }
        // The main looper makes the callback run on the main thread, whatever thread called
        // loadDrawable.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each miss starts its own thread, even for a URL already being fetched.
        new Thread(new Runnable()
        {
            public void run()
            {
                Drawable loaded = null;
                try
                {
                    HttpUtil.RequestResult result = HttpUtil.doGet(imageUrl, "", 0L, true, true);
                    // Any other status leaves loaded null, so the callback gets null.
                    if (result.respCode == 200)
                    {
                        FileOutputStream out = new FileOutputStream(Gl.Ct().getFileStreamPath(fileName));
                        out.write(result.mEntity.getBytes("ISO-8859-1"));
                        out.close();
                        loaded = AppUtil.searchDrawable(fileName);
                    }
                }
                catch (Exception e)
                {
                    MojiLog.e(TAG, imageUrl + ": " + e);
                }
                final Drawable image = loaded;
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        if (image != null)
                        {
                            sCache.put(imageUrl, image);
                        }
                        callback.imageLoaded(image, imageUrl);
                    }
                });
            }
        }).start();
        return null;
    }
}
