package com.norsavik.android.sfreader.nim.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the main screen that a chat unread count changed, so that it redraws the chat tab's badge and the
 * launcher icon's (ZQMainActivity listens for this broadcast).
 */
public class ZQNimReminderManager {

    private static final String ACTION_REMIND = "com.norsavik.android.sfreader.BROADCAST";
    private static final ZQNimReminderManager INSTANCE = new ZQNimReminderManager();

    public static ZQNimReminderManager getInstance() {
        return INSTANCE;
    }

    /** The unread system messages (requests) changed. */
    public void updateContactUnreadNum(int unreadNum) {
        remind();
    }

    /** The unread messages of the chats changed. */
    public void updateSessionUnreadNum(int unreadNum) {
        remind();
    }

    private void remind() {
        Context context = ZQNimUtils.getContext();
        context.sendBroadcast(new Intent(ACTION_REMIND).setPackage(context.getPackageName()));
    }
}
