/*
 * Pairs the message with the server's result code so callers can tell a rejection, such as unpaid
 * content, from a failed connection.
 */
package com.quavivex.android.sfreader.net.drm;

/**
 * 获取版权凭证失败，结果码为空时表示网络或服务器错误
 */
public class DRMException extends Exception {
	private String resultCode;

	public DRMException(String message, String resultCode) {
		super(message);
		this.resultCode = resultCode;
	}

	public String getResultCode() {
		return resultCode;
	}
}
