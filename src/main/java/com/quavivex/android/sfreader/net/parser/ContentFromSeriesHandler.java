/*
 * Collects ContentInfo entries in document order: each is added to the list at its start tag and
 * then filled from the leaf elements that follow until the next ContentInfo starts. contentInfo is
 * never cleared, so leaf elements after the last ContentInfo closes still write into it. The list
 * stays null when no ContentInfo appears.
 */
package com.quavivex.android.sfreader.net.parser;

import com.quavivex.android.sfreader.data.ContentFromSeries;
import com.quavivex.android.sfreader.data.ContentInfo;

import java.util.ArrayList;

/**
 * 成套书籍的相邻内容：ContentInfo{contentID, contentName, contentType, authorName, smallLogo, relationShip}
 */
public class ContentFromSeriesHandler extends ElementTextHandler {
	private ContentFromSeries contentFromSeries = new ContentFromSeries();
	private ContentInfo contentInfo;

	public ContentFromSeries getContentFromSeries() {
		return contentFromSeries;
	}

	@Override
	protected void startElement(String name) {
		if (name.equalsIgnoreCase("ContentInfo")) {
			contentInfo = new ContentInfo();
			if (contentFromSeries.contentInfoList == null) {
				contentFromSeries.contentInfoList = new ArrayList<ContentInfo>();
			}
			contentFromSeries.contentInfoList.add(contentInfo);
		}
	}

	@Override
	protected void endElement(String name, String text) {
		// Leaf elements before the first ContentInfo are ignored.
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
			// smallLogo is stored in logoUrl.
			contentInfo.logoUrl = text;
		} else if (name.equalsIgnoreCase("relationShip") && text.length() > 0) {
			// Empty text keeps the default; non-numeric text throws NumberFormatException and ends
			// the parse.
			contentInfo.relationShip = Integer.parseInt(text);
		}
	}
}
