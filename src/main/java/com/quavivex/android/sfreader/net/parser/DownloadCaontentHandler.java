package com.quavivex.android.sfreader.net.parser;

import com.quavivex.android.sfreader.data.DownloadInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 下载信息：url, filesize, ticketURL
 */
public class DownloadCaontentHandler extends DefaultHandler {
	private DownloadInfo downloadInfo;
	private StringBuilder sb = new StringBuilder();

	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		sb.setLength(0);
		if (downloadInfo == null) {
			downloadInfo = new DownloadInfo();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName.length() > 0 ? localName : qName;
		String text = sb.toString().trim();
		if (name.equalsIgnoreCase("url")) {
			downloadInfo.url = text;
		} else if (name.equalsIgnoreCase("filesize") && text.length() > 0) {
			downloadInfo.size = Long.parseLong(text);
		} else if (name.equalsIgnoreCase("ticketURL")) {
			downloadInfo.ticketURL = text;
		}
		sb.setLength(0);
	}
}
