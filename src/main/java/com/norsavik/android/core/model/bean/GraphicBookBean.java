/*
 * Holds the text-book details of a book: author id, large cover, chapter count, completion flag,
 * long introduction and word count. It is read-only and Serializable.
 */
package com.norsavik.android.core.model.bean;

import java.io.Serializable;

/**
 * 图文图书信息
 */

public class GraphicBookBean implements Serializable {

    private String authorID;
    private String bigCover;
    private int chapterCount;
    /**
     * finished and wordCounts are Strings rather than a boolean and a number, so callers compare
     * or parse the text.
     */
    private String finished;  //完结还是未完结
    private String longIntroduction;
    private String wordCounts;

    public String getAuthorID() {
        return authorID;
    }

    public String getBigCover() {
        return bigCover;
    }

    public String getLongIntroduction() {
        return longIntroduction;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public String getFinished() {
        return finished;
    }

    public String getWordCounts() {
        return wordCounts;
    }
}
