/*
 * Decrypts AES data with a raw key, in ECB or CBC mode, and encrypts or decrypts text with a key
 * made from a passphrase. The passphrase methods turn the seed into a 16-byte key with MD5 and
 * carry the ciphertext as lowercase hex, so decrypt(seed, encrypt(seed, text)) returns text.
 */
package com.quavivex.bookformats.ceb.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 加解密：CEB 映射表与 DRM 票据用 ECB，章节内容用 CBC，均为 PKCS5 填充
 */
public class SimpleCrypto {

	public static byte[] decryptAES128(byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	public static byte[] decryptAESCBC128(byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	/** 用口令加密文本，结果为十六进制字符串 */
	public static String encrypt(String seed, String clear) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed));
		byte[] result = cipher.doFinal(clear.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder(result.length * 2);
		for (byte b : result) {
			// Each byte becomes two lowercase hex digits; for example -1 masks to 255 and gives
			// "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** encrypt 的逆运算，忽略首尾空白 */
	public static String decrypt(String seed, String encrypted) throws Exception {
		String hex = encrypted.trim();
		// Two hex digits make one byte, so an odd last digit is dropped, and a pair that is not
		// hex throws NumberFormatException.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed));
		return new String(cipher.doFinal(data), "UTF-8");
	}

	/** 口令的 MD5 作为密钥 */
	private static SecretKeySpec getKey(String seed) throws Exception {
		// An MD5 digest is 16 bytes, which is exactly the size of an AES-128 key.
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8")), "AES");
	}
}
