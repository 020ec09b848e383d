package com.netease.nimlib.sdk.msg.attachment;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
/** What a message carries besides text. It travels as the JSON that toJson gives. */
public interface MsgAttachment extends java.io.Serializable {
    String toJson(boolean send);
}
