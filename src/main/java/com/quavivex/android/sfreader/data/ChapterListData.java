package com.quavivex.android.sfreader.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 书籍目录：分卷及其章节
 */
public class ChapterListData implements Serializable {
	public ArrayList<VolumnInfo> volumnInfoList;
}
