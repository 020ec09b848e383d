package com.pelrotra.epub.reader.bookmark;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * EPUB 书签库，按书籍文件名记录
 */
public class BookmarkDatabaseHelper extends SQLiteOpenHelper {
	private static BookmarkDatabaseHelper sInstance;

	private BookmarkDatabaseHelper(Context context) {
		super(context, "epub_bookmarks.db", null, 1);
	}

	public static synchronized BookmarkDatabaseHelper createInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BookmarkDatabaseHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_name TEXT, name TEXT,"
				+ " idx INTEGER, position INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 删除一本书的全部书签 */
	public void deleteBookmark(String fileName) {
		getWritableDatabase().delete("bookmark", "file_name = ?", new String[] { fileName });
	}
}
