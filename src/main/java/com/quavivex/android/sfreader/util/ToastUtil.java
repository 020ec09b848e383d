package com.quavivex.android.sfreader.util;

import android.content.Context;
import android.widget.Toast;

import com.norsavik.android.reader.ReaderApp;

/**
 * Toast 提示
 */
public class ToastUtil {
	private static Toast toast;

	/** 同一时间只显示一个 Toast，新的替换旧的 */
	private static void show(Context context, CharSequence msg, int duration) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), msg, duration);
		toast.show();
	}

	public static void showToast(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	/** 带成功/失败状态的提示，失败时显示得更久 */
	public static void showToastWithStatus(Context context, int resId, boolean success) {
		showToastWithStatus(context, context.getString(resId), success);
	}

	public static void showToastWithStatus(Context context, String msg, boolean success) {
		show(context, msg, success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
	}

	/** 书籍属性变更提示，可在任何界面弹出 */
	public static void showPropertyChangeToast(String msg) {
		show(ReaderApp.getInstance().getContext(), msg, Toast.LENGTH_LONG);
	}
}
