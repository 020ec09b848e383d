/*
 * Reads and writes the envelope of the app's custom messages. packData wraps a type number and an
 * optional data object into JSON. parse reads that JSON back, picks the attachment class by type
 * and passes it the data object.
 */
package com.norsavik.android.sfreader.nim.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * Turns the JSON of a received custom message back into its attachment: type 2 burn-after-reading file,
 * 5 share, 6 personal card. Other types give null.
 */
public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        // Malformed JSON, or any RuntimeException thrown by an attachment constructor, is caught
        // below and gives null.
        try {
            JSONObject object = JSON.parseObject(json);
            // Null when the key is missing; each attachment constructor receives it as it is.
            JSONObject data = object.getJSONObject(KEY_DATA);
            // getIntValue gives 0 for a missing type, which falls to default and returns null.
            switch (object.getIntValue(KEY_TYPE)) {
                case 2:
                    return new SnapChatAttachment(data);
                case 5:
                    return new ShareCustomAttachment(data);
                case 6:
                    return new CardCustomAttachment(data);
                default:
                    return null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        // With null data the key is left out, so parse later passes null to the attachment.
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
