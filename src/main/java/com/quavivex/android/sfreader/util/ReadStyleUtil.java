package com.quavivex.android.sfreader.util;

import android.content.Context;
import android.graphics.Color;

/**
 * 阅读主题：序号对应背景色，100 为自定义背景（见 PreferencesUtil.getReadBgColor）
 */
public class ReadStyleUtil {
	private static final int[] BACKGROUND_COLORS = { Color.WHITE, Color.rgb(0xF5, 0xEB, 0xD0),
			Color.rgb(0xCC, 0xE8, 0xCF), Color.rgb(0xE0, 0xE0, 0xE0), Color.rgb(0x1E, 0x1E, 0x1E) };

	public static int getStyle(Context context) {
		return PreferencesUtil.getInstance(context).getReadStyle();
	}

	public static int getBackgroudColor(int style) {
		return style >= 0 && style < BACKGROUND_COLORS.length ? BACKGROUND_COLORS[style] : BACKGROUND_COLORS[0];
	}
}
