/*
 * Reports whether the device's active network is available or connected, through one
 * ConnectivityManager lookup shared by both checks; a missing service or no active network gives
 * false.
 */
package com.quavivex.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public final class ApnUtil {
	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null stands for no network, either because the service is missing or because nothing is
		// active.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 有可用的网络 */
	public static boolean isNetAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isAvailable();
	}

	/** 网络已连接 */
	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}
}
