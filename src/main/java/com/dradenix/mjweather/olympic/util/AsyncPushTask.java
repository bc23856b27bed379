/*
 * Asks the server in the background for a new version and/or an advert, then acts on the parsed
 * PushInfo status on the UI thread. Status 0 only records today as checked; 1 shows a version
 * prompt; 2 shows an advert; 3 picks one of the two depending on whether the update is optional.
 * When run from a service each result becomes a status-bar notification, otherwise a dialog.
 * startOnceADay skips the whole check when today's date is already recorded.
 */
package com.dradenix.mjweather.olympic.util;

import android.content.Context;
import android.os.AsyncTask;

import com.dradenix.mjweather.olympic.CDialogManager;
import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.data.PushInfo;
import com.dradenix.mjweather.olympic.parser.XmlParser;
import com.dradenix.mjweather.olympic.util.stats.StatsUtil;
import com.dradenix.server.api.MjServerApiImpl;

public class AsyncPushTask extends AsyncTask<Object, Object, PushInfo> {
    private static final String TAG = "AsyncPushTask";
    private boolean mIsRunInService;
    private Context mContext;
    private CDialogManager mDialogManager;

    public AsyncPushTask(Context context, boolean inService) {
        mContext = context;
        mIsRunInService = inService;
        mDialogManager = new CDialogManager(mContext);
    }

    @Override
    protected void onPostExecute(PushInfo result) {
        super.onPostExecute(result);

        // A failed request or parse gives null and nothing happens; codes outside 0 to 3 are
        // ignored and leave the date unsaved, so the check repeats.
        if (result != null) {
            if (result.mStatusCode == 0) {
                // 保存日期
                Gl.saveLastCheckPushDate(Util.getCurrentDate());
            } else if (result.mStatusCode == 1) {
                // 推送新版本通知
                doNewVersionResult(result);
            } else if (result.mStatusCode == 2) {
                // 弹出广告
                doAdPushedResult(result);
            } else if (result.mStatusCode == 3) {
                // 新版本和广告
                doNewVerAndAdResult(result);
            }
        }

    }

    @Override
    protected PushInfo doInBackground(Object... params) {
        PushInfo pushinfo = null;
        try {
            // 获取新版本信息
            String httpResult = null;
            String url = UrlUtil.getCheckPushUrl();

            httpResult = MjServerApiImpl.getInstance().checkVerAd(url);

            if (httpResult != null && httpResult.length() != 0) {
                pushinfo = XmlParser.getInstance().parserPushInfo(httpResult);

                // Only service runs keep the raw reply, and only when it carries something to
                // show.
                if (mIsRunInService) {
                    // 在服务中运行时，有广告或新版本则保存起来
                    if ((pushinfo != null)
                            && (pushinfo.mStatusCode != 0)) {
                        FileUtil.savePrivateFile("pushinfo.xml", httpResult);
                    }
                }

                // The mSample flag from the reply triggers sending the stats file.
                if (pushinfo.mSample) {
                    StatsUtil.getInstance().sendFile();
                }
            }
        } catch (Exception e) {
            MojiLog.e(TAG, "doInBackground error", e);
            pushinfo = null;
        }

        return pushinfo;
    }

    private void doAdPushedResult(PushInfo info) {
        // 保存日期
        Gl.saveLastCheckPushDate(Util.getCurrentDate());

        if (mIsRunInService) {
            // 通知栏发
            Util.sendPushNotification(info.mAdDesc);
        } else {
            // 弹出框显示
            mDialogManager.showPushDialog(mContext, info.mAdTitle,
                    info.mAdDesc, info.mAdUrl, true);
        }
    }

    private void doNewVersionResult(PushInfo info) {
        // 保存日期
        if (info.mUpdateOptional) {
            // A forced update leaves the date unsaved, so startOnceADay runs the check again on
            // its next call the same day.
            Gl.saveLastCheckPushDate(Util.getCurrentDate());
        }

        if (mIsRunInService) {
            // 通知栏发
            Util.sendPushNotification(info.mVersionInfo);
        } else {
            // 弹框提示新版本
            String title = mContext.getResources().getString(
                    R.string.first_run_dlg_title);
            mDialogManager.showPushDialog(mContext, title, info.mVersionInfo,
                    info.mVersionMojiUrl, info.mUpdateOptional);
        }
    }

    private void doNewVerAndAdResult(PushInfo info) {
        // With an optional update only the advert is shown and the date is saved; a forced update
        // shows only the version prompt.
        if (info.mUpdateOptional) {
            // 可选择的升级
            // 先显示广告
            doAdPushedResult(info);
        } else {
            // 强制升级
            doNewVersionResult(info);
        }
    }

    /** Runs the check unless it already ran today with nothing left to show. */
    public static void startOnceADay(Context context, boolean inService) {
        // Compares today's date with the last saved check date; a match means nothing is started.
        if (!Util.getCurrentDate().equals(Gl.getLastCheckPushDate())) {
            new AsyncPushTask(context, inService).execute();
        }
    }
}
