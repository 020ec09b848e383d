/*
 * Gives subclasses a static sendData hook for analytics strings; its body is empty.
 */
package com.pelrotra.sfreader.analysis;

public class BaseClientAnalysts {

	/**
	 * 发送统计信息，当前为空实现
	 */
	protected static void sendData(String msg) {
	}
}
