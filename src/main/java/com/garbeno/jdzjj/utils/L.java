package com.garbeno.jdzjj.utils;

import android.util.Log;

/**
 * Log shortcuts.
 */
public class L {
	private static final String TAG = "jdzjj";

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(Class<?> c, String msg) {
		Log.i(c.getSimpleName(), msg);
	}

	public static void e(Class<?> c, String msg) {
		Log.e(c.getSimpleName(), msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
