package com.dradenix.mjweather.olympic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

/**
 * The app's shared dialogs. One dialog shows at a time; a new one replaces the current one.
 */
public class CDialogManager
{
    private final Context mContext;

    /** Told of what the user chose in a dialog that reports back; may be null. */
    private final Handler mHandler;

    private Dialog mCurrentDialog;

    public CDialogManager(Context context)
    {
        this(context, null);
    }

    public CDialogManager(Context context, Handler handler)
    {
        mContext = context;
        mHandler = handler;
    }

    public void CancelCurrentDialog()
    {
        if (mCurrentDialog != null && mCurrentDialog.isShowing())
        {
            mCurrentDialog.dismiss();
        }
        mCurrentDialog = null;
    }

    /** Shows the dialog as the current one, closing the one before. */
    private Dialog show(Dialog dialog)
    {
        CancelCurrentDialog();
        mCurrentDialog = dialog;
        dialog.show();
        return dialog;
    }

    // ---- push: a newer version or an ad ----

    /**
     * The server's news: "确定" opens url; an optional one can also be put off ("以后再说") or
     * cancelled, a forced update can't be skipped.
     */
    public Dialog showPushDialog(final Context context, String title, String message, final String url, boolean optional)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(optional)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (url != null && url.length() > 0)
                        {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                });
        if (optional)
        {
            builder.setNegativeButton(R.string.laterdo_btn, null);
        }
        return show(builder.create());
    }
}
