/*
 * Reports whether the activity last recorded by MyActivityManager is still alive, meaning one is
 * recorded and it is neither finishing nor destroyed.
 */
package com.pelrivex.service;

import android.app.Activity;
import android.content.Context;

import com.pelrivex.common.MyActivityManager;

/**
 * 应用运行状态：PTTReceiver据此决定是否启动应用
 */
public class WASService {

	/**
	 * 本应用是否有Activity在运行：最近显示的Activity（各Activity在onResume中登记）还没有结束
	 */
	public static boolean isActivityRunning(Context context) {
		Activity activity = MyActivityManager.getInstance().getCurrentActivity();
		// A recorded activity that is finishing or destroyed counts as not running, so a stale
		// record cannot make this return true.
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}
}
