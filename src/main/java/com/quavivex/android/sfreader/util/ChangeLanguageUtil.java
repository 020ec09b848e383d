/*
 * Converts simplified Chinese to traditional when the default locale is Chinese in Taiwan, Hong
 * Kong or Macau, or uses the Hant script, and otherwise returns the text unchanged. The network
 * variants follow the same rule; the byte form decodes UTF-8, converts, and encodes the result as
 * UTF-8 again.
 */
package com.quavivex.android.sfreader.util;

import com.quavivex.android.util.ChineseTranslate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * 系统语言为繁体中文时，把简体文字（本地数据与服务器数据）转为繁体
 */
public class ChangeLanguageUtil {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * The locale is read on each call, so a locale change applies at once: zh_TW gives true, zh_CN
	 * gives false.
	 */
	public static boolean isTraditional() {
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		return "zh".equals(locale.getLanguage())
				&& ("TW".equals(country) || "HK".equals(country) || "MO".equals(country) || "Hant".equals(locale.getScript()));
	}

	public static String changeLocalString(String text) {
		return isTraditional() ? ChineseTranslate.sim2Tra(text) : text;
	}

	public static String changeNetworkString(String text) {
		return changeLocalString(text);
	}

	/** 服务器返回的 UTF-8 数据 */
	public static InputStream changeNetworkString(byte[] data) {
		if (!isTraditional()) {
			// Wraps the given array as it is when no conversion is needed.
			return new ByteArrayInputStream(data);
		}
		return new ByteArrayInputStream(changeNetworkString(new String(data, UTF_8)).getBytes(UTF_8));
	}
}
