package com.quavivex.android.sfreader.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内共享的缓存：已取得的版权密钥（contentID → keyValue）
 */
public class SharedStatic {
	private static final Map<String, String> sDrmKeyValues = new HashMap<String, String>();

	public static synchronized String getDrmKeyValue(String contentID) {
		return sDrmKeyValues.get(contentID);
	}

	public static synchronized void putDrmKeyValue(String contentID, String keyValue) {
		sDrmKeyValues.put(contentID, keyValue);
	}

	public static synchronized void removeDrmKeyValue(String contentID) {
		sDrmKeyValues.remove(contentID);
	}
}
