/*
 * Holds one chapter's book and chapter identity, its text, and the ordered BookData items that cut
 * that text into runs and images. A parser fills it through the setters and addBookData.
 * getDataList hands back the live list, not a copy.
 */
package com.norsavik.android.reader.readerview.element;

import java.util.ArrayList;
import java.util.List;

/**
 * One parsed chapter: the whole text in content, and its text runs and images in reading order.
 */
public class BookChapterData {
    private long bookId;
    private String bookName;
    private String chapterName;
    private long chapterId;
    private int chapterIndex;
    private String author;
    private String logoUrl;
    /**
     * Starts empty rather than null, so getContent returns null only if setContent is given null.
     */
    private String content = "";
    /**
     * Starts as an empty list so that addBookData works without setDataList. setDataList swaps in
     * the given list, and later adds go into that list.
     */
    private List<BookData> dataList = new ArrayList<>();

    public void addBookData(BookData data) {
        dataList.add(data);
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the list itself, so any change the caller makes changes this chapter too.
     */
    public List<BookData> getDataList() {
        return dataList;
    }

    public void setDataList(List<BookData> dataList) {
        this.dataList = dataList;
    }
}
