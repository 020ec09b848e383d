/*
 * Holds one bookmark or note record with getters only, so its fields are filled from outside, for
 * example by a JSON parser. The position and titles stay as JSON text in value, which this class
 * does not parse.
 */
package com.norsavik.android.core.model.bean;

/**
 * 服务器书签/笔记记录：value 为 JSON（位置、书名、章节名等）
 */
public class BookMarkBean {

    private long id;
    private long bookId;
    private long chapterId;
    private String name;
    private String content;
    private String value;
    private long modifyTimeStamp;

    public long getId() {
        return id;
    }

    public long getBookId() {
        return bookId;
    }

    public long getChapterId() {
        return chapterId;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getValue() {
        return value;
    }

    public long getModifyTimeStamp() {
        return modifyTimeStamp;
    }
}
