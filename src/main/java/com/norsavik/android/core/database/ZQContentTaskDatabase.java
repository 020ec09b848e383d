/*
 * Static helpers over table_user_task that use the shared db connection inherited from BaseDao,
 * each calling ensureDatabaseOpen before touching it. Each row holds a task_id, its content and an
 * accumulated task_time. insertOrUpdateContentTask upserts a row by id.
 * tryOnlyUpdateTaskContentTime adds elapsed minutes to every row with the given content and sends
 * a change notification for each one. For both delete and find, an id of 0 means all rows.
 */
package com.norsavik.android.core.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norsavik.android.core.model.bean.ContentTaskBean;
import com.norsavik.android.core.utils.ZQDatabaseUtils;

import java.util.ArrayList;

// 所有用户task信息
public class ZQContentTaskDatabase extends BaseDao {

    /**
     * 插入或更新一个contentTask
     */
    public static void insertOrUpdateContentTask(long id, String content, long time) {
        ensureDatabaseOpen();

        ContentValues values = new ContentValues();
        values.put("task_id", id);
        values.put("task_time", time);
        values.put("task_content", content);

        // The upsert is done as a query followed by a write. Because task_id is not unique, the
        // update branch rewrites every row that carries this id.
        Cursor queryCursor = db.query("table_user_task", null, "task_id= ?",
                new String[]{id + ""}, null, null, null);
        if (null != queryCursor) {
            if (queryCursor.getCount() > 0) {
                db.update("table_user_task",values, "task_id= ?", new String[]{id + ""});
            } else {
                db.insert("table_user_task", null, values);
            }
            queryCursor.close();
        }
    }


    /**
     * 通过内容更新task time
     */
    public static void tryOnlyUpdateTaskContentTime(String content, long time) {
        ensureDatabaseOpen();
        Cursor queryCursor = db.query("table_user_task", null, "task_content= ?",
                new String[]{content}, null, null, null);
        if (null != queryCursor) {
            while (queryCursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // Integer division drops partial minutes. Example: 150000 ms gives 150 s, which
                // gives 2 minutes, so the 30 extra seconds are lost; any value under 60000 adds
                // nothing.
                long minutes = time / 1000 / 60;// 毫秒转分钟
                values.put("task_content", content);
                values.put("task_time", queryCursor.getLong(queryCursor.getColumnIndex("task_time")) + minutes);
                // Narrowing by task_id as well as content updates only the row under the cursor,
                // which adds this row's own stored time to the minutes.
                db.update("table_user_task", values, "task_content= ? AND task_id= ?",
                        new String[]{content, queryCursor.getLong(queryCursor.getColumnIndex("task_id")) + ""});
                // One notification is sent per matching row, after that row's update.
                ZQDatabaseUtils.notifyUserTaskDataChange(queryCursor.getLong(queryCursor.getColumnIndex("task_id")));
            }
            queryCursor.close();
        }
    }



    /**
     * 根据id删除一个task info，id为0时删除全部
     */
    public static void deleteContentTask(long id) {
        ensureDatabaseOpen();
        if (0L == id) {
            db.delete("table_user_task", null, null);
        } else {
            db.delete("table_user_task", "task_id= ?",
                    new String[]{id + ""});
        }
    }


    /**
     * 查询单条或多条ContentTask
     */
    public static ArrayList<ContentTaskBean.ContentTaskInfo> findContentTaskInfo(long id) {
        ensureDatabaseOpen();
        ArrayList<ContentTaskBean.ContentTaskInfo> taskInfos = new ArrayList<>();
        Cursor queryCursor = null;
        // An id of 0 selects every task; any other id selects the rows with that task_id.
        if (0L == id) {
            queryCursor = db.query("table_user_task", null, null,
                    null, null, null, null);
        } else {

            queryCursor = db.query("table_user_task",
                    null, "task_id= ?",
                    new String[]{id + ""}, null, null, null);
        }
        if (null != queryCursor) {
            while (queryCursor.moveToNext()) {

                // getColumnIndexOrThrow throws if a column is missing. The catch then skips that
                // row and moves on, so a bad row is dropped without failing the whole list.
                try {
                    ContentTaskBean.ContentTaskInfo taskInfo = new ContentTaskBean.ContentTaskInfo();
                    taskInfo.id = queryCursor.getLong(queryCursor.getColumnIndexOrThrow("task_id"));
                    taskInfo.userTime = queryCursor.getLong(queryCursor.getColumnIndexOrThrow("task_time"));
                    taskInfo.content = queryCursor.getString(queryCursor.getColumnIndexOrThrow("task_content"));
                    taskInfos.add(taskInfo);
                } catch (Exception e) {

                }
            }
            queryCursor.close();
        }
        return taskInfos;
    }
}
