package com.quavivex.android.sfreader.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 成套书籍中与当前书相邻的书：relationShip 1 为前一本，2 为后一本
 */
public class ContentFromSeries implements Serializable {
	public ArrayList<ContentInfo> contentInfoList;
}
