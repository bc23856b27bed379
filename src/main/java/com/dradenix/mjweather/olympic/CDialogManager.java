/*
 * Builds and shows the app's dialogs through one shared field. Every public method hands its
 * dialog to show, which dismisses the previous one, so each manager has at most one dialog open.
 * The voice data path runs from ShowVoiceDownLoad to downloadVoiceData. That method fetches the
 * zip on a worker thread, unpacks it with unzipVoiceData, and posts back to the main thread to
 * close the wait dialog and show a toast. The skin and close-screen dialogs cast the context to
 * Activity, so those need a manager built on an Activity.
 */
package com.dradenix.mjweather.olympic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Toast;

import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.PlayerUtil;
import com.dradenix.mjweather.olympic.util.UrlUtil;
import com.dradenix.mjweather.olympic.util.http.HttpUtil;
import com.dradenix.mjweather.olympic.widget.WidgetManager;
import com.dradenix.mjweather.olympic.widget.skinshop.SkinDownloadListActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's shared dialogs. One dialog shows at a time; a new one replaces the current one.
 */
public class CDialogManager
{
    /**
     * Context for every builder except showPushDialog's; skinUnzipOkDialog and
     * ShowCloseActivityDialog also cast it to Activity.
     */
    private final Context mContext;

    /**
     * The dialog last handed to show, or null once CancelCurrentDialog has run; the worker in
     * downloadVoiceData never touches it directly but posts its close to the main looper.
     */
    private Dialog mCurrentDialog;

    public CDialogManager(Context context)
    {
        mContext = context;
    }

    /** handler: none of these dialogs reports back to one (the screens pass null). */
    public CDialogManager(Context context, Handler handler)
    {
        // The handler is dropped, so both constructors build the same manager.
        this(context);
    }

    public void CancelCurrentDialog()
    {
        // Only a showing dialog is dismissed; the field is cleared in every case, so a second call
        // finds null and does nothing.
        if (mCurrentDialog != null && mCurrentDialog.isShowing())
        {
            mCurrentDialog.dismiss();
        }
        mCurrentDialog = null;
    }

    /** Shows the dialog as the current one, closing the one before. */
    private Dialog show(Dialog dialog)
    {
        // Closing the old dialog first is what keeps one dialog open at a time.
        CancelCurrentDialog();
        mCurrentDialog = dialog;
        dialog.show();
        return dialog;
    }

    /** The widget background (array_widget_bg); the widgets redraw with the one chosen. */
    public void ShowBackGroundCheck()
    {
        // The checked row is the stored choice, so the list opens on it; a tap both saves and
        // closes, with no OK button.
        show(new AlertDialog.Builder(mContext).setTitle(R.string.dialog_widget_select_bg)
                .setSingleChoiceItems(R.array.array_widget_bg, Gl.getWidgetUseBackground(),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Stored first with commit, which writes before returning, so the
                                // value is already saved when the widget update below starts.
                                Gl.saveWidgetUseBackground(which);
                                WidgetManager.startWidgetService(mContext, null,
                                        WidgetManager.WidgetServiceType.UPDATE_WIDGET);
                                CancelCurrentDialog();
                            }
                        }).create());
    }

    // ---- messages and the voice data download ----

    /** A message with an OK button. */
    public void ShowMsgOKDialog(int msgId)
    {
        show(new AlertDialog.Builder(mContext).setTitle(R.string.first_run_dlg_title).setMessage(msgId)
                .setPositiveButton(R.string.ok_btn, null).create());
    }

    /** Tells that there is no SD card, where the voice data goes. */
    public void sHowSdcardDialog()
    {
        ShowMsgOKDialog(R.string.dialog_widget_nosdcard);
    }

    /**
     * Offers the voice data (message msgId): OK downloads the zip at serverPath and unpacks it into
     * the folder of PlayerUtil's TTS_DATA_* files. withNotRemind adds a "don't remind" box, which
     * sets Gl.getIsNotifyVoiceDataUpdate().
     */
    public void ShowVoiceDownLoad(boolean withNotRemind, int msgId, final String serverPath)
    {
        final CheckBox notRemind = new CheckBox(mContext);
        notRemind.setText(R.string.do_not_show_again);
        // One listener serves both buttons, so the box is honoured on OK and Cancel alike, and
        // only OK starts the download. Closing with Back calls no button listener, so the box is
        // then ignored.
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (notRemind.isChecked())
                {
                    Gl.saveIsNotifyVoiceDataUpdate(true);
                }
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    downloadVoiceData(serverPath);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(R.string.first_run_dlg_title)
                .setMessage(msgId).setPositiveButton(R.string.ok_btn, onClick).setNegativeButton(R.string.cancel_btn, onClick);
        // Without withNotRemind the box is never shown and so never checked, and the setting stays
        // as it is.
        if (withNotRemind)
        {
            builder.setView(notRemind);
        }
        show(builder.create());
    }

    /** Downloads and unpacks the voice data in the background, with a wait dialog; a toast tells the end. */
    private void downloadVoiceData(final String serverPath)
    {
        // Not cancelable, so it stays until the worker posts its result back.
        ProgressDialog wait = new ProgressDialog(mContext);
        wait.setMessage(mContext.getString(R.string.dialog_waitting));
        wait.setCancelable(false);
        show(wait);
        // Bound to the main looper so the worker thread can hand the dismiss and the toast back to
        // the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable()
        {
            public void run()
            {
                // Starts as the success text; each failure below replaces it with its own message.
                int message = R.string.voice_data_newest;
                try
                {
                    HttpUtil.RequestResult result = HttpUtil.doGet(UrlUtil.DOWNLOAD_HOST, serverPath, 0L, true, true);
                    // Any status other than 200 counts as a network error.
                    if (result.respCode != 200)
                    {
                        message = R.string.download_network_error;
                    }
                    else if (!unzipVoiceData(result.mEntity.getBytes("ISO-8859-1")))
                    {
                        // The body string is turned back into bytes with ISO-8859-1, which maps
                        // each char from 0 to 255 to one byte of the same value. A zip with no
                        // entries, or one that cannot be read, gives the unzip error.
                        message = R.string.download_unzip_error;
                    }
                }
                catch (Exception e)
                {
                    // Any exception here, including one from a missing body, is logged and
                    // reported as a network error.
                    MojiLog.e("CDialogManager", "voice data download", e);
                    message = R.string.download_network_error;
                }
                // message is reassigned above, so the anonymous Runnable needs this final copy.
                final int text = message;
                main.post(new Runnable()
                {
                    public void run()
                    {
                        // Closes whatever dialog is current at this moment, which is the wait
                        // dialog unless another was shown meanwhile.
                        CancelCurrentDialog();
                        Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    /** Unpacks the zip's files into the voice data folder; false when it holds none or can't be read. */
    private static boolean unzipVoiceData(byte[] zip)
    {
        // The target folder is the parent of the TTS_DATA_FRD_PATH file, so the unpacked files sit
        // beside that path.
        File dir = new File(PlayerUtil.TTS_DATA_FRD_PATH).getParentFile();
        dir.mkdirs();
        int files = 0;
        try
        {
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry())
            {
                // Only the entry's last name part is kept, so "voice/a.dat" is written as a.dat
                // directly in dir, replacing any file of that name.
                FileOutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()));
                // read returns -1 at the end of the entry, which ends the loop; getNextEntry then
                // moves to the next entry.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer))
                {
                    out.write(buffer, 0, n);
                }
                out.close();
                files++;
            }
            in.close();
        }
        catch (IOException e)
        {
            MojiLog.e("CDialogManager", "voice data unzip", e);
            return false;
        }
        // files counts the entries written, so an empty zip returns false just like a failed one.
        return files > 0;
    }

    // ---- push: a newer version or an ad ----

    /**
     * The server's news: "确定" opens url; an optional one can also be put off ("以后再说") or
     * cancelled, a forced update can't be skipped.
     */
    public Dialog showPushDialog(final Context context, String title, String message, final String url, boolean optional)
    {
        // Built on the context passed in rather than mContext. setCancelable(optional) keeps Back
        // and outside taps from closing a forced one.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(optional)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // A null or empty url only closes the dialog.
                        if (url != null && url.length() > 0)
                        {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                });
        if (optional)
        {
            // A null listener means this button only closes the dialog.
            builder.setNegativeButton(R.string.laterdo_btn, null);
        }
        // Returned so the caller can keep or dismiss it.
        return show(builder.create());
    }

    // ---- skins ----

    /** The skin is installed: OK opens the installed skins to choose it; either button closes this screen. */
    public void skinUnzipOkDialog(int msgId)
    {
        // Throws ClassCastException if the manager was built on a context that is not an Activity.
        final Activity activity = (Activity) mContext;
        show(new AlertDialog.Builder(mContext).setIcon(R.drawable.icon).setTitle(R.string.first_run_dlg_title)
                .setMessage(msgId).setCancelable(false)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The installed list is started before finish, so it opens as this screen
                        // closes.
                        activity.startActivity(new Intent(activity, SkinDownloadListActivity.class));
                        activity.finish();
                    }
                }).setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        activity.finish();
                    }
                }).create());
    }

    /** The message with OK, which closes the screen. */
    public void ShowCloseActivityDialog(int msgId)
    {
        // Same Activity cast as skinUnzipOkDialog; not cancelable, so OK is the only way out and
        // it always finishes the screen.
        final Activity activity = (Activity) mContext;
        show(new AlertDialog.Builder(mContext).setIcon(R.drawable.icon).setTitle(R.string.first_run_dlg_title)
                .setMessage(msgId).setCancelable(false)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        activity.finish();
                    }
                }).create());
    }
}
