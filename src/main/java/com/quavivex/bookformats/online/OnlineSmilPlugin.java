/*
 * Builds a table of contents for an online book from the volume list, and loads each entry's
 * chapter as SMIL. readNCX turns every VolumnInfo in chapterListData into a NavPoint and appends
 * it to tocItems, puts its label in vector, then copies the labels into tocItemNavLabels and sets
 * isReadNCX. getSmilPage maps an index to one of those entries and uses its id as the key of a
 * local ".online" cache file. It reads that file when it exists, otherwise it fetches the chapter
 * through dataSaxParser and writes it to the file. Either way the XML goes to SMILlParser.
 */
package com.quavivex.bookformats.online;

import android.text.TextUtils;

import com.quavivex.android.sfreader.data.ChapterInfo;
import com.quavivex.android.sfreader.data.VolumnInfo;
import com.quavivex.android.sfreader.util.CommonUtil;
import com.quavivex.android.sfreader.util.FileUtil;
import com.quavivex.bookformats.TOCItem;
import com.quavivex.bookformats.ceb.ocfparse.ncx.NavPoint;
import com.quavivex.bookformats.ceb.ocfparse.smil.SMILlParser;
import com.quavivex.bookformats.ceb.ocfparse.smil.Smil;
import com.quavivex.bookformats.exception.ChapterContentNotFoundException;
import com.quavivex.bookformats.exception.TocItemNotFoundException;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class OnlineSmilPlugin extends OnlineReadingPlugin {

	@Override
	public void readNCX() {
		// With no chapter list data the loop is skipped, and tocItemNavLabels still gets an array
		// built from whatever vector already holds.
		if (chapterListData != null && chapterListData.volumnInfoList != null) {
			for (VolumnInfo volumnInfo : chapterListData.volumnInfoList) {
				NavPoint navPoint = new NavPoint();
				String id = volumnInfo.volumnID;
				navPoint.setId(id);
				String navLabel = volumnInfo.volumnName;
				navPoint.setNavLabel(navLabel);
				// The volume id doubles as the content source, and getSmilPage later reads it back
				// with getId to name the cache file.
				navPoint.setContentSrc(id);
				navPoint.setType(volumnInfo.type);
				tocItems.add(navPoint);
				vector.add(navLabel);
			}
		}
		try {
			if(tocItems.isEmpty()){
				throw new TocItemNotFoundException("该书目录不存在");
			}
		} catch (Exception e) {
			try {
				throw e;
			} catch (Exception e1) {
			}
		}
		tocItemNavLabels = new String[vector.size()];
		vector.toArray(tocItemNavLabels);
		isReadNCX = true;
	}


	@Override
	public Smil getSmilPage(int tocItemIndex) throws Exception{
		// The boolean passed to TocItemNotFoundException tells callers which way they ran off the
		// book: true for before the first entry, false for past the last.
		if(tocItemIndex < 0){
			throw new TocItemNotFoundException(true,"对不起，当前已经是该书的开始");
		}else if(tocItemIndex > getTocItems().size()-1){
			throw new TocItemNotFoundException(false,"对不起，当前已经是该书的末尾");
		}
		
		Smil mSmil = null;
		TOCItem tocItem = getTOCItemByIndex(tocItemIndex);
		if(tocItem == null){
			throw new TocItemNotFoundException("对不起，您请求的目录数据不存在");
		}
		String itemSrc = tocItem.getId();
		InputStream smilXml = null;
		if(!TextUtils.isEmpty(itemSrc)){
			// The cache path is derived from contentID plus the entry id, with ".online" appended;
			// whether that file exists decides between reading locally and fetching.
			String fileName = CommonUtil.getOnlineFilePath(contentID, itemSrc) + ".online";
			if(FileUtil.isFileExists(fileName)){
				smilXml = new FileInputStream(fileName);
			}else{
				ChapterInfo chapterInfo = dataSaxParser.getChapterInfo("",contentID,itemSrc);
				if(chapterInfo != null && !TextUtils.isEmpty(chapterInfo.content)){
					// cache the chapter locally; a failed write does not stop reading
					BufferedWriter writer = null;
					try {
						writer = new BufferedWriter(new FileWriter(fileName));
						writer.write(chapterInfo.content);
						writer.flush();
					} catch (Exception e2) {
						// Deleting the partly written file means a later call finds no cache file
						// and fetches again.
						new File(fileName).delete();
					}finally{
						if(writer != null){
							try {
								writer.close();
							} catch (IOException e) {
								new File(fileName).delete();
							}
						}
					}
					// The stream is built from the fetched string in memory, so the chapter is
					// still shown when the cache write failed.
					smilXml = new ByteArrayInputStream(chapterInfo.content.getBytes("UTF-8"));
				}else{
					throw new ChapterContentNotFoundException("对不起，您请求的章节内容不存在");
				}
			}
		}
		// smilXml is still null here only when the entry id was empty, because every other path
		// either opens a stream or throws.
		if(smilXml == null){
			throw new ChapterContentNotFoundException("对不起，您请求的章节内容不存在");
		}else{
			SMILlParser smilParser = new SMILlParser(contentID, smilOnlineFileInterface);
			mSmil = smilParser.parse(smilXml);
			return mSmil;
		}
	}


}
