package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.model.IMMessage;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
/** Texts of the status bar notification chosen by the app; null keeps the SDK's own. */
public interface MessageNotifierCustomization {
    String makeNotifyContent(String nick, IMMessage message);

    String makeTicker(String nick, IMMessage message);

    String makeRevokeMsgTip(String revokeAccount, IMMessage item);
}
