/*
 * Turns one table-of-contents entry of an online stream magazine into page data. The index is
 * range-checked against tocItems, the entry's id is used to fetch chapter content through
 * dataSaxParser, and that content is converted by an HtmlParser that is given this plugin.
 */
package com.quavivex.bookformats.online;

import android.text.TextUtils;

import com.quavivex.android.sfreader.data.ChapterInfo;
import com.quavivex.android.sfreader.net.exception.ResultCodeException;
import com.quavivex.android.sfreader.net.exception.ServerErrException;
import com.quavivex.bookformats.TOCItem;
import com.quavivex.bookformats.ceb.streammagazine.PageData;
import com.quavivex.bookformats.exception.TocItemNotFoundException;
import com.pelrotra.sfreader.htmlparser.HtmlParser;

public class OnlineStreamMagazinePlugin extends OnlineReadingPlugin {


	@Override
	public PageData getStreamMagazinePage(int tocItemIndex) throws Exception {
		PageData mPageData = null;
		if (tocItems == null) {
			throw new TocItemNotFoundException("对不起，您请求的目录数据不存在");
		}
		if (tocItemIndex < 0) {
			throw new TocItemNotFoundException(true, "对不起，当前已经是该书的开始");
		} else if (tocItemIndex > tocItems.size() - 1) {
			throw new TocItemNotFoundException(false, "对不起，当前已经是该书的末尾");
		}
		TOCItem tocItem = tocItems.get(tocItemIndex);
		if(tocItem == null){
			throw new TocItemNotFoundException("对不起，您请求的目录数据不存在");
		}
		String id = tocItem.getId();
		// An empty id, or chapter content that comes back empty, leaves mPageData null, so the
		// caller receives null rather than an exception.
		if(!TextUtils.isEmpty(id)){
			try {
				ChapterInfo chapterInfo = dataSaxParser.getChapterInfo("",
						contentID, id);
				if (!TextUtils.isEmpty(chapterInfo.content)) {
					HtmlParser htmlParser = new HtmlParser(this);
					mPageData = htmlParser.getPageData(chapterInfo.content);
				}
			}catch (ResultCodeException e) {
				// The two network exceptions are rethrown unchanged, so callers can tell a
				// result-code failure from a server error.
				throw e;
			}catch (ServerErrException e) {
				throw e;
			}
		}
		
		
		return mPageData;
	}
	
	
}
