/*
 * Serializable chapter record; toString yields the chapter name, so a null name prints as an empty
 * string instead of "null".
 */
package com.quavivex.android.sfreader.data;

import android.text.TextUtils;

import java.io.Serializable;

public class ChapterInfo implements Serializable{

	/**
	 * ChapterInfo的ID
	 */
	public String chapterID;
	/**
	 * 章节标题
	 */
	public String chapterName;
	/**
	 * 章节类型
	 */
	public int type;
	/**
	 * 章节内容
	 */
	public String content;
	/**
	 * 断章标记：是否够量，true表示够量，false表示不够量
	 */
	public boolean isEnough;
	/**
	 * 是否为预约章节
	 */
	public boolean isBespoken = false;

	@Override
	public String toString() {
		return TextUtils.isEmpty(chapterName) ? "" : chapterName;
	}

}
