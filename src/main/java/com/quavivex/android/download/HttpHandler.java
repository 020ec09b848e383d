package com.quavivex.android.download;

import com.quavivex.android.sfreader.net.DownloadInputStream;

/**
 * 下载模块取数据流的方式，由应用在 DownloadAPI.Setting.mHttpHandler 中设置
 */
public abstract class HttpHandler {
	/** 从 downloadStartPos 开始的下载流，无法下载时返回 null */
	public abstract DownloadInputStream getDownloadFileStream(String contentID, long downloadStartPos, long downloadId);
}
