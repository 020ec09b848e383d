package com.quavivex.android.sfreader.net;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * 下载数据流及其总字节数
 */
public class DownloadInputStream extends FilterInputStream {
	private long totalSize;
	private boolean supportResume;

	public DownloadInputStream(InputStream in, long totalSize, boolean supportResume) {
		super(in);
		this.totalSize = totalSize;
		this.supportResume = supportResume;
	}

	public long getTotalSize() {
		return totalSize;
	}

	/** 是否可从断点继续下载 */
	public boolean isSupportResume() {
		return supportResume;
	}
}
