/*
 * Holds a message and the server's result code, which is read back through getResultCode and may
 * be null if null was passed in.
 */
package com.quavivex.android.sfreader.net.exception;

/**
 * 服务器返回了失败的结果码
 */
public class ResultCodeException extends Exception {
	private String resultCode;

	public ResultCodeException(String message, String resultCode) {
		super(message);
		this.resultCode = resultCode;
	}

	public String getResultCode() {
		return resultCode;
	}
}
