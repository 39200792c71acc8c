/*
 * Wraps one indeterminate ProgressDialog, which is configured once at construction and then shown
 * with a message and closed on demand.
 */
package com.pelrivex.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelrivex.R;

public class ProgressDialogView {
    private  ProgressDialog processDia;

    public ProgressDialogView(Context ctx,boolean cancelable,DialogInterface.OnCancelListener listener) {
        processDia=new ProgressDialog(ctx, R.style.dialog);
        processDia.setCanceledOnTouchOutside(false);// 点击对话框外部不可取消
        processDia.setCancelable(cancelable);
        processDia.setIndeterminate(true);// 设置进度是否显示进度
        if(listener!=null){
            processDia.setOnCancelListener(listener);
        }
    }

    public void showLoadingDialog(String text) {
        processDia.setMessage(text);
        processDia.show();
    }

    /**
     * Closes through cancel, so the listener given to the constructor runs on a programmatic close
     * as well as a user cancel; nothing happens when the dialog is not showing.
     */
    public void closeLoadingDialog() {
        if (processDia.isShowing()) {
        	processDia.cancel();
        }
    }

}
