package com.netease.nimlib.sdk;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
/** How an incoming message is shown in the status bar; the entrance activity gets the messages on a tap. */
public class StatusBarNotificationConfig {
    public Class<? extends android.app.Activity> notificationEntrance;
    /** One notification for all chats when true, else one per chat. */
    public boolean notificationFolded = true;
    public int notificationColor;
    public int notificationSmallIconId;
    public int ledARGB = -1;
    public int ledOnMs = -1;
    public int ledOffMs = -1;
    public boolean showBadge = true;
}
