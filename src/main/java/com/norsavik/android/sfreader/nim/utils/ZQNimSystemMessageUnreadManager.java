package com.norsavik.android.sfreader.nim.utils;

/**
 * The number of unread system messages, as the SDK last reported it.
 */
public class ZQNimSystemMessageUnreadManager {

    private static final ZQNimSystemMessageUnreadManager INSTANCE = new ZQNimSystemMessageUnreadManager();
    private int sysMsgUnreadCount;

    public static ZQNimSystemMessageUnreadManager getInstance() {
        return INSTANCE;
    }

    public int getSysMsgUnreadCount() {
        return sysMsgUnreadCount;
    }

    public synchronized void setSysMsgUnreadCount(int unreadCount) {
        sysMsgUnreadCount = unreadCount;
    }
}
