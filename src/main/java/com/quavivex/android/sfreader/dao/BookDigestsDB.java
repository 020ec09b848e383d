/*
 * Stores reading notes in a SQLite table through one application-wide helper. Reads filter by
 * content ID and, optionally, by chapter, and each row becomes a BookDigests object through
 * toBookDigests. Writes go through toContentValues, and saveOrUpdateBookDigest chooses between
 * insert and update by checking whether a row with the note's _id exists. Only content, chapter,
 * position, count, colour, message and date are written, so the other columns keep their defaults.
 */
package com.quavivex.android.sfreader.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsavik.android.reader.readerview.bean.BookDigests;

import java.util.ArrayList;

/*
create table zq_book_note 
(_id INTEGER PRIMARY KEY AUTOINCREMENT,					
note_id TEXT,											
note_info_id TEXT,										
content_id TEXT,					
chapters_id INTEGER DEFAULT -1,				
user_id INTEGER DEFAULT -1,		

position INTEGER DEFAULT -1,		
count INTEGER DEFAULT -1,
msg TEXT,						
data0 TEXT,					
data1 TEXT,					
data2 TEXT,					
data3 TEXT,					
data4 TEXT,					
data5 TEXT,					
date INTEGER,				
upate_count INTEGER DEFAULT 0,	
corlor INTEGER DEFAULT -1
);
*/
public class BookDigestsDB extends SQLiteOpenHelper 
{
	private static BookDigestsDB mBookDigestsDB;
	
	/**
	 * Holding the application context keeps the cached helper from retaining whichever Activity
	 * first called it.
	 */
	public static BookDigestsDB getInstance(Context context)
	{
		if(mBookDigestsDB == null)
		{
			mBookDigestsDB = new BookDigestsDB(context.getApplicationContext());
		}
		return mBookDigestsDB;
	}
	
	private BookDigestsDB(Context context) 
	{
		// Database version 1, with an empty onUpgrade, so raising the version would leave the
		// existing table unchanged.
		super(context, "zq_book_note.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// The column names built here, including corlor, are the exact names that toContentValues
		// and toBookDigests use.
		StringBuilder sql = new StringBuilder("CREATE TABLE zq_book_note (");
		sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append("note_id TEXT, ");
		sql.append("note_info_id TEXT, ");
		sql.append("content_id TEXT, ");
		sql.append("chapters_id INTEGER DEFAULT -1, ");
		sql.append("user_id INTEGER DEFAULT -1, ");
		sql.append("position INTEGER DEFAULT -1, ");
		sql.append("count INTEGER DEFAULT -1, ");
		sql.append("msg TEXT, ");
		sql.append("data0 TEXT, ");
		sql.append("data1 TEXT, ");
		sql.append("data2 TEXT, ");
		sql.append("data3 TEXT, ");
		sql.append("data4 TEXT, ");
		sql.append("data5 TEXT, ");
		sql.append("date INTEGER, ");
		sql.append("upate_count INTEGER DEFAULT 0, ");
		sql.append("corlor INTEGER DEFAULT -1");
		sql.append(");");
		db.execSQL(sql.toString());
	}
	
	/**
	 * contentId is quoted with sqlEscapeString because it is spliced into the SQL text, and a
	 * chapterId of -1 means all chapters. Example: ("12", 3) gives content_id = '12' AND
	 * chapters_id=3, while ("12", -1) gives only content_id = '12'.
	 */
	private String getWhere(String contentId, int chapterId)
	{
		StringBuilder where = new StringBuilder();
		where.append("content_id");
		where.append(" = ");
		where.append(DatabaseUtils.sqlEscapeString(contentId));
		if(chapterId != -1)
		{
			where.append(" AND ");
			where.append("chapters_id");
			where.append("=");
			where.append(chapterId);
		}
		return where.toString();
	}
	
	/**
	 * The primary key is written in as plain digits, so no escaping is needed.
	 */
	private String getWhere(long id)
	{
		StringBuilder where = new StringBuilder();
		where.append("_id");
		where.append("=");
		where.append(id);
		return where.toString();
	}
	
	public ArrayList<BookDigests> getListBookDigests(String contentId)
	{
		return getListBookDigests(contentId, -1);
	}
	
	public ArrayList<BookDigests> getListBookDigests(String contentId, int chapterId)
	{
		ArrayList<BookDigests> list = new ArrayList<BookDigests>();
		// A null content ID yields null, whereas a query with no matches yields an empty list.
		if(contentId == null)
		{
			return null;
		}
		String table = "zq_book_note";
		String where = getWhere(contentId, chapterId);
		String[] colums = null;
		String orderBy = null;
		SQLiteDatabase db = getReadableDatabase();
		// Null columns select every column, which toBookDigests needs because it looks each one up
		// by name; no ordering is applied.
		Cursor cursor = db.query(table, colums, where, null, null, null, orderBy);
		if(cursor != null)
		{
			// moveToFirst returns false when there are no rows, and the cursor is closed in both
			// cases.
			if(cursor.moveToFirst())
			{
				do 
				{
					list.add(toBookDigests(cursor));
				}
				while(cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Existence is decided by _id alone; content, chapter and position are not compared.
	 */
	public boolean hasBookDigests(BookDigests bookDigests)
	{
		if(bookDigests == null)
		{
			return false;
		}
		StringBuilder where = new StringBuilder();
		where.append("_id = ?");
		
		String[] args = new String[]
		{
			String.valueOf(bookDigests.getId())
		};
		String table = "zq_book_note";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(table, null, where.toString(), args, null, null, null);
		if(cursor != null)
		{
			if(cursor.getCount() > 0)
			{
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}
	/**
	 * 插入或更新一条笔记
	 */
	public void saveOrUpdateBookDigest(BookDigests bookDigests)
	{
		if(bookDigests == null)
		{
			return;
		}
		// A negative id never matches an AUTOINCREMENT key, so such a digest is inserted; the new
		// row id returned by saveBookDigest is discarded here.
		if(hasBookDigests(bookDigests))
			updateBookDigest(bookDigests);
		else
			saveBookDigest(bookDigests);
	}
	
	/**
	 * 插入一条笔记
	 */
	public long saveBookDigest(BookDigests bookDigests)
	{
		if(bookDigests == null)
		{
			return -1;
		}
		String table = "zq_book_note";
		String nullColumnHack = null;
		ContentValues values = toContentValues(bookDigests);
		SQLiteDatabase db = getWritableDatabase();
		// Returns the new row id, or -1 when insert fails; a null digest also gives -1.
		return db.insert(table, nullColumnHack, values);
	}
	
	/**
	 * 更新一条笔记
	 */
	public int updateBookDigest(BookDigests bookDigests)
	{
		// A negative id has no row to update, so 0 is returned without opening the database.
		if(bookDigests == null || bookDigests.getId() < 0)
		{
			return 0;
		}
		ContentValues values = toContentValues(bookDigests);
		String table = "zq_book_note";
		String where = getWhere(bookDigests.getId());
		String[] whereArgs = null;
		SQLiteDatabase db = getWritableDatabase();
		return db.update(table, values, where, whereArgs);
	}

	/**
	 * _id is left out, so inserts get a fresh key and updates never change it. content_id is a
	 * TEXT column, so the long book ID is stored in text form, which the quoted comparison in
	 * getWhere then matches.
	 */
	public static ContentValues toContentValues(BookDigests bookDigests) 
	{
		if(bookDigests == null)
		{
			return null;
		}
		ContentValues values = new ContentValues();
		values.put("content_id", bookDigests.getBookId());
		values.put("chapters_id", bookDigests.getChapterId());
		values.put("count", bookDigests.getCount());
		values.put("position", bookDigests.getPosition());
		values.put("corlor", bookDigests.getBGColor());
		values.put("msg", bookDigests.getMsg());
		values.put("date", bookDigests.getDate());
		return values;
	}
	
	/**
	 * Columns are read by name, so the cursor must include _id and every field mapped below.
	 */
	private BookDigests toBookDigests(Cursor cursor)
	{
		if(cursor == null)
		{
			return null;
		}
		BookDigests bookDigests = new BookDigests();
		bookDigests.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		bookDigests.setBookId(cursor.getLong(cursor.getColumnIndex("content_id")));
		bookDigests.setChapterId(cursor.getInt(cursor.getColumnIndex("chapters_id")));
		bookDigests.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
		bookDigests.setCount(cursor.getInt(cursor.getColumnIndex("count")));
		bookDigests.setBGColor(cursor.getInt(cursor.getColumnIndex("corlor")));
		bookDigests.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
		bookDigests.setDate(cursor.getLong(cursor.getColumnIndex("date")));
		return bookDigests;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		
	}
}
