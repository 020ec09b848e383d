/*
 * Formats the current local time as 14 digits in yyyyMMddHHmmss order, so such names sort by time.
 */
package com.quavivex.android.sfreader.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateCompareUtil {
	/** 当前时间，可作文件名：yyyyMMddHHmmss */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
