package com.pelrivex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrivex.R;

public class BroadcastDialog {
	private Context context;
	// 使用Dialog类来实现弹出窗口
	private Dialog dialog;

	// 构造函数
	public BroadcastDialog(Context context) {
		super();
		this.context = context;
	}

	// 弹出dialog方法，包括添加初化控件, 初始化数据，加载数据。
	public void showDialog(String name) {

		// Once built, the dialog is reused with the new name, e.g. after it was closed with the
		// back key, which leaves it built but hidden.
		if (dialog != null) {
			((TextView) dialog.findViewById(R.id.textBroadcastName)).setText(name);
			dialog.show();
			return;
		} else {
			dialog = new Dialog(context,R.style.Theme_BroadcastDialog);
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_broadcast, null);
			
			((TextView) view.findViewById(R.id.textBroadcastName)).setText(name);
			
			dialog.setContentView(view);
			
			dialog.setCanceledOnTouchOutside(false);
			
			dialog.show();
		}
	}

	// 用于关闭Dailog
	public void dismiss() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				// Dropping the reference makes the next showDialog build a new dialog with the new
				// name; a built but hidden dialog is kept.
				dialog = null;
			}
		}
	}
	
}
