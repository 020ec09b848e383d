/*
 * A FilterInputStream that adds no behaviour: every read, skip and close goes straight to the
 * wrapped stream.
 */
package com.quavivex.android.sfreader.net;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * 下载数据流（DownloadHttpEngine 传入的总字节数与是否可续传，无处读取）
 */
public class DownloadInputStream extends FilterInputStream {

	public DownloadInputStream(InputStream in, long totalSize, boolean supportResume) {
		super(in);
	}
}
