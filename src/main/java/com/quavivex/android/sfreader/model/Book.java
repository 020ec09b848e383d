package com.quavivex.android.sfreader.model;

import java.io.Serializable;

/**
 * 阅读器打开的书籍（Intent 参数 "extra_name_book"）
 */
public class Book implements Serializable {
	public String contentID;
	/** 来源：2 在线阅读，3 已下载，4 本地文件 */
	public int fromType;
	/** 文件路径，后缀决定格式插件 */
	public String filePath;
	public String name;
	public String author;
	/** 内容类型：1 书籍，2 漫画，3 版式杂志，4 连载，6 流式杂志，10 本地文本 */
	public String type;
	public String logoUrl;
	public String seriesId;
	public String seriesName;
	public String bookSeries;
	public String price;
	public String offersPrice;
	public String readPointPrice;
	public boolean isNeedBuy;
	public boolean isOrdered;
	public boolean isFinished;
	public long file_size;
}
