package com.quavivex.android.sfreader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 在线阅读的本地缓存：图片以网址的 hashCode 命名，章节文本以章节 ID 加 ".online" 命名
 */
public class OnlineReadUtil {
	public static String getCacheReadFilePath(String contentID, String fileName) {
		return CommonUtil.getOnlineFilePath(contentID, fileName);
	}

	public static String getCacheReadTextPath(String contentID, String chapterID) {
		return getCacheReadFilePath(contentID, chapterID) + ".online";
	}

	public static boolean isCacheReadImageExists(String contentID, String tag) {
		return FileUtil.isFileExists(getCacheReadFilePath(contentID, tag));
	}

	/** 取已下载的图片，未缓存时返回 null */
	public static Bitmap getCacheReadImage(String contentID, String imgUrl) {
		String path = getCacheReadFilePath(contentID, String.valueOf(imgUrl.hashCode()));
		return FileUtil.isFileExists(path) ? BitmapFactory.decodeFile(path) : null;
	}
}
