package com.quavivex.android.os;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 在共享线程池中运行的可中止任务：子类实现 run()，并在长步骤之间查看 isCancel()
 */
public abstract class TerminableThreadPool implements ITerminableThread, Runnable {
	private static final ExecutorService sPool = Executors.newCachedThreadPool();
	private volatile boolean mCancel;
	private Future<?> mFuture;

	@Override
	public synchronized void start() {
		mCancel = false;
		mFuture = sPool.submit(this);
	}

	@Override
	public synchronized void cancel() {
		mCancel = true;
		if (mFuture != null) {
			mFuture.cancel(true);
		}
	}

	@Override
	public boolean isCancel() {
		return mCancel;
	}
}
