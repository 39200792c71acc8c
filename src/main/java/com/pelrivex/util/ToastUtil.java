/*
 * Shows a short Toast from any thread: on the main thread it shows at once, otherwise the same
 * call is posted to a Handler on the main looper.
 */
package com.pelrivex.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 显示Toast，可在任意线程调用（如OkHttp回调），非主线程时转到主线程显示
 */
public class ToastUtil {

	private static Handler mainHandler;

	public static void showToast(final Context context, final String text) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			return;
		}
		// The class lock means callers racing on background threads create the Handler only once.
		synchronized (ToastUtil.class) {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
