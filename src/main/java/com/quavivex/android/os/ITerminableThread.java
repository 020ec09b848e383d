package com.quavivex.android.os;

/**
 * 可中止的后台任务
 */
public interface ITerminableThread {
	void start();

	void cancel();

	boolean isCancel();
}
