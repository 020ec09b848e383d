/*
 * Builds the bookmark list for the content ID passed to the constructor; each BookMarkInfo start
 * tag adds a new Bookmark stamped with that ID, and leaf elements fill the most recent one.
 * totalCount is taken wherever it appears, before or after any bookmark. bookmark is never
 * cleared, so leaf elements after the last BookMarkInfo closes still write into it.
 */
package com.quavivex.android.sfreader.net.parser;

import com.quavivex.android.sfreader.data.Bookmark;
import com.quavivex.android.sfreader.data.ContentBookmark;

/**
 * 一本书的用户书签，元素与 RequestMessage.addMultiBookmark 相同：
 * BookMarkInfo{bookMarkId, bookmarkType, chapterID, chapterName, position, bookmarkName, addTime}
 */
public class ContentUserBookmarkHandler extends ElementTextHandler {
	private ContentBookmark contentBookmark = new ContentBookmark();
	private Bookmark bookmark;

	public ContentUserBookmarkHandler(String contentId) {
		contentBookmark.contentID = contentId;
	}

	public ContentBookmark getContentBookmark() {
		return contentBookmark;
	}

	@Override
	protected void startElement(String name) {
		if (name.equalsIgnoreCase("BookMarkInfo")) {
			bookmark = new Bookmark();
			bookmark.contentID = contentBookmark.contentID;
			contentBookmark.bookmarkList.add(bookmark);
		}
	}

	@Override
	protected void endElement(String name, String text) {
		// Tested first so that totalCount is never taken as a bookmark field.
		if (name.equalsIgnoreCase("totalCount") && text.length() > 0) {
			contentBookmark.totalCount = Integer.parseInt(text);
		} else if (bookmark != null) {
			if (name.equalsIgnoreCase("bookMarkId")) {
				bookmark.bookmarkID = text;
			} else if (name.equalsIgnoreCase("bookmarkType") && text.length() > 0) {
				bookmark.bookmarkType = Integer.parseInt(text);
			} else if (name.equalsIgnoreCase("chapterID")) {
				bookmark.chapterID = text;
			} else if (name.equalsIgnoreCase("chapterName")) {
				bookmark.chapterName = text;
			} else if (name.equalsIgnoreCase("position") && text.length() > 0) {
				// The numeric fields totalCount, bookmarkType and position are parsed only when
				// non-empty; non-numeric text throws NumberFormatException.
				bookmark.position = Integer.parseInt(text);
			} else if (name.equalsIgnoreCase("bookmarkName")) {
				bookmark.bookmarkName = text;
			} else if (name.equalsIgnoreCase("addTime")) {
				// Kept as the raw string, unparsed.
				bookmark.addBookmarkTime = text;
			}
		}
	}
}
