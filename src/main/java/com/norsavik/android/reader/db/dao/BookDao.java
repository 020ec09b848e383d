/*
 * Stores Book objects in the BOOK table, one row per book_id. createTable and createIndex only
 * return SQL text, and the index must be run after the table because it is built on BOOK. The
 * instance methods read and write rows through the query, replace and delete methods inherited
 * from BaseDao. getBookContent turns a Book into column values for writing, and getBook turns a
 * cursor row back into a Book, so both must use the same column names.
 */
package com.norsavik.android.reader.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.norsavik.android.reader.readerview.bean.Book;

import java.util.ArrayList;
import java.util.List;

public class BookDao extends BaseDao {

    /**
     * Returns the schema as a string without running it. The extra column is created here, but
     * getBookContent never writes it and getBook never reads it.
     */
    public static String createTable() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append("BOOK(")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("book_id BIGINT,")
                .append("book_name varchar(100),")
                .append("author_id varchar(64),")
                .append("author_name varchar(100)," + "size BIGINT,")
                .append("chapter_count INTEGER,")
                .append("date BIGINT,")
                .append("recommend TEXT,")
                .append("drm_ticket TEXT,")
                .append("description TEXT,")
                .append("cover_url TEXT,")
                .append("finished varchar(16),")
                .append("download INTEGER,")
                .append("path TEXT,")
                .append("extra TEXT")
                .append(");");
        return builder.toString();
    }

    /**
     * The unique index on book_id allows at most one row per book. insertOrUpdateBook relies on
     * this so that writing a book already stored overwrites its row instead of adding a second
     * one.
     */
    public static String createIndex() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE UNIQUE INDEX ").append("unique_index_id").append(" ON ")
                .append("BOOK (book_id)");
        return builder.toString();
    }

    /**
     * Returns every stored book, newest date first. When the table is empty it returns an empty
     * list, not null.
     */
    public List<Book> queryAllByDateDesc() {
        List<Book> books = new ArrayList<Book>();
        Cursor cursor = query("BOOK", null, null, null, null, null, "date DESC");
        while (cursor.moveToNext()) {
            books.add(getBook(cursor));
        }
        cursor.close();
        return books;
    }

    /**
     * Writes every column that getBookContent maps. Because of the unique index on book_id, a book
     * that is already stored is replaced rather than added again.
     */
    public long insertOrUpdateBook(Book book) {
        return replace("BOOK", null, getBookContent(book));
    }

    /**
     * An id of -1 returns null without a query. Otherwise it returns the first row with that
     * book_id, or null when no row matches.
     */
    public Book getBookById(long id) {
        if (id == -1) {
            return null;
        }

        Cursor cursor = query("BOOK", null, "book_id=?", new String[] {String.valueOf(id)}, null, null, null);
        Book book = null;
        if (cursor.moveToNext()) {
            book = getBook(cursor);
        }
        cursor.close();
        return book;
    }

    /**
     * Returns the number of rows removed. For an id of -1 it returns 0 without touching the
     * database.
     */
    public long deleteBook(long id) {
        if (id == -1) {
            return 0;
        }
        return delete("BOOK", "book_id=?", new String[] {String.valueOf(id)});
    }

    /**
     * Reads the current row by column name, so the cursor must have been queried with all columns
     * (a null projection), as the methods here do.
     */
    private Book getBook(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("book_id"));
        String name = cursor.getString(cursor.getColumnIndex("book_name"));
        String authorID = cursor.getString(cursor.getColumnIndex("author_id"));
        String authorName = cursor.getString(cursor.getColumnIndex("author_name"));
        long size = cursor.getLong(cursor.getColumnIndex("size"));
        int count = cursor.getInt(cursor.getColumnIndex("chapter_count"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        String drm = cursor.getString(cursor.getColumnIndex("drm_ticket"));
        String recommend = cursor.getString(cursor.getColumnIndex("recommend"));
        String des = cursor.getString(cursor.getColumnIndex("description"));
        String coverUrl = cursor.getString(cursor.getColumnIndex("cover_url"));
        String finished = cursor.getString(cursor.getColumnIndex("finished"));
        int downloadStatus = cursor.getInt(cursor.getColumnIndex("download"));
        String path = cursor.getString(cursor.getColumnIndex("path"));

        return new Book(id, name, authorID, authorName, size, count, date, drm,
                recommend, des, coverUrl, finished, downloadStatus, path);
    }

    /**
     * The keys are the BOOK column names. _id is never put, so the table assigns it. A null book
     * gives null.
     */
    public static ContentValues getBookContent(Book book) {
        if (book == null) {
            return null;
        }
        ContentValues value = new ContentValues();
        value.put("book_id", book.getId());
        value.put("book_name", book.getBookName());
        value.put("author_id", book.getAuthorId());
        value.put("author_name", book.getAuthor());
        value.put("size", book.getSize());
        value.put("chapter_count", book.getChapterCount());
        value.put("date", book.getDate());
        value.put("drm_ticket", book.getDrm());
        value.put("recommend", book.getRecommend());
        value.put("description", book.getIntroduction());
        value.put("cover_url", book.getCover());
        value.put("finished", book.getFinished());
        value.put("download", book.getDownloadStatus());
        value.put("path", book.getPath());
        return value;
    }
}
