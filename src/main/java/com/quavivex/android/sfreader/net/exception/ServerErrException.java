/*
 * A message-only exception with no result code attached.
 */
package com.quavivex.android.sfreader.net.exception;

/**
 * 服务器无应答或应答无法使用
 */
public class ServerErrException extends Exception {
	public ServerErrException(String message) {
		super(message);
	}
}
