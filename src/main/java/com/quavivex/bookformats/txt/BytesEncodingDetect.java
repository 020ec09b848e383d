/*
 * Picks one of four encodings for raw text and returns an index into nicename. A byte order mark
 * decides first. Without one, the bytes count as UTF-8 only if they hold at least one well-formed
 * multi-byte sequence and no broken one; otherwise they count as GBK, so plain ASCII also comes
 * back as GBK.
 */
package com.quavivex.bookformats.txt;

/**
 * 猜测文本文件的编码：先看 BOM，再看是否为合法的 UTF-8 多字节序列，否则按 GBK
 */
public class BytesEncodingDetect {
	public static final int GBK = 0;
	public static final int UTF8 = 1;
	public static final int UTF16LE = 2;
	public static final int UTF16BE = 3;
	/** 编码名，下标为 detectEncoding 的结果 */
	public static String[] nicename = { "GBK", "UTF-8", "UTF-16LE", "UTF-16BE" };

	public int detectEncoding(byte[] data) {
		if (data.length >= 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xFE) {
			return UTF16LE;
		}
		if (data.length >= 2 && (data[0] & 0xff) == 0xFE && (data[1] & 0xff) == 0xFF) {
			return UTF16BE;
		}
		if (data.length >= 3 && (data[0] & 0xff) == 0xEF && (data[1] & 0xff) == 0xBB && (data[2] & 0xff) == 0xBF) {
			return UTF8;
		}
		return isUtf8(data) ? UTF8 : GBK;
	}

	/** 至少有一个多字节字符且没有非法序列；末尾被截断的字符不算错 */
	private boolean isUtf8(byte[] data) {
		boolean multiByte = false;
		int i = 0;
		while (i < data.length) {
			int b = data[i] & 0xff;
			// The lead byte sets how many continuation bytes must follow: 0xE4 needs two, while
			// 0x80 to 0xC1 and 0xF5 and above are invalid leads and give -1.
			int follow = b < 0x80 ? 0 : b >= 0xC2 && b <= 0xDF ? 1 : b >= 0xE0 && b <= 0xEF ? 2 : b >= 0xF0 && b <= 0xF4 ? 3 : -1;
			if (follow < 0) {
				return false;
			}
			for (int j = 1; j <= follow; j++) {
				if (i + j >= data.length) {
					return multiByte;
				}
				if ((data[i + j] & 0xC0) != 0x80) {
					return false;
				}
			}
			multiByte |= follow > 0;
			i += follow + 1;
		}
		return multiByte;
	}
}
