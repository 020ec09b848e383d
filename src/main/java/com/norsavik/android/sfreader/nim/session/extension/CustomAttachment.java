package com.norsavik.android.sfreader.nim.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * Base of the app's own message attachments. It travels as {"type": type, "data": packData()}, and
 * CustomAttachParser turns that back into the subclass of its type.
 */
public abstract class CustomAttachment implements MsgAttachment {

    protected int type;

    protected CustomAttachment(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.packData(type, packData());
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();

    /** The text that stands for the message in the chat list, such as "[图书分享]". */
    public abstract String getTagMsg();
}
