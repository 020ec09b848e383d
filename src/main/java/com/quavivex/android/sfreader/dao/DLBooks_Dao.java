package com.quavivex.android.sfreader.dao;

import android.content.Context;
import android.database.Cursor;

import com.quavivex.android.download.DownloadAPI;
import com.quavivex.android.sfreader.data.DownloadInfo;
import com.quavivex.android.sfreader.presenter.DownloadPresenter;

/**
 * 已下载书籍的查询
 */
public class DLBooks_Dao {
	private Context mContext;

	public DLBooks_Dao(Context context) {
		mContext = context;
	}

	/** 一本书已完成（state 3）的下载记录，没有时返回 null */
	public DownloadInfo getDownloadInfo(String contentID) {
		Cursor cursor = mContext.getContentResolver().query(DownloadAPI.CONTENT_URI, null,
				"data0 = ? AND state = 3", new String[] { contentID }, "id DESC");
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? DownloadPresenter.getDownloadUnit(cursor) : null;
		} finally {
			cursor.close();
		}
	}
}
