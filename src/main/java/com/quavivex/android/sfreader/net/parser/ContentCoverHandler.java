/*
 * Keeps the trimmed text of the last coverUrl element, or null when there is none.
 */
package com.quavivex.android.sfreader.net.parser;

/**
 * 内容封面：coverUrl
 */
public class ContentCoverHandler extends ElementTextHandler {
	private String coverUrl;

	public String getCoverUrl() {
		return coverUrl;
	}

	@Override
	protected void endElement(String name, String text) {
		if (name.equalsIgnoreCase("coverUrl")) {
			coverUrl = text;
		}
	}
}
