package com.quavivex.android.sfreader.net.drm;

import com.quavivex.android.sfreader.data.drm.ContentTicket;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析票据 XML，取 keyValue 元素的文本。解析失败时票据的 keyValue 为 null
 */
public class ContentTicketHandler extends DefaultHandler {
	private ContentTicket contentTicket = new ContentTicket();
	private StringBuilder sb;

	public ContentTicket getContentTicket() {
		return contentTicket;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		sb = new StringBuilder();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (sb != null) {
			sb.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName.length() > 0 ? localName : qName;
		if ("keyValue".equalsIgnoreCase(name) && sb != null) {
			contentTicket.keyValue = sb.toString().trim();
		}
		sb = null;
	}
}
