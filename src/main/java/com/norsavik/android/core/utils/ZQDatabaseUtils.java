/*
 * Sends app-wide broadcasts through the CoreApplication context to signal that task, user action
 * or user message data changed. Each change has its own action string, and the task broadcast also
 * carries the task id.
 */
package com.norsavik.android.core.utils;

import android.content.Intent;

import com.norsavik.android.core.CoreApplication;

public class ZQDatabaseUtils {
    public static void notifyUserTaskDataChange(long taskId) {
        Intent intent = new Intent("content_task_data_change");
        // The id is put as a long extra under "task_id", so a receiver must read it back as a
        // long.
        intent.putExtra("task_id", taskId);
        CoreApplication.getInstance().sendBroadcast(intent);
    }

    public static void notifyUserActionDataChange() {
        Intent intent = new Intent("user_action_data_change");
        CoreApplication.getInstance().sendBroadcast(intent);
    }

    public static void notifyUserMessageDataChange() {
        Intent intent = new Intent("user_message_data_change");
        CoreApplication.getInstance().sendBroadcast(intent);
    }
}
