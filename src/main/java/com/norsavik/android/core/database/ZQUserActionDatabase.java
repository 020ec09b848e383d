/*
 * Keeps a queue of user actions in table_user_action, where status 0 marks a pending action.
 * insertOrUpdateUserAction appends a pending row and notifies listeners. findUserActionInfo
 * returns only pending rows, either all of them or the one with a given _id.
 * updateUserActionStatus changes a row's status so that later finds skip it, and deleteUserAction
 * removes one row by _id, or every row when given 0.
 */
package com.norsavik.android.core.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norsavik.android.core.model.bean.UserActionBean;
import com.norsavik.android.core.utils.ZQDatabaseUtils;

import java.util.ArrayList;

// 所有用户action信息
public class ZQUserActionDatabase extends BaseDao {


    /**
     * 插入一个新的user action
     */
    public static void insertOrUpdateUserAction(String name, String path) {
        ensureDatabaseOpen();

        ContentValues values = new ContentValues();
        values.put("action_status", 0);
        values.put("action_name", name);
        values.put("action_params", path);
        // This always inserts: calling it twice with the same name and path creates two pending
        // rows.
        db.insert("table_user_action", null, values);
        ZQDatabaseUtils.notifyUserActionDataChange();
    }

    /**
     * 根据id删除一个action info，id为0时删除全部
     */
    public static void deleteUserAction(long id) {
        ensureDatabaseOpen();
        if (0L == id) {
            db.delete("table_user_action", null, null);
        } else {
            db.delete("table_user_action", "_id= ?",
                    new String[]{id + ""});
        }
    }


    /**
     * 查询单条或多条未处理的UserAction
     */
    public static ArrayList<UserActionBean> findUserActionInfo(long id) {
        ensureDatabaseOpen();
        ArrayList<UserActionBean> taskInfos = new ArrayList<>();
        Cursor queryCursor = null;
        if (0L == id) {
            // Only rows with status 0 are returned, and with no ORDER BY the order is whatever
            // SQLite yields.
            queryCursor = db.query("table_user_action", null, "action_status = ?", new String[]{"0"}, null, null, null);
        } else {
            queryCursor = db.query("table_user_action",
                    null,
                    "_id = ? AND action_status = ?",
                    new String[]{id + "", "0"},
                    null, null, null);
        }
        // Each returned bean carries the row's _id, so callers can pass it to
        // updateUserActionStatus or deleteUserAction.
        if (null != queryCursor) {
            while (queryCursor.moveToNext()) {
                UserActionBean actionBean = new UserActionBean();
                actionBean.actionId = queryCursor.getLong(queryCursor.getColumnIndex("_id"));
                actionBean.actionName = queryCursor.getString(queryCursor.getColumnIndex("action_name"));
                actionBean.actionParams = queryCursor.getString(queryCursor.getColumnIndex("action_params"));
                taskInfos.add(actionBean);
            }

            queryCursor.close();
        }
        return taskInfos;
    }

    public static void updateUserActionStatus(long actionId, int status) {
        ensureDatabaseOpen();

        ContentValues values = new ContentValues();
        // Any status other than 0 keeps the row out of findUserActionInfo. An id with no matching
        // row changes nothing.
        values.put("action_status", status);
        db.update("table_user_action", values, "_id= ?", new String[]{actionId + ""});
    }


}
