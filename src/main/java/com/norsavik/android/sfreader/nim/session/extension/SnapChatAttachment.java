/*
 * Converts a file attachment (path, md5, url, size) to JSON and wraps it with
 * CustomAttachParser.packData under type code 2. The JSONObject constructor reads the same keys
 * back through load.
 */
package com.norsavik.android.sfreader.nim.session.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

/**
 * 阅后即焚模式Attachment
 */
public class SnapChatAttachment extends FileAttachment {

    public SnapChatAttachment() {
    }

    public SnapChatAttachment(JSONObject data) {
        load(data);
    }

    @Override
    public String toJson(boolean send) {
        JSONObject data = new JSONObject();
        try {
            // 发送时不带本地路径
            if (!send) {
                if (!TextUtils.isEmpty(this.path)) {
                    data.put("path", this.path);
                }
            }
            if (!TextUtils.isEmpty(this.md5)) {
                data.put("md5", this.md5);
            }
            // url and size are always written, even when null or zero, while path and md5 are
            // skipped when empty.
            data.put("url", this.url);
            data.put("size", this.size);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return CustomAttachParser.packData(2, data);
    }

    private void load(JSONObject data) {
        this.path = data.getString("path");
        this.md5 = data.getString("md5");
        this.url = data.getString("url");
        // A missing size reads as 0, while the other missing keys give null.
        this.size = data.containsKey("size") ? data.getLong("size") : 0;
    }
}
