package com.netease.nimlib.sdk.auth;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
/** Another device signed in with the same account. A sign-in elsewhere signs this one out, so none is ever listed. */
public class OnlineClient implements java.io.Serializable {
}
