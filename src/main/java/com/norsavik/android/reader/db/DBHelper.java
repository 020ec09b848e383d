/*
 * Opens the app's "reader.db" SQLite database at version 1 and, when the file is first created,
 * builds its tables from SQL strings that the three DAOs supply.
 */
package com.norsavik.android.reader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsavik.android.reader.db.dao.BookDao;
import com.norsavik.android.reader.db.dao.BookDigestsDao;
import com.norsavik.android.reader.db.dao.BookMarkDao;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "reader.db";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // SQLiteOpenHelper calls onCreate only when the database does not exist yet, so these
        // statements run once per fresh database.
        sqLiteDatabase.execSQL(BookDao.createTable());
        sqLiteDatabase.execSQL(BookDao.createIndex());
        sqLiteDatabase.execSQL(BookDigestsDao.createTable());
        sqLiteDatabase.execSQL(BookMarkDao.createTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
