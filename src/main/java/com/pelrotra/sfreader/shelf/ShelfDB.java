/*
 * Keeps bookshelf items in one SQLite table, table_shelf_transient, through a single lazily
 * created ShelfDB instance. cursorToShelfItemInfo and infoToContentValues map each row to a
 * ShelfItemInfo and its contentInfo, column by column. The public methods query a user's rows,
 * update or insert a row keyed by contentID and userId, rewrite guest rows, and delete rows. Guest
 * rows carry userId "00000000", while an empty userId is stored as NULL. Queries and updates lock
 * on ShelfDB.class, the same monitor getInstance uses to create the instance.
 */
package com.pelrotra.sfreader.shelf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.norsavik.android.reader.ReaderApp;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

public class ShelfDB extends SQLiteOpenHelper {

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile ShelfDB sInstance;

    /**
     * The first call builds the helper from ReaderApp's context. The database file itself opens
     * only when getWritableDatabase is first called.
     */
    public static ShelfDB getInstance() {
        if (sInstance == null) {
            synchronized (ShelfDB.class) {
                if (sInstance == null) {
                    // The second null check inside the lock stops a thread that lost the race from
                    // building a second instance.
                    sInstance = new ShelfDB("zhdj.db", null, 1);
                }
            }
        }
        return sInstance;
    }

    /**
     * Uses version 1 and a null factory, so SQLite uses its default cursor.
     */
    private ShelfDB(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(ReaderApp.getInstance().getContext(), name, factory, version);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.
     * SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the table if it is missing. _id is an INTEGER PRIMARY KEY, so SQLite assigns it
        // on insert, and the flags are kept as INTEGER 0 or 1. A failure here is only printed.
        try {
            String sql = "CREATE TABLE IF NOT EXISTS "
                    + "table_shelf_transient"
                    + " (" + "_id" + " INTEGER PRIMARY KEY,"
                    + "contentID" + " TEXT,"
                    + "contentName" + " TEXT,"
                    + "smallLogo" + " TEXT,"
                    + "bookmarkID" + " TEXT,"
                    + "chapterID" + " TEXT,"
                    + "chapterName" + " TEXT,"
                    + "authorName" + " TEXT,"
                    + "addBookmarkTime" + " TEXT,"
                    + "userId" + " TEXT,"
                    + "position" + " INTEGER,"
                    + "contentType" + " TEXT,"
                    + "itemPositionInContainer" + " INTEGER,"
                    + "itemType" + " INTEGER,"
                    + "itemInWhichFolder" + " TEXT,"
                    + "currentChapter" + " TEXT,"
                    + "updateTime" + " TEXT,"
                    + "seriesId" + " TEXT,"
                    + "seriesName" + " TEXT,"
                    + "itemHidden" + " INTEGER,"
                    + "excludeFromRecent" + " INTEGER,"
                    + "bookType" + " INTEGER,"
                    + "bookStatus" + " INTEGER,"
                    + "lastTime"   + " INTEGER"
                    + ");";
            db.execSQL(sql);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * 通过用户Id查询用户书架数据表信息（包括游客"00000000"的记录）
     */
    public List<ShelfManager.ShelfItemInfo> queryRecordsByUser(String userId) {
        // Returns the user's rows plus guest rows with userId "00000000". A null userId becomes
        // the text "null" through String.valueOf, so it matches that text and not NULL rows.
        synchronized (ShelfDB.class) {
            return innerQueryRecordList("userId in (?,'00000000')",
                    new String[] { String.valueOf(userId) });
        }

    }

    /**
     * 查询内部记录数据表的信息
     */
    private ArrayList<ShelfManager.ShelfItemInfo> innerQueryRecordList(String selection, String[] selectionArgs) {
        // Returns a list and never null. On SQLException or IllegalArgumentException (a missing
        // column), the error is printed and the rows read before it are returned.
        ArrayList<ShelfManager.ShelfItemInfo> recordList = new ArrayList<ShelfManager.ShelfItemInfo>();
        Cursor cursor = null;
        try {
            // All columns are selected, and the writable handle is used even though this only
            // reads.
            cursor = getWritableDatabase().query(
                    "table_shelf_transient",
                    null, selection, selectionArgs, null, null, null, null);
            if (cursor == null) {
                return recordList;
            }
            // On an empty result, moveToFirst leaves isAfterLast true, so the loop never runs and
            // the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ShelfManager.ShelfItemInfo shelfItemInfo = cursorToShelfItemInfo(cursor);
                if (shelfItemInfo != null) {
                    recordList.add(shelfItemInfo);
                }
                cursor.moveToNext();
            }
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // The cursor is closed whether reading finished or failed.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return recordList;
    }

    /**
     * 把Cursor转为非临时书签的书架数据对象
     */
    private ShelfManager.ShelfItemInfo cursorToShelfItemInfo(Cursor cursor) throws IllegalArgumentException {
        // Maps every column except _id. Empty bookmarkID, chapterID and currentChapter become
        // "-1", smallLogo fills logoUrl, and itemHidden and excludeFromRecent are true when above
        // 0. getColumnIndexOrThrow throws IllegalArgumentException for a column the row lacks.
        ShelfManager.ShelfItemInfo shelfItemInfo = new ShelfManager.ShelfItemInfo();
        shelfItemInfo.contentInfo.addBookmarkTime = cursor.getString(cursor
                .getColumnIndexOrThrow("addBookmarkTime"));
        shelfItemInfo.contentInfo.authorName = cursor.getString(cursor
                .getColumnIndexOrThrow("authorName"));
        shelfItemInfo.contentInfo.bookmarkID = cursor.getString(cursor
                .getColumnIndexOrThrow("bookmarkID"));
        if (TextUtils.isEmpty(shelfItemInfo.contentInfo.bookmarkID)) {
            shelfItemInfo.contentInfo.bookmarkID = "-1";
        }
        shelfItemInfo.contentInfo.chapterID = cursor.getString(cursor
                .getColumnIndexOrThrow("chapterID"));
        if (TextUtils.isEmpty(shelfItemInfo.contentInfo.chapterID)) {
            shelfItemInfo.contentInfo.chapterID = "-1";
        }
        shelfItemInfo.contentInfo.logoUrl = cursor.getString(cursor
                .getColumnIndexOrThrow("smallLogo"));
        shelfItemInfo.contentInfo.chapterName = cursor.getString(cursor
                .getColumnIndexOrThrow("chapterName"));
        shelfItemInfo.contentInfo.contentID = cursor.getString(cursor
                .getColumnIndexOrThrow("contentID"));
        shelfItemInfo.contentInfo.contentName = cursor.getString(cursor
                .getColumnIndexOrThrow("contentName"));
        shelfItemInfo.contentInfo.contentType = cursor.getString(cursor
                .getColumnIndexOrThrow("contentType"));
        shelfItemInfo.itemInWhichFolder = cursor.getString(cursor
                .getColumnIndexOrThrow("itemInWhichFolder"));
        shelfItemInfo.itemPositionInContainer = cursor.getInt(cursor
                .getColumnIndexOrThrow("itemPositionInContainer"));
        shelfItemInfo.itemType = cursor.getInt(cursor
                .getColumnIndexOrThrow("itemType"));
        shelfItemInfo.contentInfo.position = cursor.getInt(cursor
                .getColumnIndexOrThrow("position"));
        shelfItemInfo.contentInfo.userId = cursor.getString(cursor
                .getColumnIndexOrThrow("userId"));
        shelfItemInfo.itemHidden = cursor.getInt(cursor
                .getColumnIndexOrThrow("itemHidden")) > 0;
        shelfItemInfo.itemExcludeFromRecent = cursor.getInt(cursor
                .getColumnIndexOrThrow("excludeFromRecent")) > 0;

        shelfItemInfo.contentInfo.currentChapter = cursor.getString(cursor
                .getColumnIndexOrThrow("currentChapter"));
        if (TextUtils.isEmpty(shelfItemInfo.contentInfo.currentChapter)) {
            shelfItemInfo.contentInfo.currentChapter = "-1";
        }
        shelfItemInfo.contentInfo.updateTime = cursor.getString(cursor
                .getColumnIndexOrThrow("updateTime"));
        shelfItemInfo.contentInfo.seriesId = cursor.getString(cursor
                .getColumnIndexOrThrow("seriesId"));
        shelfItemInfo.contentInfo.seriesName = cursor.getString(cursor
                .getColumnIndexOrThrow("seriesName"));
	    shelfItemInfo.contentInfo.bookType = cursor.getInt(cursor.
	            getColumnIndexOrThrow("bookType"));
		shelfItemInfo.contentInfo.bookStatus = cursor.getInt(cursor.
				getColumnIndexOrThrow("bookStatus"));
		// lastTime is read as a long to match the long field that infoToContentValues writes.
		shelfItemInfo.contentInfo.lastTime = cursor.getLong(cursor.
				getColumnIndexOrThrow("lastTime"));
        return shelfItemInfo;
    }

    /**
     * 修改非临时书签的书架数据对象，不存在时插入（插入时返回-1）
     */
    public long updateRecord(ShelfManager.ShelfItemInfo shelfItemInfo) {
        // Holds the class lock across both the lookup and the write, since innerQueryRecordList
        // and insertRecord take no lock of their own.
        synchronized (ShelfDB.class) {
            // A null item writes nothing and returns -1.
            if (shelfItemInfo == null) {
                return -1;
            }

            try {
                SQLiteDatabase db = getWritableDatabase();
                // If getWritableDatabase returns null, nothing is written and -1 is returned.
                if (db != null) {
                    // 首先查询是否已存在该记录
                    boolean noUser = TextUtils.isEmpty(shelfItemInfo.contentInfo.userId);
                    String where = noUser ? "contentID = ? AND userId IS NULL"
                            : "contentID = ? AND userId = ?";
                    // String.valueOf turns a null contentID into the text "null".
                    String[] whereArgs = noUser
                            ? new String[] { String.valueOf(shelfItemInfo.contentInfo.contentID) }
                            : new String[] {
                            String.valueOf(shelfItemInfo.contentInfo.contentID),
                            String.valueOf(shelfItemInfo.contentInfo.userId) };
                    ArrayList<ShelfManager.ShelfItemInfo> shelfItemInfoList = innerQueryRecordList(
                            where, whereArgs);
                    // No match means the item is inserted, and -1 comes back whether or not the
                    // insert succeeded.
                    if ((shelfItemInfoList == null)
                            || (shelfItemInfoList.size() == 0)) {

                        insertRecord(shelfItemInfo);
                        return -1;
                    }
                    // Otherwise returns the number of rows rewritten, e.g. 1 for one existing row
                    // with contentID "c9" and user "u1". Every column, userId included, is
                    // replaced.
                    return db.update("table_shelf_transient",
                            infoToContentValues(shelfItemInfo),
                            where, whereArgs);

                } else {
                    return -1;
                }
            } catch (SQLiteException e) {
                ThrowableExtension.printStackTrace(e);
            }
            // An SQLiteException also yields -1.
            return -1;
        }

    }

    /**
     * 修改游客（userId为"00000000"）的书架数据对象
     */
    public long updateGuestId(ShelfManager.ShelfItemInfo shelfItemInfo) {
        // Rewrites the guest row for this contentID with all of the item's values, userId
        // included, so an item carrying a real userId moves that row to the user. Returns the
        // number of rows changed, 0 when there is no guest row (nothing is inserted), or -1 for
        // null input or an error.
        synchronized (ShelfDB.class) {
            long entryID = -1;
            if (shelfItemInfo == null) {
                return entryID;
            }
            try {
                SQLiteDatabase db = getWritableDatabase();
                if (db != null) {
                    return db.update("table_shelf_transient",
                            infoToContentValues(shelfItemInfo),
                            "contentID = ? AND userId = '00000000'",
                            new String[] { String.valueOf(shelfItemInfo.contentInfo.contentID) });
                }
            } catch (SQLiteException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return entryID;
        }
    }

    /**
     * 插入一条非临时书签的数据信息
     */
    private long insertRecord(ShelfManager.ShelfItemInfo shelfItemInfo) {
        // Returns the new row id, or -1 if the insert failed or raised an SQLiteException. It
        // takes no lock; updateRecord calls it with the class lock held.
        long entryID = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                entryID = db.insert("table_shelf_transient", null,
                        infoToContentValues(shelfItemInfo));
            }
        } catch (SQLiteException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return entryID;
    }

    /**
     * 把书架数据对象转换为ContentValues，userId为空时存null
     */
    private ContentValues infoToContentValues(ShelfManager.ShelfItemInfo shelfItemInfo) {
        // Fills every column except _id, which SQLite assigns. An empty userId is written as NULL,
        // and the two flags as 1 or 0.
        ContentValues values = new ContentValues();
        if (TextUtils.isEmpty(shelfItemInfo.contentInfo.userId)) {
            values.put("userId", (String)null);
        } else {
            values.put("userId", shelfItemInfo.contentInfo.userId);
        }
        values.put("addBookmarkTime",
                shelfItemInfo.contentInfo.addBookmarkTime);
        values.put("authorName",
                shelfItemInfo.contentInfo.authorName);
        values.put("bookmarkID",
                shelfItemInfo.contentInfo.bookmarkID);
        values.put("chapterID",
                shelfItemInfo.contentInfo.chapterID);
        values.put("chapterName",
                shelfItemInfo.contentInfo.chapterName);
        values.put("contentID",
                shelfItemInfo.contentInfo.contentID);
        values.put("contentName",
                shelfItemInfo.contentInfo.contentName);
        values.put("contentType",
                shelfItemInfo.contentInfo.contentType);
        values.put("itemInWhichFolder",
                shelfItemInfo.itemInWhichFolder);
        values.put("itemPositionInContainer",
                shelfItemInfo.itemPositionInContainer);
        values.put("itemType", shelfItemInfo.itemType);
        values.put("position",
                shelfItemInfo.contentInfo.position);
        values.put("smallLogo",
                shelfItemInfo.contentInfo.logoUrl);
        values.put("itemHidden", shelfItemInfo.itemHidden ? 1 : 0);
        values.put("excludeFromRecent", shelfItemInfo.itemExcludeFromRecent ? 1 : 0);
        values.put("currentChapter",
                shelfItemInfo.contentInfo.currentChapter);
        values.put("updateTime",
                shelfItemInfo.contentInfo.updateTime);
        values.put("seriesId", shelfItemInfo.contentInfo.seriesId);
        values.put("seriesName", shelfItemInfo.contentInfo.seriesName);
	    values.put("bookType", shelfItemInfo.contentInfo.bookType);
		values.put("bookStatus", shelfItemInfo.contentInfo.bookStatus);
		values.put("lastTime", shelfItemInfo.contentInfo.lastTime);
        return values;
    }

    /**
     * 删除指定要删除的书签
     */
    public void deleteRecord(String contentId, String userId) {
        // Removes rows whose contentID and userId both equal the arguments; errors are only
        // printed.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.delete("table_shelf_transient",
                        "contentID = ? AND userId = ?",
                        new String[] { String.valueOf(contentId), String.valueOf(userId) });
            }
        } catch (SQLiteException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database
     * .sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
