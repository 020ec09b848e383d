package com.quavivex.android.sfreader.animation;

/**
 * 从书架打开书籍时的翻开动画；阅读器开始朗读或打开失败时停止它。
 * 启动这个动画的拖拽书架不在本构建中，因此没有可停止的动画。
 */
public class OpenBookAnimManagement {
	private static OpenBookAnimManagement sInstance;

	public static synchronized OpenBookAnimManagement getInstance() {
		if (sInstance == null) {
			sInstance = new OpenBookAnimManagement();
		}
		return sInstance;
	}

	public void stopBookAnim() {
	}
}
