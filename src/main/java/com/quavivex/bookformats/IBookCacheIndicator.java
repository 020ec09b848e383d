package com.quavivex.bookformats;

/**
 * 章节缓存情况
 */
public interface IBookCacheIndicator {
	/** 已缓存的章节内容长度，未缓存为 0 */
	int getChapterCachedSize(int chapterIndex);
}
