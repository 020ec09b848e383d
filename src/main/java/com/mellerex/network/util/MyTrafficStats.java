/*
 * Reads per-uid transmit and receive byte counters from android.net.TrafficStats through
 * reflection. The class and its two methods are looked up once in the static initializer; if the
 * class cannot be loaded, the counter methods return 0 and getAlllUidFlow returns null.
 * getAlllUidFlow takes a snapshot map of uid to {tx, rx} for the uid directories under
 * /proc/uid_stat. getMaxFlow compares a baseline snapshot with a later one and returns the tx/rx
 * growth of the uid that grew most, or zeros when that uid is the calling process.
 */
package com.mellerex.network.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取流量工具类，通过反射调用 android.net.TrafficStats 的方法。
 */
public final class MyTrafficStats {

	private static Class trafficStatsClass = null;
	private static Method uidTxBytesMethod = null;
	private static Method uidRxBytesMethod = null;

	private static String netDevPath = "/proc/net/dev";
	private static String[] zeroFlowPair = {"0", "0"};
	private static String[] zeroFlowBuffer = {"0", "0"};

	static {

		try {
			trafficStatsClass = Class.forName("android.net.TrafficStats");
			uidTxBytesMethod = trafficStatsClass.getMethod("getUidTxBytes",
					int.class);
			uidRxBytesMethod = trafficStatsClass.getMethod("getUidRxBytes",
					int.class);
		} catch (Exception e) {
			Log.i("Constants",
					"android.net.TrafficStats or Method not found ! error:"
							+ e.getMessage());
		}

	}

	/**
	 * getUidTxBytes
	 * 
	 * @param uid
	 *            int
	 * @return long
	 */
	public static long getUidTxBytes(int uid) {
		long ret = 0;
		if (trafficStatsClass == null)
			return ret;

		try {
			// The target is static, so the receiver argument is ignored; the boxed Long result is
			// unboxed, and any reflection failure is printed and leaves 0.
			ret = ((Long) uidTxBytesMethod.invoke(trafficStatsClass, uid))
					.longValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * getUidRxBytes
	 * 
	 * @param uid
	 *            int
	 * @return long
	 */
	public static long getUidRxBytes(int uid) {
		long ret = 0;
		if (trafficStatsClass == null)
			return ret;

		try {
			ret = ((Long) uidRxBytesMethod.invoke(trafficStatsClass, uid))
					.longValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 获取所有uid流量
	 * 
	 * @return map key:uid value:[0]Tx [1]Rx
	 */
	public static Map<String, long[]> getAlllUidFlow() {
		Map<String, long[]> map = null;
		if (trafficStatsClass == null)
			return map;
		map = new HashMap<String, long[]>();

		File uidStatsDir = new File("/proc/uid_stat");
		File[] uidDir = uidStatsDir.listFiles();

		if (uidDir != null)
			for (File uid : uidDir) {
				String uidPath = uid.getPath();
				// The directory name is the uid, e.g. "/proc/uid_stat/10023" gives "10023"; uid 0
				// is skipped.
				String uidStr = uidPath.substring(uidPath.lastIndexOf("/") + 1);
				if (TextUtils.isEmpty(uidStr) || "0".equals(uidStr))
					continue;
				long uidTx = getUidTxBytes(Integer.parseInt(uidStr));
				long uidRx = getUidRxBytes(Integer.parseInt(uidStr));
				// Pairs with a negative sum are left out, e.g. when both counters report -1 for an
				// unsupported uid.
				if (uidTx + uidRx < 0)
					continue;
				map.put(uidStr, new long[]{uidTx, uidRx});
			}
		return map;
	}

	/**
	 * 当前流量最大的应用流量
	 * 
	 * @param map 原始流量
	 * @param maxTemp 当前流量
	 * @return long[2]  [0]Tx [1]Rx
	 */
	public static long[] getMaxFlow(Map<String, long[]> map,
			Map<String, long[]> maxTemp) {
		final long[] maxFlowArr = new long[2];

        if (map == null || maxTemp == null)
            return maxFlowArr;
		long maxFlow = 0;
		String maxFlowUid = null;
		for (Map.Entry<String, long[]> entry : maxTemp.entrySet()) {
			String uid = entry.getKey();
			long[] val = map.get(uid);
			long[] newVal = entry.getValue();
			// Growth is the sum of both deltas, e.g. baseline [100, 50] and later [400, 90] give
			// 340; a uid missing from the baseline counts its full total.
			long flow = val != null ? (newVal[0] - val[0] + (newVal[1] - val[1]))
					: newVal[0] + newVal[1];
			flow = (flow > 0) ? flow : 0;
			// The strict comparison keeps the first uid found on ties, and leaves maxFlowUid null
			// when nothing grew.
			if (flow > maxFlow) {
				maxFlowUid = uid;
				maxFlow = flow;
			}
		}
		if(String.valueOf(android.os.Process.myUid()).equals(maxFlowUid)){
			return maxFlowArr;    //屏蔽自身
		}
		// With a null maxFlowUid this lookup finds nothing in a HashMap, so the result stays {0,
		// 0}.
		if(maxTemp.get(maxFlowUid)!=null){
			if(map.get(maxFlowUid)!=null){
				maxFlowArr[0] = maxTemp.get(maxFlowUid)[0]-map.get(maxFlowUid)[0];
				maxFlowArr[1] = maxTemp.get(maxFlowUid)[1]-map.get(maxFlowUid)[1];
			}else{
				maxFlowArr[0] = maxTemp.get(maxFlowUid)[0];
				maxFlowArr[1] = maxTemp.get(maxFlowUid)[1];	
			}
		}
		return maxFlowArr;
	}

}
