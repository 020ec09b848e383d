/*
 * Builds the volume and chapter tree from SAX events: volumnInfo and chapterInfo point at the
 * volume and chapter now open, and each new one joins its parent's list as soon as its start tag
 * is seen. Leaf text goes to the open chapter first and to the open volume otherwise, so a
 * chapterID inside a chapter never lands on the volume.
 */
package com.quavivex.android.sfreader.net.parser;

import com.quavivex.android.sfreader.data.ChapterInfo;
import com.quavivex.android.sfreader.data.ChapterListData;
import com.quavivex.android.sfreader.data.VolumnInfo;

import java.util.ArrayList;

/**
 * 书籍目录：VolumnInfoList / VolumnInfo{volumnID, volumnName, ChapterInfoList / ChapterInfo{chapterID, chapterName, type}}
 */
public class ChapterListHandler extends ElementTextHandler {
	private ChapterListData chapterListData = new ChapterListData();
	private VolumnInfo volumnInfo;
	private ChapterInfo chapterInfo;

	public ChapterListData getChapterListData() {
		return chapterListData;
	}

	@Override
	protected void startElement(String name) {
		if (name.equalsIgnoreCase("VolumnInfoList")) {
			// A VolumnInfoList start replaces any list already built, dropping volumes added
			// before it.
			chapterListData.volumnInfoList = new ArrayList<VolumnInfo>();
		} else if (name.equalsIgnoreCase("VolumnInfo")) {
			volumnInfo = new VolumnInfo();
			volumnInfo.chapterInfoList = new ArrayList<ChapterInfo>();
			// Lets volumes appear without an enclosing VolumnInfoList.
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
	protected void endElement(String name, String text) {
		if (name.equalsIgnoreCase("ChapterInfo")) {
			// Closing a chapter sends later leaf elements back to the volume. volumnInfo is never
			// reset, so leaf elements after a volume closes still go to the last volume.
			chapterInfo = null;
		} else if (chapterInfo != null) {
			if (name.equalsIgnoreCase("chapterID")) {
				chapterInfo.chapterID = text;
			} else if (name.equalsIgnoreCase("chapterName")) {
				chapterInfo.chapterName = text;
			} else if (name.equalsIgnoreCase("type") && text.length() > 0) {
				// Empty type text is skipped; non-numeric text throws NumberFormatException.
				chapterInfo.type = Integer.parseInt(text);
			}
		} else if (volumnInfo != null) {
			if (name.equalsIgnoreCase("volumnID")) {
				volumnInfo.volumnID = text;
			} else if (name.equalsIgnoreCase("volumnName")) {
				volumnInfo.volumnName = text;
			}
		}
	}
}
