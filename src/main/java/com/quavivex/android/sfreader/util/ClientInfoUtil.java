/*
 * Static client state: the screen size stored by init, the current user's identity read from
 * DataCache, and a few device and settings helpers.
 */
package com.quavivex.android.sfreader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.quavivex.android.sfreader.cache.DataCache;

/**
 * 客户端信息：屏幕尺寸、当前用户、机型
 */
public class ClientInfoUtil {
	/**
	 * Zero until init runs; init is the only code here that sets them.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/** 是否提供语音朗读 */
	public static boolean isTTSOpen = true;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/** 登录用户的 ID，未登录时为游客 ID */
	public static String getUserID() {
		String userId = DataCache.getInstance().getUserID();
		// With no stored user ID, the guest ID is returned instead.
		return TextUtils.isEmpty(userId) ? DataCache.getInstance().getGuestID() : userId;
	}

	public static boolean isGuest() {
		// Guest means no stored user ID, even though getUserID then still returns the guest ID.
		return TextUtils.isEmpty(DataCache.getInstance().getUserID());
	}

	/**
	 * The context is not used; only Build.MANUFACTURER is checked, in any case.
	 */
	public static boolean isSamSungModel(Context context) {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** 打开系统的网络设置 */
	public static void gotoSettingActivity(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
