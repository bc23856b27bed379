/*
 * Handles package install, removal and replacement broadcasts. Installing a package whose name
 * contains the skin prefix records that a skin APK exists. Removing the skin package that matches
 * the current skin directory falls back to the built-in "ORG" skin. When this app itself is
 * replaced, a fixed sequence of upgrade steps runs: migrate a test skin, delete the city and older
 * huangli databases, reset the ad switch, reload a non-default skin on a background thread, delete
 * the cached XML files, and clear old per-city data.
 */
package com.dradenix.mjweather.olympic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.FileUtil;
import com.dradenix.mjweather.olympic.widget.WidgetManager;
import com.dradenix.mjweather.olympic.widget.skin.SkinUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PackageReceiver extends BroadcastReceiver {
    /**
     * Holds the running reload thread; the thread clears it when it finishes. It is private and is
     * only ever assigned in this class.
     */
    private static Thread sResetPrivateSkinDirThread = null;

    private static final String TAG = "PackageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (MojiLog.isDevelopMode()) {
            MojiLog.v(TAG, "action = " + action + ", PackageName = " + intent.getDataString());
        }
        // The data string has the form "package:<name>", so only the prefix is stripped. For
        // example, "package:com.mojichina.weather.skin12" gives "com.mojichina.weather.skin12".
        String packageName = intent.getDataString().substring("package:".length());
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            if (packageName.contains("com.mojichina.weather.skin")) {
                Gl.saveSkinApkInstalled(true);
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            if (packageName.contains("com.mojichina.weather.skin")) {
                // The skin id is whatever follows the prefix: "...skin12" gives "12", which is
                // compared with the current directory "skin12". Only removing the skin in use
                // triggers the switch.
                String skinId = packageName.substring("com.mojichina.weather.skin".length());
                String oldSkinDirName = Gl.getCurrentSkinDir();
                if (oldSkinDirName.equals("skin" + skinId)) {
                    switchToDefaultSkin(context, oldSkinDirName);
                }
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // Upgrade steps run only when this app itself is replaced. handleFirstTestInSkin may
            // change the current skin directory before handlePrivateSkinDir reads it.
            if (packageName.equals("com.dradenix.mjweather.olympic")) {
                handleFirstTestInSkin(context);
                handleCityDB(context);
                handleHuangLiDB(context);
                handleAd();
                handlePrivateSkinDir(context);
                handleFlags();
                deleteOldFormatData();
            }
        }
    }

    private void switchToDefaultSkin(Context context, String oldSkinDirName) {
        // The default is saved before the reload is requested, so the widget service reads "ORG"
        // when it redraws. The old skin's cached number files are deleted in between.
        Gl.saveCurrentSkinDir("ORG");
        SkinUtil.deleteFastSkinNumberFiles(context, oldSkinDirName);
        WidgetManager.startWidgetService(context, null,
                WidgetManager.WidgetServiceType.RELOAD_SKIN);
    }

    private void handleHuangLiDB(Context context) {
        // The file is deleted only when the stored version is below 2: version 1 deletes it,
        // version 2 keeps it. Exceptions are ignored, so the later upgrade steps still run.
        if (2 > Gl.getHuangLiDBVersion()) {
            try {
                File file = context.getDatabasePath("huangli.db");
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    private void handleCityDB(Context context) {
        try {
            // Deleted on every replacement of the app, with no version check.
            File file = context.getDatabasePath("mojicity.db");
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    private void handleAd() {
        // The ad switch is reset to its default on each upgrade, replacing any saved value.
        Gl.saveAdON(Gl.getDefaultUmengSwitch());
    }

    private void handleFlags() {
        // Context.deleteFile returns false for a missing file instead of throwing, so a first
        // install passes through here without error.
        Gl.Ct().deleteFile("newversion.xml");
        Gl.Ct().deleteFile("pushinfo.xml");
    }

    private void handlePrivateSkinDir(Context context) {
        sResetPrivateSkinDirThread = new ResetPrivateSkinDirThread(context);
        sResetPrivateSkinDirThread.start();
    }

    private class ResetPrivateSkinDirThread extends Thread {
        private Context mContext = null;

        ResetPrivateSkinDirThread(Context context) {
            mContext = context;
        }

        /**
         * Runs off the broadcast thread. A widget reload is requested only when the current skin
         * is not the default "ORG". The static reference is cleared afterwards.
         */
        public void run() {
            MojiLog.v(TAG, "run");
            if (!Gl.getCurrentSkinDir().equals("ORG")) {
                WidgetManager.startWidgetService(mContext, null,
                        WidgetManager.WidgetServiceType.RELOAD_SKIN);
            }
            sResetPrivateSkinDirThread = null;
            MojiLog.v(TAG, "run return");
        }
    }

    private void handleFirstTestInSkin(Context context) {
        // 覆盖安装后，判断是否是测试期间的皮肤
        if (Gl.getIsFirstTestInSkin()) {
            // 如果是测试皮肤
            String oldSkinDir = Gl.getCurrentSkinDir();
            // The substring check covers every test skin directory that contains "ORGF". The flag
            // is cleared before the copy, so a failed copy is not retried on the next upgrade.
            if (oldSkinDir.contains("ORGF")) {
                Gl.saveIsFirstTestInSkin(false);
                if (SkinUtil.existsInternalSkin(context)) {
                    // 把ROM中的测试皮肤拷贝到SDCard中去
                    // A failed copy keeps the internal skin current and its folder in place.
                    if (!copyInternalSkinToSDCard(oldSkinDir, context)) {
                        return;
                    }
                    Gl.saveCurrentSkinDir("skinORGF");
                    SkinUtil.deleteFastSkinNumberFiles(context, oldSkinDir);
                    WidgetManager.startWidgetService(context, null,
                            WidgetManager.WidgetServiceType.RELOAD_SKIN);

                }
            }
            // 删除ROM中的测试皮肤文件夹
            String internalPath = null;
            // Removes internal folders ORGF0 to ORGF2 whether or not a copy happened (a failed one
            // has returned above).
            for (int i = 0; i < 3; i++) {
                // Builds the paths .../skin/ORGF0, ORGF1 and ORGF2 under the app's files directory
                // and deletes each folder.
                internalPath = context.getFilesDir() + "/skin/ORGF" + i;
                FileUtil.delFolder(internalPath);
            }
        }
    }

    /*
     * 把ROM中的测试皮肤拷贝到SDCard中去
     */
    private boolean copyInternalSkinToSDCard(String skinDir, Context context) {
        // Copies only the regular files directly inside the skin folder; subfolders are skipped.
        // The destination folder is created when it is missing. The copy stops at the first failed
        // file and returns false, leaving the files already copied in place.
        String sOldFile = context.getFilesDir() + "/skin/" + skinDir;
        String sNewFile = SkinUtil.getMojiDir() + "skinORGF";
        File oldFile = new File(sOldFile);
        File[] files = oldFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                File file = files[i];
                File folder = new File(sNewFile + "/");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                if (!copyFile(file, folder, files[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether the whole file was copied. */
    private boolean copyFile(File file, File newFolder, File fileRes) {
        // The streams are declared outside the try so that finally can close whichever ones were
        // opened.
        FileInputStream input = null;
        BufferedInputStream inBuff = null;
        FileOutputStream output = null;
        BufferedOutputStream outBuff = null;
        try {
            // 新建文件输入流并对它进行缓冲
            input = new FileInputStream(file);
            inBuff = new BufferedInputStream(input);
            // 新建文件输出流并对它进行缓冲
            output = new FileOutputStream(newFolder + "/" + fileRes.getName());
            outBuff = new BufferedOutputStream(output);
            // 缓冲数组
            byte[] b = new byte[1024 * 5];
            int len;
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }
            outBuff.flush();
        } catch (Exception e) {
            // Returning from the catch still runs finally first, so the streams are closed on
            // failure too.
            return false;
        } finally {
            // 关闭流，打开失败的流为 null
            try {
                if (inBuff != null) {
                    inBuff.close();
                }
                if (outBuff != null) {
                    outBuff.close();
                }
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {

            }
        }
        return true;
    }
    
    /**
     * 删除老的的格式化数据,之前记录各个城市的数据
     */
    public void deleteOldFormatData(){
        // Delegates entirely to Gl.removeAllOldCityXml.
        Gl.removeAllOldCityXml();
        
    }
}
