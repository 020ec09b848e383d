package com.quavivex.android.sfreader.data.drm;

/**
 * 内容票据：解密收费内容的密钥(Base64)
 */
public class ContentTicket {
	public String keyValue;
}
