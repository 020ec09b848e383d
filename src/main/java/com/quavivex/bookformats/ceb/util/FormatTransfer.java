/*
 * Swaps the byte order of 16 and 32 bit values and reads variable-length unsigned integers.
 */
package com.quavivex.bookformats.ceb.util;

/**
 * CEB 数值转换：文件中的整数为小端序，DataInput 按大端读取后在此翻转字节
 */
public class FormatTransfer {
	public static short reverseShort(short s) {
		return Short.reverseBytes(s);
	}

	public static int reverseInt(int i) {
		return Integer.reverseBytes(i);
	}

	/**
	 * 解析 uintvar(每字节 7 位，高位为 1 表示后面还有字节，高位在前)
	 *
	 * @return {数值, 占用的字节数}
	 */
	public static long[] uintvarCount(byte[] bytes) {
		long value = 0;
		int i = 0;
		// Reads at most five bytes; for example 0x81 0x01 gives 1, then (1 << 7) | 1 = 129, using
		// 2 bytes.
		while (i < bytes.length && i < 5) {
			int b = bytes[i++] & 0xff;
			value = (value << 7) | (b & 0x7f);
			if ((b & 0x80) == 0) {
				break;
			}
		}
		return new long[] { value, i };
	}
}
