/*
 * Keeps a search history of at most 30 words, newest first, using the query, insert, update and
 * delete methods inherited from BaseDao. addSearchHistory shortens a word to 64 characters. It
 * then either refreshes the timestamp of an existing entry, or inserts a new row and evicts the
 * oldest row once the cap is reached. getAllHistory returns the words ordered by search_time,
 * newest first.
 */
package com.norsavik.android.core.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class UserSearchDao extends BaseDao {

    public static String createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS table_user_search ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "search_word VARCHAR(128), "
                + "search_time BIGINT DEFAULT 0 "
                + ");";

        return sql;
    }

    public UserSearchDao() {
    }

    public List<String> getAllHistory(){
        List<String> list = new ArrayList<>();
        // Sorting by search_time DESC puts the most recently added or refreshed word first.
        Cursor cursor = query("table_user_search", null, null, null, null, null, "search_time DESC ");
        while (cursor.moveToNext()){
            String word = cursor.getString(cursor.getColumnIndex("search_word"));
            list.add(word);
        }
        cursor.close();
        return list;
    }

    private List<Integer> getHistoryIds(){
        List<Integer> list = new ArrayList<>();
        Cursor cursor = query("table_user_search", null, null, null, null, null, "search_time DESC ");
        while (cursor.moveToNext()){
            Integer id = cursor.getInt(cursor.getColumnIndex("_id"));
            list.add(id);
        }
        cursor.close();
        return list;
    }

    private int updateByWord(String word){
        ContentValues values = new ContentValues();
        values.put("search_time", System.currentTimeMillis());
        return update("table_user_search", values, "search_word = ? ",new String[]{word});
    }

    private void insertRow(String word){
        ContentValues values = new ContentValues();
        values.put("search_word", word);
        values.put("search_time", System.currentTimeMillis());
        insert("table_user_search", null, values);
    }

    public boolean addSearchHistory(String word){
        // The ids are read before any write, so the last id is the oldest entry as it stood before
        // this call. Example: with 30 rows and a new word, a 31st row is inserted and that oldest
        // id is deleted, leaving 30.
        List<Integer> list_id = getHistoryIds();
        // Truncating before the lookup means two long words that share their first 64 characters
        // count as the same entry.
        if(word.length() > 64){
            word = word.substring(0, 64);
        }
        // update returns the number of rows that already hold this word; every such row gets the
        // new time.
        int num = updateByWord(word);

        // Returns true only when a new row was inserted, and false when an existing entry was just
        // refreshed.
        if(num <= 0){
            if(list_id.size() < 30){
                // update 0 row , insert a row
                insertRow(word);
            }else{
                // update 0 row , insert a row, delete last row
                insertRow(word);
                deleteSearchWord(list_id.get(list_id.size() - 1));
            }
            return true;
        }

        // update success
        return false;
    }

    private void deleteSearchWord(int id){
        delete("table_user_search", "_id = ? ", new String[]{id + ""});
    }

    /**
     * Passing null as the where clause deletes every history row.
     */
    public void cleanAllHistory(){
        delete("table_user_search", null, null);
    }
}
