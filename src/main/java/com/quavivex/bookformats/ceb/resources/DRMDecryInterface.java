/*
 * Turns an IV and encrypted bytes into a readable stream, and may throw.
 */
package com.quavivex.bookformats.ceb.resources;

import java.io.InputStream;

/**
 * DRM解密接口：用 16 字节初始向量解密收费资源的密文
 */
public interface DRMDecryInterface {
	InputStream decryption(byte[] iv, byte[] data) throws Exception;
}
