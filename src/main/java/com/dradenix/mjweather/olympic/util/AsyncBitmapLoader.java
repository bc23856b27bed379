/*
 * Loads images named by URL for ImageViews through three tiers: a map of soft references in
 * memory, then a directory on external storage, then a network download. loadBitmap answers from
 * the first two tiers at once. Otherwise it returns null and starts ImageAsyncTask, which
 * downloads into the directory, decodes the file, stores it in the memory map and passes the
 * result to the caller's ImageCallBack on the UI thread. The constructor empties the disk
 * directory when its saved date is more than IMG_CACHE_DAY days old.
 */
package com.dradenix.mjweather.olympic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.widget.skin.SkinUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 从用户离如果有图片，则到SD卡找，如果SD卡上没找到，先缓存到Java软引用，再下载缓存到SD卡。
 *
 */
public class AsyncBitmapLoader {
    private static final String TAG = "AsyncBitmapLoader";
    /**
     * Age in days after which the disk cache is emptied.
     */
    private static final int IMG_CACHE_DAY = 5;
    
    /**
     * Keyed by full URL; the values are soft references, so the system may reclaim the bitmaps
     * under memory pressure.
     */
    private ConcurrentHashMap<String, SoftReference<Bitmap>> mImageCache;   // 缓存内存
    private File mCacheDir;         // 先从磁盘缓存中获取bitmap
    private String mLifeImgDir;     // 之后从网络中获取bitmap缓存到磁盘缓存
    
    public AsyncBitmapLoader() {
        mImageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
        mLifeImgDir = SkinUtil.getLifeImgCacheDir();
        mCacheDir = new File(mLifeImgDir);
        // A newly made directory starts empty, so the age check runs only on an existing one, and
        // the saved date is reset only after a purge.
        if(!mCacheDir.exists()) {
            mCacheDir.mkdir();
        } else {
            if(isDownloadIMG(IMG_CACHE_DAY)){
                FileUtil.delAllFile(mLifeImgDir);
                //保存日期
                Gl.setLifeImgDate(LifeUtil.getCurrentDate());
            } 
        }
        
        File notDelCacheDir = new File(SkinUtil.getImgNotDeleteCacheDir());
        if(!notDelCacheDir.exists()) {
            notDelCacheDir.mkdir();
        }

    }

    // 更新UI的回调接口
    public interface ImageCallBack {
        /**
         * Called on the UI thread with the downloaded bitmap, which is null when the download or
         * decode failed.
         */
        public void imageLoad(ImageView imageView, Bitmap bitmap);
    }

    /**
     * 1. 根据url从软引用中获取图片，如果这里获取到就直接返回这个Bitmap。
     * 2. 如果不存在(系统回收了)或者不在这个map中，就到SD卡上去找，如果有，直接返回bitmap。
     * 3. 如果SD卡上也没有该资源，就通过url读取网络图片或Uri后得到图片并缓存到SD卡上。
     */
    public Bitmap loadBitmap(ImageView imageView, String imgURL,
            ImageCallBack imageCallBack) {
        Bitmap bitmap = null;
        if (imgURL != null && imgURL.length() > 0) {
            String imgName = imgURL.substring(imgURL.lastIndexOf("/")+1);

            if (mImageCache.containsKey(imgURL)) {
                SoftReference<Bitmap> softReference = mImageCache.get(imgURL);
                bitmap = softReference.get();
                // A cleared soft reference falls through to the disk check.
                if (bitmap != null) {
                    // 从RAM中读取相应的bitmap
                    MojiLog.d(TAG, "++++++++++>from RAM-" + imgName);
                    return bitmap;
                }
            }
            // 软引用中没有则判断SD中
            if (bitmap == null) {
                // Files are matched by name; a match is decoded, remembered in memory under the
                // full URL and returned.
                File[] imgFileList = mCacheDir.listFiles();
                if (imgFileList != null) {
                    for (int i = 0; i < imgFileList.length; i++) {
                        if (imgName.equals(imgFileList[i].getName())) {
                            bitmap = BitmapFactory.decodeFile(mLifeImgDir + imgName);
                            mImageCache.put(imgURL, new SoftReference<Bitmap>(bitmap));
                            MojiLog.d(TAG, "++++++++++>from SD-" + imgName);
                            return bitmap;
                        }
                     }
                }
            }
            
            // On a miss this method returns null, and the bitmap arrives later through
            // imageCallBack.
            ImageAsyncTask imgTask = new ImageAsyncTask(imageCallBack, imageView);
            imgTask.execute(imgURL);
        }
        return bitmap;
    }

    public class ImageAsyncTask extends AsyncTask<String, Object, Bitmap> {
        private ImageCallBack mImageCallBack;
        private ImageView mImageView;

        public ImageAsyncTask(ImageCallBack imageCallBack, ImageView imageView) {
            mImageCallBack = imageCallBack;
            mImageView = imageView;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // 跟新UI
            mImageCallBack.imageLoad(mImageView, result);
            super.onPostExecute(result);
        }

        @Override
        protected Bitmap doInBackground(String... param) {
        		Bitmap bitmap = null;
            // Without usable storage no download is tried and the callback receives null.
            if(!Util.getStorageState()) {
                return null;
            }
            URL imgURL = null;
            String urlString = param[0]; // param[0] init by caller
            // 这里的param仅是一个url即很多个this.doInBackground(param)中的params，而非同一个params
            String imgName = urlString.substring(urlString.lastIndexOf("/")+1);
            try {
                    // A malformed URL leaves imgURL null, which download treats as a failure.
                    imgURL = new URL(urlString);
            } catch (Exception e) {
	            	e.printStackTrace();
	        }
            
            if (download(Gl.Ct(), imgURL, mLifeImgDir, imgName))
            {
                bitmap = BitmapFactory.decodeFile(mLifeImgDir + imgName);
                mImageCache.put(urlString, new SoftReference<Bitmap>(bitmap));
            }
            MojiLog.d(TAG, "++++++++++>from NET-" + imgName);
            return bitmap;
        }
        
        private boolean download(Context context, URL url, String destPath, String fileName) { 
            if (null != url) {
                // Host and path are passed separately to SkinUtil.download, along with both the
                // life-image directory and the not-deleted directory.
                return SkinUtil.download(context, url.getHost(), url.getPath(), destPath, SkinUtil.getImgNotDeleteCacheDir(), fileName);
            }
            return false;
        }
        
    }
    
    /**
     * Returns true only when both dates parse and today is more than the given number of days past
     * the saved date. With 5 days the interval is 432,000,000 ms: a date saved exactly 5 days ago
     * is not yet stale, but one saved 6 days ago is. Any parse error leaves the result false, so
     * nothing is deleted.
     */
    private boolean isDownloadIMG(int downloadIntervalDay){
        boolean bDownload = false;
        long msDown = (long)downloadIntervalDay * (24 * 60 * 60 * 1000);
        try {
             long msCurrentTime = Date.parse(LifeUtil.getCurrentDate());
             long msSaveTime = Date.parse(Gl.getLifeImgDate());
             if(msCurrentTime > (msSaveTime + msDown))
             {
                 bDownload = true;
             }
        } catch (Exception e) {
        }
        return bDownload;
    }
}
