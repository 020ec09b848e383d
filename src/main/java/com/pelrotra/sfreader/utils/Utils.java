/*
 * Static helpers for the current network type, for date strings in the "yyyy-MM-dd HH:mm:ss"
 * pattern, for minute offsets on such dates, and for free-zone checks on content records. Parsing,
 * formatting and adjustment reuse static formatter, Date and Calendar instances instead of
 * creating new ones on each call.
 */
package com.pelrotra.sfreader.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.norsavik.android.reader.ReaderApp;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavivex.android.sfreader.data.ContentInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class Utils {
	public static final String TAG = "Utils";
	
	//将网络状态进行描述
	public enum NETWORK_STATE {
		OFFLINE, MOBILE, WIFI
	}

	/**
	 * 获取当前网络状态
	 */
	static public NETWORK_STATE getNetworkState(Context context) {
		// A null context falls back to the application context.
		if (context == null) {
			context = ReaderApp.getInstance().getContext();
		}

		ConnectivityManager connMgr = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		if (connMgr == null) {
			return NETWORK_STATE.OFFLINE;
		}
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		// When there is no active network, or it is not available, the result is offline without
		// checking the per-type states.
		if (info == null || !info.isAvailable()) {
			return NETWORK_STATE.OFFLINE;
		}

		boolean mobile = false, wifi = false;

		NetworkInfo mobInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 3G机制
		NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // WIFI机制


		if (mobInfo != null) {
			mobile = mobInfo.isConnected();
		}
		if (wifiInfo != null) {
			wifi = wifiInfo.isConnected();
		}

		// Mobile wins over Wi-Fi: if both report connected the result is MOBILE, and only a
		// connected Wi-Fi with no connected mobile gives WIFI.
		if (!mobile && !wifi) {
			return NETWORK_STATE.OFFLINE;
		} else if (mobile) {
			return NETWORK_STATE.MOBILE;
		} else {
			return NETWORK_STATE.WIFI;
		}
	}
	
	private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Public variants without seconds and, on the next line, with the date only, both in the
	 * default locale.
	 */
	public static final SimpleDateFormat SIMPLE_DATE_FORMAT2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	public static final SimpleDateFormat SIMPLE_DATE_FORMAT3 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	/**
	 * Reused by getNowFormattedDateString, which sets its time to now before each format.
	 */
	private static final Date DATE = new Date();
	private static final Calendar CALENDAR = Calendar.getInstance();
	
	/**
	 * Returns null for an empty string or for text that does not parse; parse errors are logged,
	 * not thrown.
	 */
	public static Date getDateFromFormattedDateStringMayReturnNull(String dateString) {
		if (TextUtils.isEmpty(dateString)) {
			return null;
		} else {
			try {
				return SIMPLE_DATE_FORMAT.parse(dateString);
			} catch (ParseException e) {
				ThrowableExtension.printStackTrace(e);
			} catch (NullPointerException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return null;
	}
	
	public static String getNowFormattedDateString() {
		DATE.setTime(System.currentTimeMillis());
		return SIMPLE_DATE_FORMAT.format(DATE);
	}
	
	public static String getFormattedTimeString(Date date) {
		return SIMPLE_DATE_FORMAT.format(date);
	}
	
	/**
	 * 获取经过调整后的时间戳
	 * @param dateString 格式化后的日期字符串
	 * @param minuteAddition 需要调整的分钟数
	 * @return 意义：将{@code dateString}对应的时间，调整间隔{@code minuteAddition}对应的分钟数，并返回该时间点对应的日期。<br/>
	 * 例子：<br/>
	 * {@code dateString} = "2012-01-01 00:00:00", {@code minuteAddition} = 10，则返回: 2012-01-01 00:10:00对应的日期<br/>
	 * {@code dateString} = "2012-01-01 00:00:00", {@code minuteAddition} = -10，则返回: 2011-12-31 23:50:00对应的日期
	 */
	public static Date getAdjustedTimestamp(String dateString, int minuteAddition) {
		Date date = getDateFromFormattedDateStringMayReturnNull(dateString);
		// An empty or unparseable string is adjusted from the current time instead, so the result
		// is never null.
		if (date == null) {
			date = new Date();
		}
		
		CALENDAR.setTime(date);
		// Calendar.add rolls over into larger fields, so adding 90 minutes to 23:00 gives 00:30 on
		// the next day.
		CALENDAR.add(Calendar.MINUTE, minuteAddition);
		return CALENDAR.getTime();
	}
	
	public static boolean isBookInNewUserFreeZone(ContentInfo contentInfo) {
		if (contentInfo != null) {
			// Only the presence of freeDeadTime is checked; its value is not parsed or compared
			// with now.
			return !TextUtils.isEmpty(contentInfo.freeDeadTime);
		} else {
			return false;
		}
	}
	
	public static boolean isBookInChannelFreeZone(ContentInfo contentInfo) {
		if (contentInfo != null) {
			// The same presence-only check, on channelFreeDeadTime; a null record gives false.
			return !TextUtils.isEmpty(contentInfo.channelFreeDeadTime);
		} else {
			return false;
		}
	}
	
	/**
	 * The same date-time pattern, extended with milliseconds after a dot.
	 */
	private static final SimpleDateFormat SIMPLE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
}
