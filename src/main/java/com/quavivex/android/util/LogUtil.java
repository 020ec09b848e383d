/*
 * Wraps android.util.Log with one tag and one prefix, both set by init; verbose and info lines are
 * dropped unless DEBUG is true, but error lines are always written.
 */
package com.quavivex.android.util;

import android.util.Log;

/**
 * 日志输出，DEBUG 为 false 时只输出错误
 */
public final class LogUtil {
	public static boolean DEBUG;
	private static String TAG = "sfreader";

	/**
	 * @param tag 默认标签，一般为包名
	 * @param debug 是否输出调试日志
	 * @param prefix 加在每条日志前的前缀
	 */
	public static void init(String tag, boolean debug, String prefix) {
		TAG = tag;
		DEBUG = debug;
		// A null prefix becomes empty, so messages never start with the text null.
		LogUtil.prefix = prefix == null ? "" : prefix;
	}

	private static String prefix = "";

	public static void v(String msg) { v(TAG, msg); }
	public static void i(String msg) { i(TAG, msg); }
	public static void e(String msg) { e(TAG, msg); }

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, prefix + msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, prefix + msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, prefix + msg);
	}

	public static void e(String tag, Throwable tr) {
		// The message is the prefix followed by the throwable's toString, and the stack trace is
		// logged with it.
		Log.e(tag, prefix + tr, tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, prefix + msg, tr);
	}
}
