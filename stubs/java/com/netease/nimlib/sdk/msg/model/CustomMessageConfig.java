package com.netease.nimlib.sdk.msg.model;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
public class CustomMessageConfig implements java.io.Serializable {
    /** Whether the message adds to the unread count of its chat. */
    public boolean enableUnreadCount = true;
}
