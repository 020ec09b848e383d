/*
 * Defines the app's SQLite schema at version 1 in the file "zhdj.db" and exposes static init and
 * unInit, which open and close the shared connection through BaseDao. onCreate runs only when the
 * database file does not yet exist. It creates the tables whose SQL comes from SongDao and
 * UserSearchDao, plus four inline tables for tasks, messages, actions and logged-in users.
 * onUpgrade is empty, so raising the version number without adding code there leaves existing
 * tables as they are.
 */
package com.norsavik.android.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {


    public DBHelper(Context context) {
        super(context, "zhdj.db", null, 1);
    }

    public static void init(){
        BaseDao.ensureDatabaseOpen();
    }

    public static void unInit(){
        BaseDao.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SongDao.createTable());
        // The index is created after SongDao's table, because an index needs its table to exist
        // first.
        db.execSQL(SongDao.createIndex());
        db.execSQL(UserSearchDao.createTable());
        // 用户任务时间表
        String task_table = "CREATE TABLE IF NOT EXISTS table_user_task ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "task_id BIGINT DEFAULT 0, "
                + "task_content VARCHAR(128), "
                + "task_time BIGINT DEFAULT 0"
                + ");";
        // task_id is not declared unique, so this table can hold more than one row per task_id.
        db.execSQL(task_table);

        // 用户消息列表
        String message_table = "CREATE TABLE IF NOT EXISTS table_user_message ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "message_id BIGINT UNIQUE DEFAULT 0, "
                + "message_title VARCHAR(256), "
                + "message_type VARCHAR(32), "
                + "message_content VARCHAR(500), "
                + "message_modify_time VARCHAR(40), "
                + "message_object_id VARCHAR(128), "
                + "message_user_eid VARCHAR(32), "
                + "message_user_phone VARCHAR(32), "
                + "message_book_type VARCHAR(30), "
                + "message_read_state INTEGER DEFAULT 0 "
                + ");";
        // message_id is UNIQUE, so a second row with the same message_id violates the constraint
        // and is rejected.
        db.execSQL(message_table);

        // Action 表
        String action_table = "CREATE TABLE IF NOT EXISTS table_user_action ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "action_name VARCHAR(128), "
                + "action_params VARCHAR(128), "
                + "action_status INTEGER DEFAULT 0 "
                + ");";
        db.execSQL(action_table);
        // 已登录用户表
        String login_user_table = "CREATE TABLE IF NOT EXISTS table_user_info ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_phone VARCHAR(120) UNIQUE, "
                + "user_token VARCHAR(160), "
                + "user_icon VARCHAR(250), "
                + "user_company VARCHAR(120), "
                + "user_is_multi INTEGER DEFAULT 0, "
                + "user_eid VARCHAR(200) "
                + ");";
        // user_phone is UNIQUE, which keeps ZQUserInfoDatabase's lookup by phone to at most one
        // row.
        db.execSQL(login_user_table);
    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
