/*
 * Builds a ChapterInfo from one chapter reply; each ChapterInfo start tag creates a new object, so
 * the last one in the document is the one returned. Elements before the first ChapterInfo start
 * are ignored.
 */
package com.quavivex.android.sfreader.net.parser;

import com.quavivex.android.sfreader.data.ChapterInfo;

/**
 * 章节内容：ChapterInfo{chapterID, chapterName, type, content}；content 保留原文的空白
 */
public class ChapterInfoHandler extends ElementTextHandler {
	private ChapterInfo chapterInfo;

	public ChapterInfo getChapterInfo() {
		return chapterInfo;
	}

	@Override
	protected void startElement(String name) {
		if (name.equalsIgnoreCase("ChapterInfo")) {
			chapterInfo = new ChapterInfo();
		}
	}

	@Override
	protected void endElement(String name, String text) {
		if (chapterInfo == null) {
			return;
		}
		if (name.equalsIgnoreCase("chapterID")) {
			chapterInfo.chapterID = text;
		} else if (name.equalsIgnoreCase("chapterName")) {
			chapterInfo.chapterName = text;
		} else if (name.equalsIgnoreCase("type") && text.length() > 0) {
			// Empty type text keeps the default; non-numeric text throws NumberFormatException and
			// ends the parse.
			chapterInfo.type = Integer.parseInt(text);
		} else if (name.equalsIgnoreCase("content")) {
			// Reads sb directly rather than the trimmed text; sb still holds the untrimmed text
			// because ElementTextHandler clears it only after this call.
			chapterInfo.content = sb.toString();
		}
	}
}
