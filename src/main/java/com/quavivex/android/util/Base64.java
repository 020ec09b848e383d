/*
 * Decodes Base64 text with Android's decoder and its default flags.
 */
package com.quavivex.android.util;

/**
 * Base64 解码
 */
public final class Base64 {
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
