/*
 * Opens one writable SQLiteDatabase on first use and keeps it in a static field that every DAO
 * instance shares. Each wrapper (query, insert, update, delete) first calls ensureDatabaseOpen, so
 * subclasses never open the database themselves. close() drops both the helper and the database.
 * The next wrapper call then builds a new helper from the application context and opens the
 * database again.
 */
package com.norsavik.android.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsavik.android.core.CoreApplication;

/**
 * Base of the DAOs over "zhdj.db": one database, opened through DBHelper with the application
 * context and shared by every DAO.
 */
public class BaseDao {

    protected static SQLiteDatabase db;
    private static DBHelper helper;

    /**
     * Synchronized on the class, so two threads cannot each create a helper. It reopens when db
     * was never opened, was dropped by close(), or was closed elsewhere. It reads
     * CoreApplication.getInstance(), so it needs the application's onCreate to have run.
     */
    public static synchronized void ensureDatabaseOpen() {
        if (db == null || !db.isOpen()) {
            if (helper == null) {
                helper = new DBHelper(CoreApplication.getInstance().getApplicationContext());
            }
            db = helper.getWritableDatabase();
        }
    }

    public static synchronized void close() {
        if (helper != null) {
            helper.close();
        }
        // Clearing the helper as well as db makes the next ensureDatabaseOpen build a fresh helper
        // rather than reuse a closed one.
        helper = null;
        db = null;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        ensureDatabaseOpen();
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        ensureDatabaseOpen();
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        ensureDatabaseOpen();
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        ensureDatabaseOpen();
        return db.delete(table, whereClause, whereArgs);
    }
}
