package com.quavivex.android.sfreader.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 卷目录信息
 */
public class VolumnInfo implements Serializable{

	/**
	 * 卷id
	 */
	public String volumnID;
	/**
	 * 卷名称
	 */
	public String volumnName;
	/**
	 * 卷结构类型：1=单卷;2=多卷;3=各种扩展
	 */
	public int type;
	/**
	 * 章节目录
	 */
	public ArrayList<ChapterInfo> chapterInfoList;
	
}
