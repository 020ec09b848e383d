package com.quavivex.android.sfreader.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 版权凭证库：每本书的内容密钥（Base64）
 */
public class DRMDataDB {
	private static final String DB_NAME = "drm_data.db";
	private static final String TABLE = "content_ticket";

	private final DBHelper mHelper;
	private SQLiteDatabase mDb;

	public DRMDataDB(Context context) {
		mHelper = new DBHelper(context.getApplicationContext());
	}

	public void open() {
		mDb = mHelper.getWritableDatabase();
	}

	public void close() {
		mHelper.close();
		mDb = null;
	}

	public String getKeyValue(String contentID) {
		Cursor c = mDb.query(TABLE, new String[] { "key_value" }, "content_id = ?", new String[] { contentID }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public void saveContentTicket(String contentID, String keyValue) {
		ContentValues values = new ContentValues();
		values.put("content_id", contentID);
		values.put("key_value", keyValue);
		mDb.replace(TABLE, null, values);
	}

	/** 删除一本书的凭证，连同内存中的缓存 */
	public boolean deleteContentTicket(String contentID) {
		SharedStatic.removeDrmKeyValue(contentID);
		return mDb.delete(TABLE, "content_id = ?", new String[] { contentID }) > 0;
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (content_id TEXT PRIMARY KEY, key_value TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
