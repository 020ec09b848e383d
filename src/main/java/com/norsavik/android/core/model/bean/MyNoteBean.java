/*
 * Summarises a user's notes for one book: book id, name, author, cover and the note count.
 */
package com.norsavik.android.core.model.bean;

/**
 * 我的笔记
 */
public class MyNoteBean {
    /**
     * bookId : 文章ID
     * bookName: 书籍名称
     * author:作者
     * cover:图片
     * total: 笔记总数量
     */
    public long bookId = 0;
    /**
     * bookName and author have no getters here and are read through the public fields.
     */
    public String bookName = "";
    public String author = "";
    public String cover = "";
    public int total = 0;

    public long getBookId() {
        return bookId;
    }


    public String getCover() {
        return cover;
    }



    public int getTotal() {
        return total;
    }
}
