/*
 * Holds one chapter of text content with its id and name; read-only, with every field null until
 * filled.
 */
package com.norsavik.android.core.model.bean;

/**
 * 图文阅读返回内容实体
 */

public class BookContentBean {
    private String chapterContent; //章节内容
    private long chapterId;
    private String chapterName;

    public String getChapterContent() {
        return chapterContent;
    }

    public long getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }
}
