package com.dd369.doying.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner wait dialog with a loading message.
 */
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context) {
        super(context);
        setMessage("加载中...");
        setCanceledOnTouchOutside(false);
    }
}
