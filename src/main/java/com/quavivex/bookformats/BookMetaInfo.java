/*
 * Holds one book's metadata in public fields with no checks. The few getters and setters only read
 * and write those same fields, so code may use either route.
 */
package com.quavivex.bookformats;

import com.quavivex.android.sfreader.data.VolumnInfo;

import java.util.ArrayList;

/**
 * 书籍元数据
 */
public class BookMetaInfo {
	/** 书籍ID，setBookId 设置 */
	public String contentId;
	public String bookTitle;
	public String author;
	public String publishDate;
	/** 版式类型："流式" 或 "版式"；在线书籍为内容类型 */
	public String type;
	/** 书籍类型：书籍、漫画、杂志 */
	public String bookType;
	public boolean chargeFlag;
	public int chargeFirstNum;
	public String bookSeries;
	public String price;
	public String offersPrice;
	public String readPointPrice;
	public boolean isOrdered;
	public boolean isFinished;
	public String coverUrl;
	public String seriesId;
	public String seriesName;
	/**
	 * Null until someone assigns it; nothing here creates the list.
	 */
	public ArrayList<VolumnInfo> volumnList;

	/**
	 * The id is stored in contentId; there is no separate bookId field.
	 */
	public void setBookId(String bookId) {
		this.contentId = bookId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
}
