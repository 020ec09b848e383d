package com.netease.nimlib.sdk;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
public enum StatusCode {
    UNLOGIN, LOGINING, LOGINED,
    /** The account signed in on another device. */
    KICKOUT;

    /** The SDK won't sign in again by itself: the user has to. */
    public boolean wontAutoLogin() {
        return this == KICKOUT;
    }
}
