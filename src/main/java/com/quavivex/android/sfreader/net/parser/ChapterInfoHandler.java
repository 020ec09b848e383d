package com.quavivex.android.sfreader.net.parser;

import com.quavivex.android.sfreader.data.ChapterInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 章节内容：ChapterInfo{chapterID, chapterName, type, content}
 */
public class ChapterInfoHandler extends DefaultHandler {
	private ChapterInfo chapterInfo;
	private StringBuilder sb = new StringBuilder();

	public ChapterInfo getChapterInfo() {
		return chapterInfo;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.length() > 0 ? localName : qName;
		sb.setLength(0);
		if (name.equalsIgnoreCase("ChapterInfo")) {
			chapterInfo = new ChapterInfo();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName.length() > 0 ? localName : qName;
		if (chapterInfo == null) {
			return;
		}
		if (name.equalsIgnoreCase("chapterID")) {
			chapterInfo.chapterID = sb.toString().trim();
		} else if (name.equalsIgnoreCase("chapterName")) {
			chapterInfo.chapterName = sb.toString().trim();
		} else if (name.equalsIgnoreCase("type") && sb.toString().trim().length() > 0) {
			chapterInfo.type = Integer.parseInt(sb.toString().trim());
		} else if (name.equalsIgnoreCase("content")) {
			chapterInfo.content = sb.toString();
		}
		sb.setLength(0);
	}
}
