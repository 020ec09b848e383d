package com.quavivex.android.sfreader.net.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 内容封面：coverUrl
 */
public class ContentCoverHandler extends DefaultHandler {
	private String coverUrl;
	private StringBuilder sb = new StringBuilder();

	public String getCoverUrl() {
		return coverUrl;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		sb.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equalsIgnoreCase("coverUrl")) {
			coverUrl = sb.toString().trim();
		}
	}
}
