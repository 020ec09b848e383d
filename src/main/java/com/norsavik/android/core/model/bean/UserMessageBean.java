/*
 * Holds one user message and is Serializable, so it can be passed whole. msgType is text, so a
 * type is compared as a string such as "5", not as a number. createTime and modifyTime are also
 * text: DateUtils.convertTimeToFormat(String) can format them and returns anything unparseable
 * unchanged. objectId, createTime and bookType are public as well as having accessors.
 */
package com.norsavik.android.core.model.bean;

import java.io.Serializable;

/**
 * 用户消息：msgType 1 书籍/音频，2 要闻，3 视频，4 云盘文件，5 通知，6 链接，7 书籍；时间为毫秒数文本
 */
public class UserMessageBean implements Serializable {

    private long id;
    private String title;
    private String msgContent;
    private String msgType;
    public String objectId;
    private String modifyTime;
    public String createTime;
    public String bookType;
    private int readState;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }
}
