package com.quavivex.android.sfreader.net.parser;

import com.quavivex.android.sfreader.data.ContentFromSeries;
import com.quavivex.android.sfreader.data.ContentInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * 成套书籍的相邻内容：ContentInfo{contentID, contentName, contentType, authorName, smallLogo, relationShip}
 */
public class ContentFromSeriesHandler extends DefaultHandler {
	private ContentFromSeries contentFromSeries = new ContentFromSeries();
	private ContentInfo contentInfo;
	private StringBuilder sb = new StringBuilder();

	public ContentFromSeries getContentFromSeries() {
		return contentFromSeries;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.length() > 0 ? localName : qName;
		sb.setLength(0);
		if (name.equalsIgnoreCase("ContentInfo")) {
			contentInfo = new ContentInfo();
			if (contentFromSeries.contentInfoList == null) {
				contentFromSeries.contentInfoList = new ArrayList<ContentInfo>();
			}
			contentFromSeries.contentInfoList.add(contentInfo);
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
		if (contentInfo == null) {
			return;
		}
		if (name.equalsIgnoreCase("contentID")) {
			contentInfo.contentID = text;
		} else if (name.equalsIgnoreCase("contentName")) {
			contentInfo.contentName = text;
		} else if (name.equalsIgnoreCase("contentType")) {
			contentInfo.contentType = text;
		} else if (name.equalsIgnoreCase("authorName")) {
			contentInfo.authorName = text;
		} else if (name.equalsIgnoreCase("smallLogo")) {
			contentInfo.logoUrl = text;
		} else if (name.equalsIgnoreCase("relationShip") && text.length() > 0) {
			contentInfo.relationShip = Integer.parseInt(text);
		}
		sb.setLength(0);
	}
}
