package com.quavivex.android.sfreader.data;

import java.io.Serializable;

/**
 * 系列作品中的一本
 */
public class SerialContent implements Serializable {
	public String contentID;
	public String contentName;
	public String authorId;
	public String authorName;
	public String channelName;
	public String desc;
	public boolean isLastest;
	public String logoUrl;
}
