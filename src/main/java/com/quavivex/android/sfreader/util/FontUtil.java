package com.quavivex.android.sfreader.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * 阅读字号（设置中以 sp 保存）换算为像素
 */
public class FontUtil {
	/** 设置中的阅读字号，单位像素 */
	public static int getFontSize(Context context) {
		return getFontSize(context, PreferencesUtil.getInstance(context).getReadTextSize());
	}

	public static int getFontSize(Context context, int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
	}

	/** 行间距为字号的一半 */
	public static int getReadLineSpace(Context context) {
		return getFontSize(context) / 2;
	}
}
