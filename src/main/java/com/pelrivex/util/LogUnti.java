/*
 * Thin wrappers over android.util.Log that write debug, error and info messages under one fixed
 * tag.
 */
package com.pelrivex.util;

import android.util.Log;

/**
 * 日志工具，统一使用一个TAG
 */
public class LogUnti {

	private static final String TAG = "pelrivex";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
