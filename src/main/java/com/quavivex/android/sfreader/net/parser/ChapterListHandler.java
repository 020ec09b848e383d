package com.quavivex.android.sfreader.net.parser;

import com.quavivex.android.sfreader.data.ChapterInfo;
import com.quavivex.android.sfreader.data.ChapterListData;
import com.quavivex.android.sfreader.data.VolumnInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * 书籍目录：VolumnInfoList / VolumnInfo{volumnID, volumnName, ChapterInfoList / ChapterInfo{chapterID, chapterName, type}}
 */
public class ChapterListHandler extends DefaultHandler {
	private ChapterListData chapterListData = new ChapterListData();
	private VolumnInfo volumnInfo;
	private ChapterInfo chapterInfo;
	private StringBuilder sb = new StringBuilder();

	public ChapterListData getChapterListData() {
		return chapterListData;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.length() > 0 ? localName : qName;
		sb.setLength(0);
		if (name.equalsIgnoreCase("VolumnInfoList")) {
			chapterListData.volumnInfoList = new ArrayList<VolumnInfo>();
		} else if (name.equalsIgnoreCase("VolumnInfo")) {
			volumnInfo = new VolumnInfo();
			volumnInfo.chapterInfoList = new ArrayList<ChapterInfo>();
			if (chapterListData.volumnInfoList == null) {
				chapterListData.volumnInfoList = new ArrayList<VolumnInfo>();
			}
			chapterListData.volumnInfoList.add(volumnInfo);
		} else if (name.equalsIgnoreCase("ChapterInfo") && volumnInfo != null) {
			chapterInfo = new ChapterInfo();
			volumnInfo.chapterInfoList.add(chapterInfo);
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
		if (name.equalsIgnoreCase("ChapterInfo")) {
			chapterInfo = null;
		} else if (chapterInfo != null) {
			if (name.equalsIgnoreCase("chapterID")) {
				chapterInfo.chapterID = text;
			} else if (name.equalsIgnoreCase("chapterName")) {
				chapterInfo.chapterName = text;
			} else if (name.equalsIgnoreCase("type") && text.length() > 0) {
				chapterInfo.type = Integer.parseInt(text);
			}
		} else if (volumnInfo != null) {
			if (name.equalsIgnoreCase("volumnID")) {
				volumnInfo.volumnID = text;
			} else if (name.equalsIgnoreCase("volumnName")) {
				volumnInfo.volumnName = text;
			}
		}
		sb.setLength(0);
	}
}
