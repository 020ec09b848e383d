/*
 * Holds one item of a column with getters only. type picks book or audio as the class comment
 * lists. If the source omits type, the int stays 0, which matches none of the listed values.
 */
package com.norsavik.android.core.model.bean;

/**
 * 栏目内容：type 1、7 为书籍，2 为音频
 */
public class ColumnContentBean {

    private long id;
    private String title;
    private String desc;
    private String source;
    private String cover;
    private int type;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getSource() {
        return source;
    }

    public String getCover() {
        return cover;
    }

    public int getType() {
        return type;
    }
}
