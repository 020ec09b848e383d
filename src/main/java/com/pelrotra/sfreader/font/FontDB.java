/*
 * Stores font records in one SQLite table through a single shared helper. updateRecord looks a row
 * up by its URL-encoded name and either updates that row or inserts a new one.
 * innerQueryRecordList maps each cursor row to a FontRecord. Names are encoded on write and
 * decoded on read, so any selection on name must use the encoded form. The helper is closed after
 * a failed write, or after a read that fails or gets no cursor, and is left open otherwise.
 */
package com.pelrotra.sfreader.font;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.norsavik.android.reader.ReaderApp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FontDB extends SQLiteOpenHelper {

    private static FontDB sInstance;

    /**
     * 可以考虑在application onCreate函数中调用getInstance(),来提前准备FontDB实例
     */
    static FontDB getInstance() {
        // The null check runs under the class lock, so concurrent first calls build only one
        // helper.
        synchronized (FontDB.class) {
            if (sInstance == null) {
                Context context = ReaderApp.getInstance().getContext();
                // Uses ReaderApp's context, a database file named Font.records and schema version
                // 1.
                sInstance = new FontDB(context, "Font.records", null, 1);
            }
        }
        return sInstance;
    }

    public FontDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS FontRecords (" +
                    "_id INTEGER PRIMARY KEY," +
                    "url TEXT," +
                    "name TEXT," +
                    "prevd TEXT," +
                    "prevn TEXT," +
                    "state INTEGER," +
                    "size INTEGER," +
                    "position INTEGER);");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    synchronized List<FontRecord> queryAllRecords() {
        return innerQueryRecordList(null);
    }

    /**
     * Returns -1 for a null or nameless record or a database error. Otherwise it returns the new
     * row id after an insert, or the number of rows changed after an update.
     */
    synchronized long updateRecord(FontRecord record) {
        if (record == null || !record.isValid()) {
            return -1;
        }
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            if (null != db) {
                ContentValues values = new ContentValues();
                this.recordToContentValues(values, record);
                // Selects on the encoded name that recordToContentValues just stored. A failed
                // query returns null, and so does one with no match; both lead to an insert.
                List<FontRecord> list = innerQueryRecordList("name='" + values.getAsString("name") + "'");
                if (list == null || list.isEmpty()) {
                    return insertRecord(record);
                } else {
                    return db.update("FontRecords", values, "name='" + values.getAsString("name") + "'", null);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            close();
            return -1;
        }
        return -1;
    }

    private long insertRecord(FontRecord record) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            if (null != db) {
                ContentValues values = new ContentValues();
                this.recordToContentValues(values, record);
                return db.insert("FontRecords", null, values);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            close();
            return -1;
        }
        return -1;
    }

    /**
     * downloadRatio is not stored. Names are URL-encoded as UTF-8, so "Song Ti" becomes "Song+Ti".
     * The raw name is kept only if UTF-8 is unsupported.
     */
    private void recordToContentValues(ContentValues values, FontRecord record) {
        values.put("url", record.url);
        try {
            values.put("name", URLEncoder.encode(record.name, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            values.put("name", record.name);
        }
        values.put("prevd", record.previewDayUrl);
        values.put("prevn", record.previewNightUrl);
        values.put("state", record.state);
        values.put("position", record.order);
        values.put("size", record.size);
    }

    /**
     * A null selection returns every row. The result is null, not an empty list, when no row
     * matches, when the query fails, or when a row lacks a required column.
     */
    private List<FontRecord> innerQueryRecordList(String selection) {
        Cursor cursor = null;
        // 只有成功读取时数据库保持打开
        boolean closeDb = true;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query("FontRecords", null, selection, null, null, null, null);
            if (cursor == null) {
                return null;
            }
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // never runs and list stays null.
            cursor.moveToFirst();
            List<FontRecord> list = null;
            while (!cursor.isAfterLast()) {
                if (list == null) {
                    list = new ArrayList<FontRecord>();
                }
                FontRecord record = cursorToRecord(cursor);
                if (record != null) {
                    list.add(record);
                }
                cursor.moveToNext();
            }
            closeDb = false;
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (closeDb) {
                close();
            }
        }
    }

    /**
     * If url, name, state or position is missing, getColumnIndexOrThrow throws
     * IllegalArgumentException, which innerQueryRecordList catches. prevd, prevn and size use
     * getColumnIndex instead.
     */
    private FontRecord cursorToRecord(Cursor cursor) throws IllegalArgumentException {
        FontRecord record = new FontRecord();
        record.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        String temp = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        try {
            // Reverses the encoding from recordToContentValues, so "Song+Ti" reads back as "Song
            // Ti".
            record.name = URLDecoder.decode(temp, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            record.name = temp;
        }
        record.previewDayUrl = cursor.getString(cursor.getColumnIndex("prevd"));
        record.previewNightUrl = cursor.getString(cursor.getColumnIndex("prevn"));
        record.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
        record.order = cursor.getInt(cursor.getColumnIndexOrThrow("position"));
        record.size = cursor.getInt(cursor.getColumnIndex("size"));
        return record;
    }

    public static class FontRecord {
        public String url;
        public String name;
        public String previewDayUrl;
        public String previewNightUrl;
        public int state;
        public int order;
        /**
         * Progress fraction set only in memory by FontManager. It is never saved, so records read
         * from the database start at 0.
         */
        public float downloadRatio;
        public int size;

        /**
         * name is required because updateRecord matches rows by it.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(name);
        }

        @Override
        public FontRecord clone() {
            FontRecord r = new FontRecord();
            r.url = url;
            r.name = name;
            r.state = state;
            r.order = order;
            r.downloadRatio = downloadRatio;
            r.previewDayUrl = previewDayUrl;
            r.previewNightUrl = previewNightUrl;
            r.size = size;
            return r;
        }
    }
}
