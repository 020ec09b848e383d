/*
 * Analytics hooks for resume, pause and events; every method body is empty, so the calls have no
 * effect.
 */
package com.pelrotra.sfreader.utils;

import android.content.Context;

public class UmengUtil {
	
	public static void onResume(Context context) {
	}
	
	public static void onPause(Context context) {
	}
	
	public static void onEvent(Context context, String id) {
	}
	
	public static void onEvent(Context context, String id, String label) {
	}
}
