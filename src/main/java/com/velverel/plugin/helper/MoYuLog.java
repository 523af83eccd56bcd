/*
 * Static wrappers over android.util.Log that tag every message "MoYu". Errors are logged with
 * their stack trace.
 */
package com.velverel.plugin.helper;

import android.util.Log;

/**
 * Plugin logging under one tag.
 */
public class MoYuLog {
	private static final String TAG = "MoYu";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg, Throwable e) {
		Log.e(TAG, msg, e);
	}
}
