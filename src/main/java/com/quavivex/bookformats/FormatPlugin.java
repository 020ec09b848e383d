/*
 * Base class for e-book format readers. It holds the book's file name and size, the screen size
 * and optional injected callbacks, and it maps a table-of-contents index to chapter content.
 * Subclasses supply the TOC list, the resource streams, initialisation, metadata and cleanup. The
 * three page readers each check the index against getTocItems and fetch the entry through
 * getTOCItemByIndex. Then they either ask getChapterFile for text, or open the entry's contentSrc
 * stream and hand it to the SMIL parser or to HtmlParser. PluginManager.getPlugin sets the file
 * names and calls init before returning a plugin.
 */
package com.quavivex.bookformats;

import com.quavivex.bookformats.ceb.ocfparse.smil.SMILlParser;
import com.quavivex.bookformats.ceb.ocfparse.smil.Smil;
import com.quavivex.bookformats.ceb.ocfparse.smil.SmilOnlineFileInterface;
import com.quavivex.bookformats.ceb.resources.ChangeStringInterface;
import com.quavivex.bookformats.ceb.resources.DRMDecryInterface;
import com.quavivex.bookformats.ceb.streammagazine.PageData;
import com.quavivex.bookformats.exception.ChapterContentNotFoundException;
import com.quavivex.bookformats.exception.TocItemNotFoundException;
import com.pelrotra.sfreader.htmlparser.HtmlParser;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class FormatPlugin {
	protected String fileNameWithoutExtension;
	protected String fileName;
	protected long fileSize;

	public boolean isSystemFormat = true;// 支持系统格式，默认支持

	public String getFileNameWithoutExtension() {
		return fileNameWithoutExtension;
	}

	public void setFileNameWithoutExtension(String fileNameWithoutExtension) {
		this.fileNameWithoutExtension = fileNameWithoutExtension;

	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
		// File.length returns 0 when the path does not exist, so a missing file leaves fileSize at
		// 0 instead of failing here.
		File f = new File(fileName);
		fileSize = f.length();
	}

	/**
	 * These collaborators are injected through setters and stay null until set; decryInterface and
	 * smilOnlineFileInterface have no getters, so only subclasses can read them.
	 */
	protected ChangeStringInterface changeStringInterface;
	protected boolean mIsMetaInfoAquired;
	protected SmilOnlineFileInterface smilOnlineFileInterface;
	protected DRMDecryInterface decryInterface;
	private String booksOnlinePath;
	public String getBooksOnlinePath() {
		return booksOnlinePath;
	}

	public void setBooksOnlinePath(String booksOnlinePath) {
		this.booksOnlinePath = booksOnlinePath;
	}
	
	public void setHadUpdateTip(boolean hadUpdateTip){
		isHadUpdateTip = hadUpdateTip;
	}
	private boolean isHadUpdateTip=false;

	/**
	 * Per-instance monitor; only getTOCItemByIndex synchronises on it.
	 */
	private Object lock = new Object();
	/**
	 * Out-of-range indexes are clamped rather than rejected: with 5 items, index -3 becomes 0 and
	 * index 9 becomes 4. It throws only when the list is null or empty or the chosen entry is
	 * null.
	 */
	public TOCItem getTOCItemByIndex(int index) throws TocItemNotFoundException {
		//多线程同步
		synchronized (lock) {
			ArrayList<TOCItem> tocItems = getTocItems();
			if (tocItems == null || tocItems.isEmpty()) {
				throw new TocItemNotFoundException("该电子书格式有误,目录不存在");
			}
			if (index < 0) {
				index = 0;
			}
			if (index > tocItems.size() - 1) {
				index = tocItems.size() - 1;
			}
			TOCItem tocItem = null;
			try {
				// Any exception from get is swallowed, leaving tocItem null so that the check
				// below reports it as a missing entry.
				tocItem = tocItems.get(index);
			} catch (Exception e) {
			}
			if (tocItem == null) {
				throw new TocItemNotFoundException("该电子书格式有误，目录不存在");
			}
			return tocItem;
		}
	}

	/**
	 * Unlike getTOCItemByIndex, this does not clamp. With 5 items, index -1 throws with the flag
	 * true (start of book) and index 5 throws with the flag false (end of book), so callers can
	 * tell which edge they hit.
	 */
	public String getChapterHtmlText(long index) throws Exception {
		if (index < 0) {
			throw new TocItemNotFoundException(true, "对不起，当前已经是该书的开始");
		}
		if (index > this.getTocItems().size() - 1) {
			throw new TocItemNotFoundException(false, "对不起，当前已经是该书的末尾");
		}
		// The cast cannot lose data here, because the index has just been checked to be at most
		// size - 1.
		TOCItem tocItem = this.getTOCItemByIndex((int) index);
		if (tocItem == null) {
			throw new TocItemNotFoundException("对不起，您请求的目录数据不存在");
		}
		String text = null;
		try {
			// The base getChapterFile returns null, so a subclass that does not override it always
			// ends in ChapterContentNotFoundException below.
			text = this.getChapterFile(tocItem);
		} catch (Exception e) {
			throw e;
		}

		if (text == null) {
			throw new ChapterContentNotFoundException("对不起，您请求的章节内容不存在");
		}
		return text;
	}

	public abstract ArrayList<TOCItem> getTocItems() throws TocItemNotFoundException;

	public abstract InputStream getChapterResourceFile(String contentSrc) throws Exception;

	public abstract void init() throws NullPointerException;

	public abstract boolean isMetaInfoAcquired();

	public abstract BookMetaInfo getBookMetaInfo();

	/**
	 * Default returns null; subclasses that serve HTML text override it.
	 */
	public String getChapterFile(TOCItem tocItem) throws Exception {
		return null;
	}

	/**
	 * Default returns null; nothing in this class calls it.
	 */
	public PageData getChapterContent(int index) throws Exception {
		return null;
	}

	/**
	 * 获取电子书智能排版对象 对象中含有该页文字.图片等信息
	 * 
	 * @see Smil
	 * @param index
	 *            当前章节索引
	 * @return Smil
	 * @throws Exception
	 */
	public Smil getSmilPage(int index) throws Exception {
		if (index < 0) {
			throw new TocItemNotFoundException(true, "对不起，当前已经是该书的开始");
		}
		if (index > this.getTocItems().size() - 1) {
			throw new TocItemNotFoundException(false, "对不起，当前已经是该书的末尾");
		}
		TOCItem tocItem = this.getTOCItemByIndex(index);
		if (tocItem == null) {
			throw new TocItemNotFoundException("对不起，您请求的目录数据不存在");
		}
		// The subclass resolves the entry's contentSrc to a stream; a null stream is reported as
		// missing chapter content.
		InputStream inputstream = this.getChapterResourceFile(tocItem.contentSrc);
		if (inputstream == null) {
			throw new ChapterContentNotFoundException("对不起，您请求的章节内容不存在");
		}

		SMILlParser paser = new SMILlParser();
		// The stream is parsed into a Smil page object, which holds that page's text and image
		// information.
		return paser.parse(inputstream);
	}

	public PageData getStreamMagazinePage(int index) throws Exception {
		if (index < 0) {
			throw new TocItemNotFoundException(true, "对不起，当前已经是该书的开始");
		}
		if (index > this.getTocItems().size() - 1) {
			throw new TocItemNotFoundException(false, "对不起，当前已经是该书的末尾");
		}
		TOCItem tocItem = this.getTOCItemByIndex(index);
		if (tocItem == null) {
			throw new TocItemNotFoundException("对不起，您请求的目录数据不存在");
		}
		InputStream inputstream = this.getChapterResourceFile(tocItem.contentSrc);
		if (inputstream == null) {
			throw new ChapterContentNotFoundException("对不起，您请求的章节内容不存在");
		}

		// Unlike the SMIL path, the parser is built with this plugin as well as the stream.
		HtmlParser p = new HtmlParser(this);
		return p.getPageData(inputstream);
	}

	public abstract void recyle();

	/**
	 * Screen dimensions stay 0 until the setters are called.
	 */
	private int screenWidth;
	private int screenHeight;

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	
	public void setDecryInterface(DRMDecryInterface decryInterface) {
		this.decryInterface = decryInterface;
	}

	public void setSmilOnlineFileInterface(
			SmilOnlineFileInterface smilOnlineFileInterface) {
		this.smilOnlineFileInterface = smilOnlineFileInterface;
	}

	public ChangeStringInterface getChangeStringInterface() {
		return changeStringInterface;
	}

	public void setChangeStringInterface(
			ChangeStringInterface changeStringInterface) {
		this.changeStringInterface = changeStringInterface;
	}

}
