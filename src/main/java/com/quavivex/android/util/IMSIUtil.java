/*
 * Reads the SIM subscriber ID through TelephonyManager. getDefaultIMSI asks the default
 * subscription directly. On SDK 20 and later, getIMSI uses reflection on
 * SubscriptionManager.getSubId to find the subscription for slot 0, then slot 1, and queries
 * getSubscriberId for it. When this yields no value, or one of the caught reflection or cast
 * errors occurs, it falls back to the direct call, so the result can still be null.
 */
package com.quavivex.android.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.quavivex.android.sfreader.util.ClientInfoUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 获取imsi的工具类
 */
public final class IMSIUtil {
	public static String getDefaultIMSI(Context content) {
		TelephonyManager mTelephonyManager = (TelephonyManager) content
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyManager.getSubscriberId();
	}

	public static String getIMSI(Context content) {
		TelephonyManager mTelephonyManager = (TelephonyManager) content
				.getSystemService(Context.TELEPHONY_SERVICE);
		String result = null;
		try {
			// Below SDK 20 the reflective lookup is skipped and only the direct call is used.
			if (Build.VERSION.SDK_INT >= 20) {
				Class<?> cl = Class.forName("android.telephony.SubscriptionManager");
				Method getSubId = cl.getMethod("getSubId", new Class[] { int.class });
				// getSubId is invoked on a new SubscriptionManager instance with slot index 0. Its
				// result is cast to long[], so an int[] result raises ClassCastException and ends
				// in the fallback.
				Object subIds = getSubId.invoke(cl.newInstance(), new Integer(0));
				if ((subIds != null) && (((long[]) subIds).length > 0)) {
					Method getSubscriberId = TelephonyManager.class.getMethod("getSubscriberId", new Class[] { long.class });
					Object object0 = getSubscriberId.invoke(mTelephonyManager, new Long(((long[]) subIds)[0]));
					if (object0 != null) {
						result = object0.toString();
					} else {
						// 卡一取不到时尝试卡二
						subIds = getSubId.invoke(cl.newInstance(), new Integer(1));
						if (subIds != null) {
							// On Samsung above SDK 20, a slot lookup that returns int[]
							// uses the int overload of getSubscriberId.
							if ((Build.VERSION.SDK_INT > 20) && (ClientInfoUtil.isSamSungModel(content)) && (subIds instanceof int[])) {
								if (((int[]) subIds).length > 0) {
									Method getSubscriberIdInt = TelephonyManager.class.getMethod("getSubscriberId", new Class[] { int.class });
									Object object1 = getSubscriberIdInt.invoke(mTelephonyManager, new Integer(((int[]) subIds)[0]));
									if (object1 != null) {
										result = object1.toString();
									}
								}
							} else if (((long[]) subIds).length > 0) {
								Object object1 = getSubscriberId.invoke(mTelephonyManager, new Long(((long[]) subIds)[0]));
								if (object1 != null) {
									result = object1.toString();
								}
							}
						}
					}
				}
				if (result == null)
					result = mTelephonyManager.getSubscriberId();
			} else {
				result = mTelephonyManager.getSubscriberId();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			if (result == null)
				result = mTelephonyManager.getSubscriberId();
		} catch (InstantiationException e) {
			e.printStackTrace();
			if (result == null)
				result = mTelephonyManager.getSubscriberId();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			if (result == null)
				result = mTelephonyManager.getSubscriberId();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			if (result == null)
				result = mTelephonyManager.getSubscriberId();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			if (result == null)
				result = mTelephonyManager.getSubscriberId();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			if (result == null)
				result = mTelephonyManager.getSubscriberId();
		} catch (ClassCastException e) {
			e.printStackTrace();
			if (result == null)
				result = mTelephonyManager.getSubscriberId();
		} finally {
			// The finally block makes the direct call again whenever result is still null on exit,
			// so a null from an earlier fallback gets one more call.
			if (result == null) {
				result = mTelephonyManager.getSubscriberId();
			}
		}
		return result;
	}
}
