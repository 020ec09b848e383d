package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
/** Turns the JSON of a received custom message back into its attachment; the app registers one with MsgService. */
public interface MsgAttachmentParser extends java.io.Serializable {
    MsgAttachment parse(String attach);
}
