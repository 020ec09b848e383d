/*
 * Little-endian byte helpers: they read 4 or 2 bytes, widen an int as unsigned, and swap byte
 * pairs.
 */
package com.quavivex.bookformats.umd;

/**
 * UMD 中的整数为小端序
 */
public class IntergerUtil {
	public static int getInt(byte[] b) {
		// For example, the bytes 01 02 00 00 give 1 | 2 << 8 = 513.
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	public static short getShort(byte[] b) {
		return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
	}

	/** 按无符号数取值 */
	public static long int2long(int i) {
		// For example, -1 becomes 4294967295.
		return i & 0xffffffffL;
	}

	/** 交换每两个字节，UTF-16LE 转为 UTF-16BE */
	public static byte[] getReverseBytes(byte[] b) {
		byte[] result = new byte[b.length];
		for (int i = 0; i + 1 < b.length; i += 2) {
			result[i] = b[i + 1];
			result[i + 1] = b[i];
		}
		// An odd last byte has no partner and is copied unchanged.
		if (b.length % 2 == 1) {
			result[b.length - 1] = b[b.length - 1];
		}
		return result;
	}
}
