/*
 * Describes one book on the user's shelf: its id, name, type, author, cover, the chapter reached
 * and a saved value.
 */
package com.norsavik.android.core.model.bean;

/**
 * 我的书架实体
 */

public class ShelfBean {

    /**
     * author : 作者
     * bookName : 创业者的心路新历程
     * bookType : 1 # 1.图文 2.音频
     * chapterId : 45 #章节id
     * cover : http://images.example/cover.jpg
     * value : {} #保存的值
     */

    private long bookId;
    private String bookName;
    /**
     * bookType is a String here, so checks compare text.
     */
    private String bookType;
    private String author;
    private String cover;
    private long chapterId;
    /**
     * value is kept as an opaque string; nothing here parses it.
     */
    private String value;

    public long getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookType() {
        return bookType;
    }

    public String getAuthor() {
        return author;
    }

    public String getCover() {
        return cover;
    }

    public long getChapterId() {
        return chapterId;
    }

    public String getValue() {
        return value;
    }
}
