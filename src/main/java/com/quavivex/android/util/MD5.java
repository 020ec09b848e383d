package com.quavivex.android.util;

import java.security.MessageDigest;

public final class MD5 {
	/**
	 * Returns 32 lowercase hex chars, or null if the digest fails. The byte is sign-extended, but
	 * & 0xf keeps only the nibble. For example, 0xA5 becomes "a5".
	 */
	public static String getMD5(byte[] source){
		// 用来将字节转换成 16 进制表示的字符
		char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9','a', 'b', 'c', 'd', 'e', 'f' };
		String s = null;
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update( source);
			// MD5 的计算结果是一个 128 位的长整数，用字节来表示就是 16 个字节
			byte tmp[] = md.digest();
			// 每个字节用 16 进制表示的话，使用两个字符，所以表示成 16 进制需要 32 个字符
			char str[] = new char[16 * 2];
			// 表示转换结果中对应的字符位置
			int k = 0;
			// 从第一个字节开始，对 MD5 的每一个字节转换成 16 进制字符的转换
			for (int i = 0; i < 16; i++) {
				// 取第 i 个字节
				byte byte0 = tmp[i];
				// 取字节中高 4 位的数字转换，>>> 为逻辑右移，将符号位一起右移此处未发现两种符号有何不同
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				// 取字节中低 4 位的数字转换
				str[k++] = hexDigits[byte0 & 0xf];
			}
			// 换后的结果转换为字符串
			s = new String(str);
		}catch (Exception e){
		}
		return s;
	}
	
	public static String getMD5(String value){
		// Uses the platform default charset. A null value throws.
		return getMD5(value.getBytes());
	}
}
