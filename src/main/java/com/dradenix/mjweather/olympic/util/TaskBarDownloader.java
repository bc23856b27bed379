/*
 * Downloads an APK from a URL into the shared download directory while showing an ongoing
 * notification, then opens the package installer when it succeeds. download runs its checks,
 * records the file name in downloadingList and starts a DownAsyncTask. The task writes to a
 * temporary ".xxx" file on a worker thread and stores each percent in an atomic counter. A
 * separate UpdateThread copies that counter into the notification every half second until
 * onPostExecute interrupts it. onPostExecute then shows the final state, renames the file,
 * launches the installer and frees the name for later requests.
 */
package com.dradenix.mjweather.olympic.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.data.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Class task bar downloading tool
 */
public class TaskBarDownloader {
    /**
     * Names of APKs with a live task; download adds a name before starting the task and
     * onPostExecute removes it, so a second request for the same name only gets a toast.
     */
    public static ArrayList<String> downloadingList = new ArrayList<String>();

    static final class DownAsyncTask extends AsyncTask<String, Integer, Boolean> {
        private static final int DOWNLOAD_BUFFER_SIZE = 4096;
        private static final int MAX_PROGRESS = 100;
        private static final int CONNECTTIMEOUT = 30000;
        private static final int READTIMEOUT = 30000;
        private Context mContext;
        private String mFileName;
        private NotificationManager notificationManager;
        private UpdateThread mUpdateThread;
        private Notification mNotification;
        private int mNotifyId;
        /**
         * Latest percent from onProgressUpdate; atomic because UpdateThread reads it from its own
         * thread.
         */
        private AtomicInteger ratio = new AtomicInteger(0);
        private static Object sNotifyIdLock = new Object();
        private static int sNotifyId = 1000;
        private static int sNotifyCount = 0;

        DownAsyncTask(Context context, String filename) {
            mContext = context;
            mFileName = filename;
            // Ids are handed out under a shared lock and restart at 0 whenever no task is live:
            // three overlapping tasks get 0, 1 and 2, and once all have finished the next one gets
            // 0 again, so live tasks never share a notification or PendingIntent request code.
            synchronized(sNotifyIdLock) {
                if (sNotifyCount == 0) {
                    sNotifyId = 0;
                }
                mNotifyId = sNotifyId++;
                sNotifyCount++;
            }
            // Created here but started only in doInBackground, once both streams are open.
            mUpdateThread = new UpdateThread();
        }

        @Override
        protected void onPreExecute() {
            notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotification = new Notification(
                    android.R.drawable.stat_sys_download,
                    mContext.getString(R.string.rc_downloading), System.currentTimeMillis());
            mNotification.icon = android.R.drawable.stat_sys_download;
            // The ongoing flag stops the user dismissing the notification mid-download;
            // onPostExecute replaces the flags when the task ends.
            mNotification.flags = mNotification.flags | Notification.FLAG_ONGOING_EVENT;

            mNotification.contentView = new RemoteViews(
                    mContext.getPackageName(), R.layout.recommend_notification);
            mNotification.contentView.setTextViewText(R.id.rc_title, mFileName);

            Intent intent = new Intent();
            intent.setComponent(null);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            // mNotifyId doubles as the request code, so each live task keeps its own PendingIntent
            // instead of overwriting another task's under FLAG_UPDATE_CURRENT.
            mNotification.contentIntent = PendingIntent.getActivity(mContext,
                    mNotifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationManager.notify(mNotifyId, mNotification);
        }

        @Override
        protected Boolean doInBackground(String... arg) {
            HttpURLConnection conn = null;
            try {
                // arg[0] is the URL passed to execute by download.
                URL url = new URL(arg[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(CONNECTTIMEOUT);
                conn.setReadTimeout(READTIMEOUT);

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Is -1 when the server sends no length, which the progress and success checks
                    // below handle.
                    int totalSize = conn.getContentLength();
                    File file = new File(Constants.PATH_SD_DOWNLOAD_FILE
                            + mFileName + ".xxx");
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    int downloadedSize = 0;
                    byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
                    int bufferLength = 0; // get downloaded size for each time

                    // read from network
                    try (FileOutputStream fileOut = new FileOutputStream(file);
                            InputStream in = conn.getInputStream()) {

                        // If the connection or file setup throws before this point, the thread is
                        // never started and onPostExecute skips the interrupt.
                        mUpdateThread.start();

                        while ((bufferLength = in.read(buffer)) > 0) {
                            fileOut.write(buffer, 0, bufferLength);
                            // The product is taken in long so byte counts above about 21 million
                            // do not overflow when multiplied by 100; for example 2048 of 8192
                            // bytes gives 2048 * 100 / 8192 = 25.
                            downloadedSize += bufferLength;
                            // -1: the server sent no length; the bar stays at 0 until the end
                            publishProgress(totalSize > 0 ? (int) ((long) downloadedSize * MAX_PROGRESS
                                    / totalSize) : 0);
                        }
                    }

                    // A known length that was not fully read returns false, so the ".xxx" file
                    // keeps its temporary name and onPostExecute does not rename or install it.
                    if (totalSize < 0 || downloadedSize == totalSize) {
                        publishProgress(MAX_PROGRESS);
                        return true;
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the exception paths, so the connection is always
                // released.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // UpdateThread never leaves its loop by itself because ratio stays at or below 100;
            // interrupting and joining here guarantees it cannot overwrite the final notification
            // built below.
            if(mUpdateThread.isAlive()) {
                mUpdateThread.interrupt();
                try {
                    mUpdateThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mNotification.contentView.setViewVisibility(R.id.rc_progress_bar,View.GONE);
            // Shows the last percent the download reported, 100 on success, in place of the hidden
            // bar.
            mNotification.contentView.setTextViewText(R.id.rc_progress_text,ratio.get() + "%");
            mNotification.contentView.setViewVisibility(R.id.rc_paused_text,View.VISIBLE);
            if (result) {
                mNotification.tickerText = mContext.getString(R.string.rc_download_success);
                mNotification.contentView.setTextViewText(R.id.rc_paused_text,mContext.getString(R.string.rc_download_success));
            } else {
                mNotification.tickerText = mContext.getString(R.string.rc_download_fail);
                mNotification.contentView.setTextViewText(R.id.rc_paused_text,mContext.getString(R.string.rc_download_fail));
            }
            // Replaces the ongoing flag so the finished notification can be swiped away and clears
            // itself when tapped.
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(mNotifyId, mNotification);

            if (result) {
                // Same path doInBackground wrote to.
                File f = new File(Constants.PATH_SD_DOWNLOAD_FILE + mFileName + ".xxx");
                if (f != null && mFileName != null) {
                    // Moves the temporary file to the plain APK name, which the installer intent
                    // below and later judgeFileExist checks look for.
                    f.renameTo(new File(Constants.PATH_SD_DOWNLOAD_FILE, mFileName));
                    f.delete();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setDataAndType(Uri.parse("file://" + Constants.PATH_SD_DOWNLOAD_FILE + mFileName),
                            "application/vnd.android.package-archive");
                    mContext.startActivity(intent);
                }
            }
            downloadingList.remove(mFileName);
            // Dropping the live count lets the id counter restart at 0 once the last task has
            // finished.
            synchronized(sNotifyIdLock) {
                sNotifyCount--;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread with the value from publishProgress; UpdateThread picks it
            // up on its next pass.
            ratio.set(values[0]);
        }

        final class UpdateThread extends Thread {

            @Override
            public void run() {
                int progress = ratio.get();
                // Always true because ratio never exceeds 100, so the loop ends only when the
                // sleep is interrupted.
                while (progress <= MAX_PROGRESS) {
                    // The same notification object is re-posted with mNotifyId, so the existing
                    // entry updates in place rather than adding a new one.
                    mNotification.contentView.setProgressBar(R.id.rc_progress_bar,MAX_PROGRESS,progress,false);
                    mNotification.contentView.setTextViewText(R.id.rc_progress_text,progress + "%");
                    notificationManager.notify(mNotifyId, mNotification);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    progress = ratio.get();
                }
            }
        }
    }

    public static void download(Context context, String url) {
        // Passes an empty package name, which checkHasInstalled receives.
        download(context,url,"");
    }
    
    /**
     * @param context application environment
     * @param url app download url, it is a .apk url and format is: http://host:port/xxx/yyy/zzz.apk
     * @param pkg app's package name
     **/
    public static void download(Context context, String url, String pkg) {
        // check the app is already installed.
        if(true == checkHasInstalled(pkg)) {
            return;
        }
        
        // check the sdcard is OK(has permisson)
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context,R.string.rc_nosdcardOrProtocted, Toast.LENGTH_LONG).show();
            return;
        }
        
        String fileName = url.substring(url.lastIndexOf("/")+1);
        // if is not a apk format
        if(null==fileName || fileName.equals("") || !fileName.endsWith(".apk")) {
            // URLs that do not end in ".apk" are handed to whatever app views them rather than
            // downloaded.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
            return;
        }

        String apkName = url.substring(url.lastIndexOf("/")+1);
        // check the file is exist in the list.
        if (null != apkName && judgeFileExist(context, apkName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://"+Constants.PATH_SD_DOWNLOAD_FILE+apkName),"application/vnd.android.package-archive");
            context.startActivity(intent);
            return;
        }

        if (downloadingList.contains(apkName)) {
            Toast.makeText(context, R.string.rc_downloading,Toast.LENGTH_SHORT).show();
            return;
        }

        // check the network
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; other network states are not checked.
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (null == info) {
            Toast.makeText(context, R.string.rc_no_network,Toast.LENGTH_SHORT).show();
            return;
        }

        // Recorded before execute so a repeated tap during the download is caught by the check
        // above.
        downloadingList.add(apkName);
        DownAsyncTask downloadTask = new DownAsyncTask(
                context.getApplicationContext(), apkName);
        downloadTask.execute(url);
    }

    // TODO check the application is installed or not
    private static boolean checkHasInstalled(String pkg) {
        return false;
    }

    /**
     * Creates the download directory if it is missing, then scans its entries, skipping
     * subdirectories and comparing names ignoring case; any exception while listing is printed and
     * the method reports false.
     */
    public static boolean judgeFileExist(Context context, String filename) {
        boolean ret = false;
        File file = null;
        File[] files = null;

        try {
            file = new File(Constants.PATH_SD_DOWNLOAD_FILE);
            if (false == file.exists()) {
                file.mkdir();
            }
            files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    continue;
                }
                if (files[i].getName().equalsIgnoreCase(filename)) {
                    ret = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

}
