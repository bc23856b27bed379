package com.dradenix.mjweather.olympic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.dradenix.mjweather.olympic.widget.WidgetManager;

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

    /** The widget background (array_widget_bg); the widgets redraw with the one chosen. */
    public void ShowBackGroundCheck()
    {
        show(new AlertDialog.Builder(mContext).setTitle(R.string.dialog_widget_select_bg)
                .setSingleChoiceItems(R.array.array_widget_bg, Gl.getWidgetUseBackground(),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Gl.saveWidgetUseBackground(which);
                                WidgetManager.startWidgetService(mContext, null,
                                        WidgetManager.WidgetServiceType.UPDATE_WIDGET);
                                CancelCurrentDialog();
                            }
                        }).create());
    }
}
