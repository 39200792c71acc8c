package com.pelrivex.common;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录当前显示的Activity（各Activity在onResume中设置），弱引用不妨碍其回收
 */
public class MyActivityManager {

	private static MyActivityManager sInstance = new MyActivityManager();

	private WeakReference<Activity> sCurrentActivityWeakRef;

	private MyActivityManager() {
	}

	public static MyActivityManager getInstance() {
		return sInstance;
	}

	/** 已被回收时返回null */
	public Activity getCurrentActivity() {
		Activity currentActivity = null;
		if (sCurrentActivityWeakRef != null) {
			currentActivity = sCurrentActivityWeakRef.get();
		}
		return currentActivity;
	}

	public void setCurrentActivity(Activity activity) {
		sCurrentActivityWeakRef = new WeakReference<Activity>(activity);
	}
}
