package com.dd369.doying.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows a spinning progress dialog with a message and returns it for the caller to dismiss.
 */
public class ShowMsg {

    /** The user cannot close it; the caller dismisses it when the work ends. */
    public static AlertDialog showProgressDialog(Context context, String msg) {
        return show(context, msg, false);
    }

    /** The back key closes it; the caller hears of that through its cancel listener. */
    public static AlertDialog showProgressDialogcanc(Context context, String msg) {
        return show(context, msg, true);
    }

    private static AlertDialog show(Context context, String msg, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
