/*
 * Carries book details returned with an answer result: shared metadata plus one media-specific
 * part, audioInfo or graphicBook, with type telling which applies. Fields are public and start as
 * empty strings, zero or null.
 */
package com.norsavik.android.core.model.bean;

/**
 * 答题接口图书信息
 */

public class AudioBookInfoBean {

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
    public String cover = "";
    public String desc = "";
    public long id = 0;
    public String name = "";
    /**
     * type is a String, so checks must compare text such as "2", not ints.
     */
    public String type = ""; //书籍类型（1：图文；2：音频；3：微课；4：混排）
    public String twoLevelClassification = "";//二级分类名称
    public String primaryClassification = "";//一级分类名称


    /**
     * Returns null unless audioInfo was filled.
     */
    public AudioInfo getAudioInfo() {
        return audioInfo;
    }


    public String getAuthor() {
        return author;
    }

    public String getCover() {
        return cover;
    }

    public String getDesc() {
        return desc;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * 书籍类型 （1：图文；2：音频；3：微课；4：混排）
     */
    public String getType() {
        return type;
    }

    public String getPrimaryClassification() {
        return primaryClassification;
    }
}
