/*
 * Holds part of a book record: common metadata, status and timestamps, and optional audio or
 * graphic details. Every field is public with a non-null default except the two detail objects.
 */
package com.norsavik.android.core.model.bean;

/**
 * 图书信息(部分)
 */

public class BookInfoBean {

    /**
     * graphicBook : null
     * type: 1 : 图书
     * type: 2 ：音频
     * type: 3 ：微课
     * type: 4 ；混排
     */

    public AudioInfo audioInfo = null; // (音图书类型为2)
    public GraphicBookBean graphicBook = null; //(图文图书类型为1)
    public String author = "";
    public long bookId = 0;
    /**
     * bookType is an int here, unlike the String type used in AudioBookInfoBean.
     */
    public int bookType = 0;
    public String cover = "";
    public String createTime = "";
    public String desc = "";
    public long id = 0;
    public String isDelete = "";
    public String keyWords = "";
    public String name = "";
    public String recommend = "";
    /**
     * status starts at 1 rather than 0.
     */
    public int status = 1;
    public String updateTime = "";
    public String twoLevelClassification = "";//二级分类名称
    public String primaryClassification = "";//一级分类名称

    public GraphicBookBean getGraphicBook() {
        return graphicBook;
    }
}
