/*
 * Helpers that look for an activity class name among running tasks, decode an image file scaled
 * down until its longer side is at most 1280 pixels, and report the SDK level.
 */
package com.pelrivex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.List;

/**
 * 系统相关的方法
 */
public class SystemMethod {

	/** 解码图片时长边的上限（像素） */
	private static final int MAX_BITMAP_SIDE = 1280;

	/**
	 * 指定的Activity（完整类名）是否在本应用的任务栈顶或栈底
	 */
	public static boolean isActivityRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks up to 100 tasks; on newer Android versions getRunningTasks may list only the
		// caller's own tasks.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		if (tasks == null) {
			return false;
		}
		for (ActivityManager.RunningTaskInfo info : tasks) {
			// Matches only a task's top or base activity, so an activity in the middle of a task
			// is not found.
			if ((info.topActivity != null && className.equals(info.topActivity.getClassName()))
					|| (info.baseActivity != null && className.equals(info.baseActivity.getClassName()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 按比例缩小解码图片文件，长边不超过MAX_BITMAP_SIDE；文件不能解码时返回null
	 */
	public static Bitmap getdecodeBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// The decode reads bounds only; a size of zero or less means the file is missing or cannot
		// be decoded.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int side = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Doubles the sample size until the long side fits: a 4000-pixel side needs 4, since
		// 4000/2=2000 is still over 1280 and 4000/4=1000 is not.
		while (side / sampleSize > MAX_BITMAP_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static int getSDKVersionNumber() {
		return Build.VERSION.SDK_INT;
	}
}
