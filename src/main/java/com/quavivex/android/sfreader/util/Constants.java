/*
 * Storage paths under an "sfreader" folder in external storage.
 */
package com.quavivex.android.sfreader.util;

import android.os.Environment;

/**
 * SD 卡上的书籍目录，均以 "/" 结尾
 */
public class Constants {
	/**
	 * Set once when the class loads; a later change to the external storage location is not picked
	 * up.
	 */
	public static final String BOOKS_ROOT = Environment.getExternalStorageDirectory() + "/sfreader/";
	/** 下载的书籍 */
	public static final String BOOKS_DOWNLOAD = BOOKS_ROOT + "download/";
	/** 字体 */
	public static final String BOOKS_FONTS = BOOKS_ROOT + "fonts/";
	/** 在线阅读缓存 */
	public static final String BOOKS_ONLINE = BOOKS_ROOT + "online/";
}
