/*
 * Keeps bookmarks in the MARK table, where the type column separates them. Type 0 rows are what
 * getSystemBookMark returns, type 1 rows are the ones listed per book or chapter, and types 1 and
 * 2 together count as shelf marks. synchronizeBookMark merges incoming marks: it finds the stored
 * counterpart by book and type for types 0 and 2, and by server id otherwise. It inserts when no
 * counterpart exists and overwrites only when the incoming mark is more than 30 minutes newer.
 * getShelfBookMark(), with no arguments, picks one mark of non-zero type per book, and
 * getMarkContent and getBookMark map between BookMark objects and rows.
 */
package com.norsavik.android.reader.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.LongSparseArray;

import com.norsavik.android.reader.readerview.bean.BookMark;

import java.util.ArrayList;
import java.util.List;

public class BookMarkDao extends BaseDao {

    /**
     * Returns schema text only. user_id and extra_data are created but never written or read by
     * this class.
     */
    public static String createTable() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append("MARK(")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("mark_id INTEGER,")
                .append("book_id BIGINT,")
                .append("chapter_id INTEGER DEFAULT -1,")
                .append("user_id INTEGER DEFAULT -1,")
                .append("position INTEGER DEFAULT -1,")
                .append("mark_data TEXT,")
                .append("date BIGINT,")
                .append("type INTEGER DEFAULT 1,")
                .append("content_type INTEGER DEFAULT 0,")
                .append("chapter_name varchar(200),")
                .append("book_name varchar(200),")
                .append("author varchar(50),")
                .append("logo_url varchar(200),")
                .append("extra_data TEXT")
                .append(");");
        return builder.toString();
    }

    /**
     * A null or empty list does nothing. Otherwise each mark is synced in list order, while this
     * lock is held for the whole list.
     */
    public synchronized void synchronizeBookMarks(List<BookMark> bookMarkList) {
        if (bookMarkList == null || bookMarkList.size() == 0) {
            return;
        }
        for (BookMark bookMark: bookMarkList) {
            synchronizeBookMark(bookMark);
        }
    }

    public synchronized void synchronizeBookMark(BookMark bookMark) {
        if (bookMark == null) {
            return;
        }

        BookMark serverMark;
        // Types 0 and 2 are matched by book and type, taking the first row found. Any other type
        // is matched by server id, and a server id of -1 matches nothing, so such a mark is
        // inserted.
        if (bookMark.getBookMarkType() == 0) {
            serverMark = getBookMarkByType(bookMark.getBookId(), 0);
        } else if (bookMark.getBookMarkType() == 2) {
            serverMark = getBookMarkByType(bookMark.getBookId(), 2);
        } else {
            serverMark = queryBookMarkByServerId(bookMark.getServerId());
        }

        if (serverMark == null) {
            // saveBookMark updates instead of inserting when the incoming mark already carries an
            // id above 0.
            saveBookMark(bookMark);
            return;
        }

        // If the stored mark is dated the same or later, it wins and the incoming mark is dropped.
        if (serverMark.getDate() >= bookMark.getDate()) {
            return;
        } else {
            // This is reached only when the incoming mark is newer, so the row is updated only
            // when it is more than 1800000 ms (30 minutes) newer. For example, with a stored date
            // of 1000000, an incoming 2900000 overwrites the row, while an incoming 2500000 does
            // not.
            if (bookMark.getDate() <= serverMark.getDate() || bookMark.getDate() > serverMark.getDate() + 1800000) {
                // Keeps the stored row's local id, content type, status, type and logo url, and
                // takes only the remaining fields from the incoming mark.
                bookMark.setId(serverMark.getId());
                bookMark.setContentType(serverMark.getContentType());
                bookMark.setStatus(serverMark.getStatus());
                bookMark.setBookMarkType(serverMark.getBookMarkType());
                bookMark.setLogoUrl(serverMark.getLogoUrl());
                updateBookMark(bookMark);
            }
        }
    }

    /**
     * Walks every mark newest first and returns, once per book, that book's newest mark whose type
     * is not 0. Books with only type-0 marks are left out, and an empty table gives null. Each
     * book is placed where its newest mark of any type falls. For example, if book A has a type-0
     * mark at 500 and a type-1 mark at 100, and book B has a type-1 mark at 300, the result is A's
     * mark at 100, then B's at 300.
     */
    public List<BookMark> getShelfBookMark() {
        List<BookMark> tempListForAll = new ArrayList<>();
        List<BookMark> finalListForAll = new ArrayList<>();
        LongSparseArray<BookMark> bookMarkLongSparseArray = new LongSparseArray<>();

        Cursor cursor = query("MARK", null, null, null, null, null, "date DESC");
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        while (cursor.moveToNext()) {
            BookMark bookMark = getBookMark(cursor);
            tempListForAll.add(bookMark);
        }
        cursor.close();
        for (int i = 0; i < tempListForAll.size(); i++) {
            BookMark bookMark = tempListForAll.get(i);
                    // The sparse array, keyed by book id, records which books already have an
                    // entry, so older marks of the same book are skipped.
                    if (bookMark.getBookMarkType() != 0) {
                        if (bookMarkLongSparseArray.get(bookMark.getBookId()) == null) {
                            bookMarkLongSparseArray.put(bookMark.getBookId(), bookMark);
                            finalListForAll.add(bookMark);
                        }
                    } else {
                        if (bookMarkLongSparseArray.get(bookMark.getBookId()) == null) { //书架上没有该书籍
                            for (int j = i + 1; j < tempListForAll.size(); j++) { //该书籍最新的书签是系统书签，查找其后的非系统书签
                                BookMark bookMark1 = tempListForAll.get(j);
                                if (bookMark1.getBookId() !=  bookMark.getBookId()) {
                                    continue;
                                }
                                // Once a mark is taken, its book id is in the array, so the outer
                                // loop skips this same mark when it reaches it later.
                                if (bookMark1.getBookMarkType() != 0 && bookMarkLongSparseArray.get(bookMark.getBookId()) == null) {
                                    bookMarkLongSparseArray.put(bookMark1.getBookId(), bookMark1);
                                    finalListForAll.add(bookMark1);
                                    break;
                                }
                            }
                        }
                    }

        }
        return finalListForAll;
    }

    /**
     * Counts the book's type 1 and type 2 rows, leaving type 0 out. An id of -1 gives 0 without a
     * query.
     */
    public int getShelfBookMark(long bookID) {
        if (bookID == -1) {
            return 0;
        }
        Cursor cursor = query("MARK", null, "book_id=? AND (type=2 OR type=1)", new String[] {String.valueOf(bookID)}, null, null, null);
        int bookmarkNum = cursor.getCount();
        cursor.close();
        return bookmarkNum;
    }

    /**
     * Removes the book's type 1 and type 2 rows, keeps its type-0 row, and returns the number of
     * rows removed.
     */
    public int deleteShelfBookMark(long bookID) {
        if (bookID == -1) {
            return 0;
        }
        return delete("MARK", "book_id=? AND (type=2 OR type=1)", new String[] {String.valueOf(bookID)});
    }

    /**
     * Returns the first row with that mark_id, or null for -1 or when nothing matches.
     */
    public BookMark queryBookMarkByServerId(long serverId) {
        if (serverId == -1) {
            return null;
        }
        Cursor cursor = query("MARK", null, "mark_id=?", new String[] {String.valueOf(serverId)}, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        BookMark bookMark = null;
        if (cursor.moveToNext()) {
            bookMark = getBookMark(cursor);
        }
        cursor.close();
        return bookMark;
    }

    /**
     * Returns only type-1 marks, newest first. A negative id or an empty result gives null rather
     * than an empty list.
     */
    public List<BookMark> getBookMarksFromBook(long bookID) {
        if (bookID < 0) {
            return null;
        }
        Cursor cursor = query("MARK", null, "book_id=? AND type=1", new String[] {String.valueOf(bookID)}, null, null, "date DESC");
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        List<BookMark> list = new ArrayList<BookMark>();
        while (cursor.moveToNext()) {
            list.add(getBookMark(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the type-1 marks of one chapter in no requested order. Only bookID is checked for
     * negatives, and an empty result gives null.
     */
    public List<BookMark> getBookMarksFromChapter(long bookID, long chapterID) {
        if (bookID < 0) {
            return null;
        }
        Cursor cursor = query("MARK", null, "book_id=? AND chapter_id=? AND type=1",
                new String[] {String.valueOf(bookID), String.valueOf(chapterID)}, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        List<BookMark> list = new ArrayList<BookMark>();
        while (cursor.moveToNext()) {
            list.add(getBookMark(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Unlike the other lookups, this does no id check. It returns the first row of that type for
     * the book, or null.
     */
    public BookMark getBookMarkByType(long bookID, int markType) {
        Cursor cursor = query("MARK", null, "book_id=? AND type=?",
                new String[] {String.valueOf(bookID), String.valueOf(markType)}, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        BookMark bookMark = null;
        if (cursor.moveToNext()) {
            bookMark = getBookMark(cursor);
        }
        cursor.close();
        return bookMark;
    }

    /**
     * Works like getBookMarkByType with type 0, except that a negative id returns null without a
     * query.
     */
    public BookMark getSystemBookMark(long bookID) {
        if (bookID < 0) {
            return null;
        }
        Cursor cursor = query("MARK", null, "book_id=? AND type=0", new String[] {String.valueOf(bookID)}, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        BookMark bookMark = null;
        if (cursor.moveToNext()) {
            bookMark = getBookMark(cursor);
        }
        cursor.close();
        return bookMark;
    }

    /**
     * Keeps a single type-0 row per book by updating the existing one in place. It returns the new
     * row id after an insert, but the count of updated rows after an update, so the result means
     * different things in the two cases.
     */
    public long saveSystemBookMark(BookMark bookMark) {
        if (bookMark.getBookId() < 0) {
            return -1;
        }
        long id;
        BookMark oldBookMark = getSystemBookMark(bookMark.getBookId());
        if (oldBookMark == null) {
            id = saveBookMark(bookMark);
        } else {
            bookMark.setId(oldBookMark.getId());
            id = updateBookMark(bookMark);
        }
        return id;
    }

    /**
     * An id above 0 is treated as an existing row and updated, returning the count changed.
     * Otherwise the mark is inserted, the new row id is stored on the mark, and that id is
     * returned.
     */
    public long saveBookMark(BookMark mark) {
        if (mark == null) {
            return -1;
        }
        if (mark.getId() > 0) {
            return updateBookMark(mark);
        } else {
            long id = insert("MARK", null, getMarkContent(mark));
            mark.setId(id);
            return id;
        }
    }

    /**
     * Deletes each mark by local _id and sums the rows removed. Marks with an id of -1 or less are
     * skipped, and a null list gives 0.
     */
    public int deleteMarks(List<BookMark> list) {
        if (list == null) {
            return 0;
        }
        int num = 0;
        for (BookMark bookMark: list) {
            long id = bookMark.getId();
            if (id > -1) {
                num += delete("MARK", "_id=?", new String[] {String.valueOf(id)});
            }
        }
        return num;
    }

    /**
     * Rewrites every mapped column of the row with that _id. It returns 0 for an id of -1 or less.
     */
    public int updateBookMark(BookMark mark) {
        if (mark == null) {
            return 0;
        }
        long id = mark.getId();
        if (id > -1) {
            return update("MARK", getMarkContent(mark), "_id=?", new String[] {String.valueOf(id)});
        }
        return 0;
    }

    /**
     * Removes all marks, of every type and book.
     */
    public void clear() {
        delete("MARK", null, null);
    }

    /**
     * Reads columns by name, so the cursor must hold all columns. Status is never read, so it
     * keeps whatever value a new BookMark starts with.
     */
    private BookMark getBookMark(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        BookMark bookMark = new BookMark();
        bookMark.setId(cursor.getInt(cursor.getColumnIndex("_id")));

        bookMark.setServerId(cursor.getInt(cursor.getColumnIndex("mark_id")));
        bookMark.setBookId(cursor.getLong(cursor.getColumnIndex("book_id")));
        bookMark.setChapterId(cursor.getLong(cursor.getColumnIndex("chapter_id")));
        bookMark.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
        bookMark.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        bookMark.setBookMarkName(cursor.getString(cursor.getColumnIndex("mark_data")));
        bookMark.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
        bookMark.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
        bookMark.setBookMarkType(cursor.getInt(cursor.getColumnIndex("type")));
        bookMark.setContentType(cursor.getInt(cursor.getColumnIndex("content_type")));
        bookMark.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
        bookMark.setLogoUrl(cursor.getString(cursor.getColumnIndex("logo_url")));

        // mark_id is read again here as a long, and this is the value the object keeps.
        bookMark.setServerId(cursor.getLong(cursor.getColumnIndex("mark_id")));
        return bookMark;
    }

    public static ContentValues getMarkContent(BookMark mark) {
        if (mark == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        // An id of -1 leaves _id out, so an insert lets the table assign the key. Status has no
        // column and is not stored.
        if (mark.getId() != -1) {
            values.put("_id", mark.getId());
        }

        values.put("mark_id", mark.getServerId());
        values.put("book_id", mark.getBookId());
        values.put("chapter_id", mark.getChapterId());
        values.put("position", mark.getPosition());
        values.put("mark_data", mark.getBookMarkName());
        values.put("date", mark.getDate());
        values.put("chapter_name", mark.getChapterName());
        values.put("book_name", mark.getBookName());
        values.put("type", mark.getBookMarkType());
        values.put("content_type", mark.getContentType());
        values.put("author", mark.getAuthor());
        values.put("logo_url", mark.getLogoUrl());

        return values;
    }

}
