/*
 * Formats a price in cents as an amount with two decimals, so "1995" gives "19.95" and "5" gives
 * "0.05".
 */
package com.quavivex.android.util;

import java.math.BigDecimal;

/**
 * 价格格式化：服务器价格以分为单位，显示为元，保留两位小数
 */
public final class PriceUtil {
	public static String formatPrice(CharSequence cents) {
		String value = cents.toString().trim();
		try {
			return new BigDecimal(value).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			// Text that is not a number is shown as it came, only trimmed.
			return value;
		}
	}
}
