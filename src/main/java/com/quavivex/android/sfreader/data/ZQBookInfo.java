/*
 * Serializable book listing record. Unset strings are "" instead of null, except for display
 * defaults: a rating of "9.0", a popularity of "10000" and bookType "1".
 */
package com.quavivex.android.sfreader.data;

import java.io.Serializable;

public class ZQBookInfo implements Serializable {

	public String tagName = "";
	public String recommend = "";
	/**书籍ID**/
	public String bookId = "";
	/**书籍封面**/
	public String bookCover = "";
	public String longIntro = "";
	/**作者**/
	public String bookAuthor = "";
	/**简介**/
	public String shortIntro = "";
	/**分类**/
	public String firstSortName = "";
	public String secondSortName = "";
	public String columnName = "";
	public String bookMark = "9.0";//评分，默认值9.0
	public String popularityCount = "10000";//人气，默认值10000
	public String keyWords = "";
	public String period = "";
	public String bookName = "";//书名
	public String editorRecommend = "";
	/**
	 * bookType (a string) and bookType2 (an int) are separate fields using the same 1/2 codes;
	 * nothing in this class keeps them in step.
	 */
	public String bookType = "1";//1:UMD转换，2:阅读接口
	public int bookType2;//1:UMD转换 2:阅读接口
	public int reserved = 0;//系统保留字段
}
