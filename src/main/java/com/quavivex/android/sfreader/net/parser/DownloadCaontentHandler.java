/*
 * Reads url, filesize and ticketURL into one DownloadInfo, created at the first start tag of any
 * name. getDownloadInfo returns null if the parse saw no elements.
 */
package com.quavivex.android.sfreader.net.parser;

import com.quavivex.android.sfreader.data.DownloadInfo;

/**
 * 下载信息：url, filesize, ticketURL
 */
public class DownloadCaontentHandler extends ElementTextHandler {
	private DownloadInfo downloadInfo;

	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}

	@Override
	protected void startElement(String name) {
		if (downloadInfo == null) {
			downloadInfo = new DownloadInfo();
		}
	}

	@Override
	protected void endElement(String name, String text) {
		if (name.equalsIgnoreCase("url")) {
			downloadInfo.url = text;
		} else if (name.equalsIgnoreCase("filesize") && text.length() > 0) {
			// Parsed as a long into size; empty text keeps the default.
			downloadInfo.size = Long.parseLong(text);
		} else if (name.equalsIgnoreCase("ticketURL")) {
			downloadInfo.ticketURL = text;
		}
	}
}
