/*
 * Keeps reading digests in the DIGEST table, where each row has a local _id and a server id in
 * digest_id. synchronizeBookDigests merges incoming digests: it looks each one up by server id and
 * inserts it when unknown. When a stored copy exists, it overwrites that row, keeping its local
 * _id, only if the incoming copy is dated more than 30 minutes later. saveDigests, updateDigests
 * and deleteDigests work on the local _id, while getDigestsContent and getDigests map between
 * objects and rows. Both sync methods are synchronized on the instance, so one call's lookup and
 * write cannot interleave with another sync call on the same DAO.
 */
package com.norsavik.android.reader.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.norsavik.android.reader.readerview.bean.BookDigests;

import java.util.ArrayList;
import java.util.List;

public class BookDigestsDao extends BaseDao {
    /**
     * Returns schema text only. user_id, update_count and extra_data are created here, but this
     * class never writes or reads them.
     */
    public static String createTable() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append("DIGEST(")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("digest_id BIGINT,")
                .append("book_id BIGINT,")
                .append("chapter_id INTEGER DEFAULT -1,")
                .append("user_id INTEGER DEFAULT -1,")
                .append("position INTEGER DEFAULT -1,")
                .append("count INTEGER DEFAULT -1,")
                .append("msg TEXT,")
                .append("date BIGINT,")
                .append("color INTEGER DEFAULT -1,")
                .append("update_count INTEGER DEFAULT 0,")
                .append("content TEXT,")
                .append("chapter_name varchar(200),")
                .append("book_name varchar(200),")
                .append("author varchar(50),")
                .append("logo_url varchar(100),")
                .append("from_type INTEGER,")
                .append("extra_data TEXT")
                .append(");");
        return builder.toString();
    }

    /**
     * A null or empty list does nothing. Otherwise each element goes through the single-digest
     * sync in list order, while this lock is held for the whole list.
     */
    public synchronized void synchronizeBookDigests(List<BookDigests> digestsList) {
        if (digestsList == null || digestsList.size() == 0) {
            return;
        }
        for (BookDigests digests: digestsList) {
            synchronizeBookDigests(digests);
        }
    }

    public synchronized void synchronizeBookDigests(BookDigests digests) {
        if (digests == null) {
            return;
        }
        // A server id of -1 finds nothing, so such a digest is always inserted as a new row.
        BookDigests serverDigests = queryBookDigestsByServerId(digests.getServerId());

        if (serverDigests == null) {
            saveDigests(digests);
            return;
        }

        // If the stored copy is dated the same or later, it wins and the incoming digest is
        // dropped.
        if (serverDigests.getDate() >= digests.getDate()) {
            return;
        } else {
            // This is reached only when the incoming date is later, so the row is updated only
            // when the gap exceeds 1800000 ms (30 minutes). For example, with a stored date of
            // 1000000, an incoming 2500000 (gap 1500000) is skipped, while an incoming 3000000
            // (gap 2000000) overwrites the row.
            if (digests.getDate() <= serverDigests.getDate() || digests.getDate() > serverDigests.getDate() + 1800000) {
                // Gives the incoming object the stored local _id so that updateDigests targets the
                // existing row.
                digests.setId(serverDigests.getId());
                updateDigests(digests);
            }
        }
    }

    /**
     * Returns the first row with that digest_id, or null for -1 or when nothing matches.
     */
    public BookDigests queryBookDigestsByServerId(long serverId) {
        if (serverId == -1) {
            return null;
        }
        Cursor cursor = query("DIGEST", null, "digest_id=?", new String[] {String.valueOf(serverId)}, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        BookDigests digests = null;
        if (cursor.moveToNext()) {
            digests = getDigests(cursor);
        }
        cursor.close();
        return digests;
    }

    /**
     * A negative id or an empty result gives null rather than an empty list, so callers must check
     * for null. Rows come newest date first.
     */
    public List<BookDigests> getBookDigestsListFromBook(long bookID) {
        if (bookID < 0) {
            return null;
        }
        Cursor cursor = query("DIGEST", null, "book_id=?",
                new String[] {String.valueOf(bookID)}, null, null, "date DESC");
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        List<BookDigests> list = new ArrayList<BookDigests>();
        while (cursor.moveToNext()) {
            list.add(getDigests(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Follows the same null rules as getBookDigestsListFromBook, but the rows here are in no
     * requested order.
     */
    public List<BookDigests> getBookDigestsListFromChapter(long bookID, int chapterID) {
        if (bookID < 0 || chapterID < 0) {
            return null;
        }
        Cursor cursor = query("DIGEST", null, "book_id=? AND chapter_id=?",
                new String[] {String.valueOf(bookID), String.valueOf(chapterID)}, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        List<BookDigests> list = new ArrayList<BookDigests>();
        while (cursor.moveToNext()) {
            list.add(getDigests(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Inserts without checking for an existing row. It then writes the returned row id back into
     * the object, so a later updateDigests or deleteDigests can find that row.
     */
    public long saveDigests(BookDigests digests) {
        if (digests == null) {
            return -1;
        }
        long id = insert("DIGEST", null, getDigestsContent(digests));
        digests.setId(id);
        return id;
    }

    /**
     * Deletes by local _id, not by server id. An id of -1 or less deletes nothing and returns 0.
     */
    public int deleteDigests(BookDigests digests) {
        if (digests == null) {
            return 0;
        }

        long id = digests.getId();
        if (id > -1) {
            return delete("DIGEST", "_id=?", new String[] {String.valueOf(id)});
        }
        return 0;
    }

    /**
     * Rewrites every mapped column of the row with that local _id and returns the number of rows
     * changed. It returns 0 when the id is -1 or less.
     */
    public int updateDigests(BookDigests digests) {
        if (digests == null) {
            return 0;
        }
        long id = digests.getId();
        if (id > -1) {
            return update("DIGEST", getDigestsContent(digests), "_id=?", new String[] {String.valueOf(id)});
        }
        return 0;
    }

    /**
     * Removes every digest row, for all books.
     */
    public void clear() {
        delete("DIGEST", null, null);
    }

    /**
     * Mirrors getDigestsContent column by column. A null cursor gives null.
     */
    private BookDigests getDigests(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        BookDigests digests = new BookDigests();
        digests.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        digests.setServerId(cursor.getLong(cursor.getColumnIndex("digest_id")));
        digests.setBookId(cursor.getLong(cursor.getColumnIndex("book_id")));
        digests.setChapterId(cursor.getInt(cursor.getColumnIndex("chapter_id")));
        digests.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
        digests.setCount(cursor.getInt(cursor.getColumnIndex("count")));
        digests.setBGColor(cursor.getInt(cursor.getColumnIndex("color")));
        digests.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
        digests.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        digests.setContent(cursor.getString(cursor.getColumnIndex("content")));
        digests.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
        digests.setBookName(cursor.getString(cursor.getColumnIndex("book_name")));
        digests.setFromType(cursor.getInt(cursor.getColumnIndex("from_type")));
        digests.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
        digests.setUrl(cursor.getString(cursor.getColumnIndex("logo_url")));

        return digests;
    }

    public static ContentValues getDigestsContent(BookDigests digests) {
        if (digests == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        // An id of -1 leaves _id out, so an insert lets the table assign the key. Any other id is
        // written, which fixes the row key on insert.
        if (digests.getId() != -1) {
            values.put("_id", digests.getId());
        }
        values.put("book_id", digests.getBookId());
        values.put("chapter_id", (long) digests.getChapterId());
        values.put("count", digests.getCount());
        values.put("position", digests.getPosition());
        values.put("color", digests.getBGColor());
        values.put("msg", digests.getMsg());
        // The stored date is digests.getDate(), or the time of writing for a digest that has no
        // date yet, one just made in the reader.
        values.put("date", digests.getDate() != 0 ? digests.getDate() : System.currentTimeMillis());
        values.put("content", digests.getContent());
        values.put("chapter_name", digests.getChapterName());
        values.put("book_name", digests.getBookName());
        values.put("from_type", digests.getFromType());
        values.put("author", digests.getAuthor());
        values.put("logo_url", digests.getUrl());
        values.put("digest_id", digests.getServerId());

        return values;
    }
}
