/*
 * Static access to the application Context from ReaderApp and a main-thread Handler for UI work.
 */
package com.quavivex.android.sfreader.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norsavik.android.reader.ReaderApp;

/**
 * 业务类的基类：应用 Context 与主线程
 */
public class BasePresenter {
	/**
	 * Bound to the main Looper when the class loads, so any thread can post through it.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public static Context getContext() {
		return ReaderApp.getInstance().getContext();
	}

	public static ContentResolver getContentResolver() {
		return getContext().getContentResolver();
	}

	/** 在主线程运行，已在主线程时立即运行 */
	public static void runInUI(Runnable runnable) {
		// On the main thread the runnable runs at once, before this call returns; from any other
		// thread it is queued and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			sMainHandler.post(runnable);
		}
	}
}
