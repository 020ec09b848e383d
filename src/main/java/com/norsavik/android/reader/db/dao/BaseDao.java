/*
 * Gives the reader DAOs protected wrappers over SQLiteDatabase query, insert, replace, update and
 * delete. Each wrapper goes through getDatabase, which builds the shared DBHelper from the context
 * ReaderApp holds and builds a new one when that context object changes.
 */
package com.norsavik.android.reader.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsavik.android.reader.ReaderApp;
import com.norsavik.android.reader.db.DBHelper;

/**
 * Base of the reader DAOs. They all share one helper for the registered app's "reader.db",
 * created on first use; the helper creates the tables and keeps the database open.
 */
public class BaseDao {

    private static DBHelper dbHelper;
    private static Context dbContext;

    /**
     * synchronized so two threads can't each build a helper at the same time.
     */
    private static synchronized SQLiteDatabase getDatabase() {
        Context context = ReaderApp.getInstance().getContext();
        // A new helper is made on first use and whenever ReaderApp returns a different context
        // object than the one stored.
        if (dbHelper == null || dbContext != context) {
            dbContext = context;
            dbHelper = new DBHelper(context);
        }
        // Every call asks for the writable database, queries included.
        return dbHelper.getWritableDatabase();
    }

    protected Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                           String groupBy, String having, String orderBy) {
        // The returned cursor belongs to the caller, who must close it.
        return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    protected long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns the new row id, or -1 on failure.
        return getDatabase().insert(table, nullColumnHack, values);
    }

    protected long replace(String table, String nullColumnHack, ContentValues values) {
        // A row that clashes on a unique key is replaced instead of failing; returns the row id or
        // -1.
        return getDatabase().replace(table, nullColumnHack, values);
    }

    protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getDatabase().update(table, values, whereClause, whereArgs);
    }

    protected int delete(String table, String whereClause, String[] whereArgs) {
        return getDatabase().delete(table, whereClause, whereArgs);
    }
}
