/*
 * Holds one page of visited books: a total count and the per-book rows.
 */
package com.norsavik.android.core.model.bean;

import java.util.ArrayList;

/**
 * 足迹 内容任务
 */

public class FootprintBookBean {

    public int total;
    /**
     * Unlike ContentTaskBean.rows, this list has no initializer and is null until assigned.
     */
    public ArrayList<FootprintfBookInfo> rows;

    public FootprintBookBean() {
    }

    public static class FootprintfBookInfo {
        public String author;
        public long bookId;
        public String bookName;
        public String bookType;
        public String content;
        public String cover;
    }
}
