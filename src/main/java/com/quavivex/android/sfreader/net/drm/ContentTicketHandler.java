/*
 * Keeps the trimmed text of the last element named keyValue, matched in any case, and ignores
 * other elements; getContentTicket returns the same ticket object each time, never null.
 */
package com.quavivex.android.sfreader.net.drm;

import com.quavivex.android.sfreader.data.drm.ContentTicket;
import com.quavivex.android.sfreader.net.parser.ElementTextHandler;

/**
 * 解析票据 XML，取 keyValue 元素的文本。解析失败时票据的 keyValue 为 null
 */
public class ContentTicketHandler extends ElementTextHandler {
	private ContentTicket contentTicket = new ContentTicket();

	public ContentTicket getContentTicket() {
		return contentTicket;
	}

	@Override
	protected void endElement(String name, String text) {
		if ("keyValue".equalsIgnoreCase(name)) {
			contentTicket.keyValue = text;
		}
	}
}
