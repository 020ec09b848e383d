package com.quavivex.android.sfreader.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 内容详情中的推荐版块
 */
public class Block implements Serializable {
	public String blockName;
	public ArrayList<BlockContent> blockContentList;
}
