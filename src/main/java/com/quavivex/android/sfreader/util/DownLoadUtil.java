/*
 * Passes a list of books to DownloadPresenter.bulkDownloadBooks with the auto-start flag, a UI
 * runnable built from the context, and null as the last argument.
 */
package com.quavivex.android.sfreader.util;

import android.content.Context;

import com.quavivex.android.sfreader.data.ContentInfo;
import com.quavivex.android.sfreader.presenter.DownloadPresenter;

import java.util.ArrayList;

public class DownLoadUtil {
	/** 零点购买：批量下载开始前在后台线程回调 */
	public interface IZeroPointBuy {
		void onZeroPointBuy();
	}

	/**
	 * 把书籍加入下载任务，SD 卡缺失或空间不足时提示
	 */
	public static void downloadBooks(ArrayList<ContentInfo> list, Context context, boolean isAutoStart) {
		DownloadPresenter.bulkDownloadBooks(list, isAutoStart,
				new DownloadPresenter.DatchDownloadsUIRunnadle(context), null);
	}
}
