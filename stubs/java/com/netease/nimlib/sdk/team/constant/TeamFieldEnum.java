package com.netease.nimlib.sdk.team.constant;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
public enum TeamFieldEnum {
    Name, BeInviteMode
}
