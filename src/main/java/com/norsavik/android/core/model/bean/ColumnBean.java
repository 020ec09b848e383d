/*
 * Holds one bookstore column with getters only. Its id, name and cover are filled from outside.
 */
package com.norsavik.android.core.model.bean;

/**
 * 书城栏目
 */
public class ColumnBean {

    private long id;
    private String name;
    private String cover;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }
}
