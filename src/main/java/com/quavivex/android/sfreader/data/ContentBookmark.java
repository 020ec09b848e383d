package com.quavivex.android.sfreader.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一本书在服务器上的全部用户书签
 */
public class ContentBookmark implements Serializable {
	public String contentID;
	public int totalCount;
	public ArrayList<Bookmark> bookmarkList = new ArrayList<Bookmark>();
}
