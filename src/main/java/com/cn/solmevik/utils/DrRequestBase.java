/*
 * Shows one reusable ProgressDialog: the first show creates it as not cancellable, later calls
 * only change its message, and closeDialog dismisses it only while it is showing, so extra closes
 * do nothing.
 */
package com.cn.solmevik.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求时的等待对话框
 */
public class DrRequestBase {
    private Context context;
    private ProgressDialog dialog;

    public DrRequestBase(Context context) {
        this.context = context;
    }

    public void showWaitDialog() {
        showWaitDialog("请稍候...");
    }

    public void showWaitDialog(String msg) {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
        }
        dialog.setMessage(msg);
        dialog.show();
    }

    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
