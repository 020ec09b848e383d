/*
 * Holds a contact card (account id, avatar URL, name, department) and converts it to and from JSON
 * under "personalCard_" keys. Received data goes through the JSONObject constructor and parseData,
 * and a card built locally uses the field constructor. getTagMsg gives a short bracketed summary
 * that depends on whether a name is set.
 */
package com.norsavik.android.sfreader.nim.session.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * 个人名片自定义消息Attachment
 */
public class CardCustomAttachment extends CustomAttachment {

    private String accId;
    private String coverUrl;
    private String name;
    private String departName;


    public CardCustomAttachment(JSONObject data) {
        // Both constructors pass the same type code to the base class.
        super(6);
        parseData(data);
    }

    public CardCustomAttachment(String accId, String coverUrl, String name,String departName) {
        super(6);
        this.accId = accId;
        this.coverUrl = coverUrl;
        this.name = name;
        this.departName = departName;
    }


    @Override
    protected void parseData(JSONObject data) {
        // fastjson's getString returns null for a missing key, so an absent key leaves the
        // matching field null.
        this.accId = data.getString("personalCard_accid");
        this.coverUrl = data.getString("personalCard_coverUrl");
        this.name = data.getString("personalCard_name");
        this.departName = data.getString("personalCard_department");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        try {
            // All four keys are always written; a null or empty field is sent as "" instead of
            // being left out.
            if (TextUtils.isEmpty(this.accId)) {
                data.put("personalCard_accid", "");//也可以不发
            } else {
                data.put("personalCard_accid", this.accId);
            }
            if (TextUtils.isEmpty(this.coverUrl)) {
                data.put("personalCard_coverUrl", "");
            } else {
                data.put("personalCard_coverUrl", this.coverUrl);
            }
            if (TextUtils.isEmpty(this.name)) {
                data.put("personalCard_name", "");
            } else {
                data.put("personalCard_name", this.name);
            }
            if (TextUtils.isEmpty(this.departName)) {
                data.put("personalCard_department", "");
            } else {
                data.put("personalCard_department", this.departName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    @Override
    public String getTagMsg() {
        // Gives "[X的名片]" for name "X", and "[个人名片]" when the name is null or empty.
        String tag = "[";
        if (!TextUtils.isEmpty(getName())) {
            tag = tag + getName() + "的名片";
        } else {
            tag = tag + "个人名片";
        }
        tag = tag + "]";
        return tag;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getAccId() {
        return accId;
    }

    public String getName() {
        return name;
    }

    public String getDepartName() {
        return departName;
    }
}
