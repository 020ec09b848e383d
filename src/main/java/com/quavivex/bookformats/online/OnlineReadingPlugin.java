/*
 * Serves a book's chapters for online reading: init loads the chapter list from the network, or
 * from serial info saved on the device, and a background thread refreshes the book's pricing and
 * title metadata. readNCX flattens the volumes into tocItems, which getChapterContent(int) indexes
 * to fetch a chapter's HTML through getChapterFile and turn it into PageData. getChapterFile
 * caches fetched text per chapter index in mDataLoadTaskMap, starts background preloads of the
 * following chapters and cancels tasks far from the current one. Chapter text comes from a
 * decrypted SD-card download when the user is authorised for one, otherwise from the server. init
 * must run first, and recyle drops the table of contents and cancels all fetch tasks.
 */
package com.quavivex.bookformats.online;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.norsavik.android.reader.ReaderApp;
import com.quavivex.android.os.ITerminableThread;
import com.quavivex.android.os.TerminableThreadPool;
import com.quavivex.android.sfreader.data.ChapterInfo;
import com.quavivex.android.sfreader.data.ChapterListData;
import com.quavivex.android.sfreader.data.ContentInfo;
import com.quavivex.android.sfreader.data.VolumnInfo;
import com.quavivex.android.sfreader.net.DataSaxParser;
import com.quavivex.android.sfreader.net.exception.ResultCodeException;
import com.quavivex.android.sfreader.net.exception.ServerErrException;
import com.quavivex.android.sfreader.presenter.DownloadPresenter;
import com.quavivex.android.sfreader.util.ClientInfoUtil;
import com.quavivex.android.sfreader.util.FileUtil;
import com.quavivex.android.util.ApnUtil;
import com.quavivex.android.util.LogUtil;
import com.quavivex.bookformats.BookMetaInfo;
import com.quavivex.bookformats.FormatPlugin;
import com.quavivex.bookformats.IBookCacheIndicator;
import com.quavivex.bookformats.TOCItem;
import com.quavivex.bookformats.ceb.ocfparse.ncx.NavPoint;
import com.quavivex.bookformats.ceb.streammagazine.PageData;
import com.quavivex.bookformats.ceb.util.SimpleCrypto;
import com.quavivex.bookformats.exception.TocItemNotFoundException;
import com.pelrotra.sfreader.htmlparser.HtmlParser;
import com.pelrotra.sfreader.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 电子书在线阅读插件
 */
public class OnlineReadingPlugin extends FormatPlugin implements IBookCacheIndicator {
	private static final String TAG = "OnlineReadingPlugin";
	/**
	 * True once readNCX has built tocItems; getTocItems checks it so the list is not appended to a
	 * second time.
	 */
	protected boolean isReadNCX = false;
	/**
	 * Flattened chapters in reading order; list positions are the chapter indexes used by
	 * getChapterContent, the task map and getChapterCachedSize. Set to null by recyle.
	 */
	protected ArrayList<TOCItem> tocItems = new ArrayList<TOCItem>();
	/**
	 * Chapter labels as an array, built by readNCX from vector in the same order as tocItems.
	 */
	protected String[] tocItemNavLabels;
	/**
	 * Chapter labels collected by readNCX, one per tocItems entry.
	 */
	protected Vector<String> vector = new Vector<String>();
	/**
	 * Volumes and their chapters, from the network or from saved serial info; init throws if this
	 * is still null.
	 */
	protected ChapterListData chapterListData;
	private Thread mBackgroundChapterListUpdater;
	/**
	 * Set by recyle so a background metadata refresh that finishes later leaves bookMetaInfo
	 * alone.
	 */
	private boolean mHasRecyle;
	
	protected DataSaxParser dataSaxParser;
	/**
	 * Book id, taken from the file name without extension; passed to every chapter request and
	 * download path lookup.
	 */
	protected String contentID;
	protected BookMetaInfo bookMetaInfo;
	private OnMetaInfoAcquiredListener mOnMetaInfoAcquiredListener;
	
	/**
	 * The listener is called from updateBookMetaInfo, which can run on the background updater
	 * thread rather than the caller's.
	 */
	public interface OnMetaInfoAcquiredListener{
		public void onAcquired();
	}
	
	public void setOnMetaInfoAcquiredListener(OnMetaInfoAcquiredListener onMetaInfoAcquiredListener) {
		mOnMetaInfoAcquiredListener = onMetaInfoAcquiredListener;
	}

	/**
	 * Loads the chapter list, preferring page 0 from the network; a failed or empty network fetch
	 * falls back to serial info saved on the device. When the network is up a separate thread also
	 * reloads and saves the serial info and then updates the metadata, so on that path metadata
	 * arrives asynchronously. Throws NullPointerException when neither source yields a chapter
	 * list.
	 */
	@Override
	public void init() throws NullPointerException {
		mHasRecyle = false;
		Context mContext = ReaderApp.getInstance().getContext();
		isReadNCX = false;
		isSystemFormat = true;
		boolean hasInitBookChapterListDataFromNet = false;
		contentID = this.getFileNameWithoutExtension();
		dataSaxParser = DataSaxParser.getInstance(mContext);
		bookMetaInfo = this.getBookMetaInfo();
		try {
			if (ApnUtil.isNetAvailable(ReaderApp.getInstance().getContext())) {
				ChapterListData newBookChapterListData = null;
				try {
					newBookChapterListData = dataSaxParser.getChapterList(contentID, 0);
				} catch (Exception e) {
					LogUtil.e(TAG, e);
				}
				// Only the volume list is kept from the network result.
				if (newBookChapterListData != null) {
					hasInitBookChapterListDataFromNet = true;
					chapterListData = new ChapterListData();
					chapterListData.volumnInfoList = newBookChapterListData.volumnInfoList;
				}
				mBackgroundChapterListUpdater = new Thread(new Runnable() {
					
					@Override
					public void run() {
						ContentInfo contentInfo = DownloadPresenter.loadAndSaveSerialiseInfos(contentID, true);
						// Skipped after recyle, because the plugin may already be torn down when
						// the reload finishes.
						if(!mHasRecyle && contentInfo != null){
							updateBookMetaInfo(contentInfo);	
						}
					}
				});
				mBackgroundChapterListUpdater.start();
			}
			// Also reached when the network is unavailable, so the saved copy serves offline
			// reading.
			if(!hasInitBookChapterListDataFromNet){
				ContentInfo contentInfo = DownloadPresenter.loadSerialiseInfos(contentID);
				if(contentInfo != null){
					chapterListData = new ChapterListData();
					chapterListData.volumnInfoList = contentInfo.volumnInfoList;
					updateBookMetaInfo(contentInfo);
				}
			}
		} catch (Exception e1) {
			LogUtil.e(TAG, e1);
		}
		if(chapterListData == null){
			throw new NullPointerException("该书章节出错，请您通过意见反馈反馈该问题！");
		}
	}

	/**
	 * Copies pricing, status and title fields from the content info, derives chargeFlag, marks the
	 * metadata as acquired and then notifies the listener.
	 */
	private void updateBookMetaInfo(ContentInfo contentInfo) {
		bookMetaInfo.bookSeries = contentInfo.contentNum;
		bookMetaInfo.price = contentInfo.price;
		bookMetaInfo.offersPrice = contentInfo.offersPrice;
		bookMetaInfo.readPointPrice = contentInfo.readPointPrice;
		bookMetaInfo.isOrdered = contentInfo.isOrdered;
		bookMetaInfo.type = contentInfo.contentType;
		bookMetaInfo.isFinished = contentInfo.isFinished;
		bookMetaInfo.coverUrl = contentInfo.logoUrl;
		bookMetaInfo.bookTitle = contentInfo.contentName;
		bookMetaInfo.author = contentInfo.authorName;
		LogUtil.i("something", "ci.isfinished: " + contentInfo.isFinished);

		// 先判断免费，再判断是否在免费专区，其余为收费
		if ("0".equals(contentInfo.readPointPrice) || "0".equals(contentInfo.chargeMode)) {
			bookMetaInfo.chargeFlag = false;
		} else if (Utils.isBookInNewUserFreeZone(contentInfo) || Utils.isBookInChannelFreeZone(contentInfo)) {
			bookMetaInfo.chargeFlag = false;
		}else {
			bookMetaInfo.chargeFlag = true;
		}
		bookMetaInfo.seriesId = contentInfo.serialID;
		bookMetaInfo.seriesName = contentInfo.serialName;
		bookMetaInfo.volumnList = contentInfo.volumnInfoList;
		mIsMetaInfoAquired = true;
		if (mOnMetaInfoAcquiredListener != null) {
			mOnMetaInfoAcquiredListener.onAcquired();
		}
	}

	/**
	 * Fetches the chapter's HTML through getChapterFile and parses it into PageData, returning
	 * null for a chapter with an empty id or empty content. The isLeftOut flag tells callers which
	 * end was passed: true below index 0, false past the last chapter, e.g. index 10 in a
	 * 10-chapter book.
	 */
	@Override
	public PageData getChapterContent(int index) throws Exception {
		// tocItems is null after recyle.
		if (tocItems == null) {
			throw new TocItemNotFoundException("对不起，您请求的目录数据不存在");
		}
		if (index < 0) {
			throw new TocItemNotFoundException(true, "对不起，当前已经是该书的开始");
		} else if (index > tocItems.size()-1) {
			throw new TocItemNotFoundException(false, "对不起，当前已经是该书的末尾");
		}
		TOCItem chapTOCItem = tocItems.get(index);
		if (chapTOCItem == null) {
			throw new TocItemNotFoundException("对不起，您请求的目录数据不存在");
		}
		if (TextUtils.isEmpty(chapTOCItem.getId())) {
			return null;
		} else {
			try {
				String html = getChapterFile(chapTOCItem);
				if (!TextUtils.isEmpty(html)) {
					HtmlParser htmlParser = new HtmlParser(this);
					return htmlParser.getPageData(html);
				}
			} catch (ResultCodeException err) {
				throw err;
			} catch (ServerErrException err) {
				throw err;
			}
		}
		return null;
	}
	
	/**
	 * 预加载章节
	 * @param index 章节下标
	 */
	private void preload(int index){
		if(index >= 0 && index < tocItems.size()){
			final TOCItem chapTOCItem = tocItems.get(index);
			if (chapTOCItem.needBuy() || TextUtils.isEmpty(chapTOCItem.getId())) {
				//表示没买或者目录错误就不做预加载了
				return;
			}
			DataLoadTask dataLoadTask = mDataLoadTaskMap.get(index);
			if(dataLoadTask == null || dataLoadTask.mState == DataLoadTask.STATE_ERROR){
				//表示,当前任务没有执行或以前执行失败了
				LogUtil.i(TAG, " 预加载章节="+index);
				dataLoadTask = new DataLoadTask(chapTOCItem);
				dataLoadTask.start();
				// Stored under the chapter index so getChapterFile and getChapterCachedSize can
				// find it.
				mDataLoadTaskMap.put(index, dataLoadTask);
			}
		}
	}
	
	/**
	 * 请理缓存任务
	 * @param currentIndex 当前章
	 */
	private void clearTask(int currentIndex){
		for (int i = 0; i < mDataLoadTaskMap.size() && i >= 0; i++) {
			int key = mDataLoadTaskMap.keyAt(i);
			//预加载前一章和后一章的，其余的释放资源
			if(Math.abs(key - currentIndex) > 1){
				DataLoadTask dataLoadTask = mDataLoadTaskMap.get(key);
				if(dataLoadTask != null){
					LogUtil.i(TAG, " 释放缓存章节="+key);
					dataLoadTask.cancel();
				}
				mDataLoadTaskMap.remove(key);
				// Removing shifts later entries down one position, so the same i is checked again
				// on the next pass.
				i--;
			}
		}
	}
	
	/**
	 * Fetch tasks keyed by chapter index; holds both background preloads and results of direct
	 * fetches.
	 */
	private SparseArray<DataLoadTask> mDataLoadTaskMap = new SparseArray<OnlineReadingPlugin.DataLoadTask>();
	
	/**
	 * 预加载任务
	 */
	private class DataLoadTask{
		static final int STATE_ERROR = 2;
		static final int STATE_COMPLETED = 1;
		static final int STATE_UNDO = 0;
		/**
		 * Starts as STATE_ERROR, so a task built without text and not yet started is never waited
		 * on.
		 */
		int mState = STATE_ERROR;
		TOCItem mTocItem;
		/**
		 * Fetched chapter text; stays null when the task is cancelled before its fetch ends.
		 */
		String mDate;
		Exception mException;
		ITerminableThread mTerminableThread;
		
		private DataLoadTask(TOCItem tocItem) {
			this(tocItem , null);
		}
		
		/**
		 * A non-null date gives a finished task straight away; getChapterFile uses this to cache a
		 * chapter it fetched itself.
		 */
		private DataLoadTask(TOCItem tocItem , String date) {
			mTocItem = tocItem;
			if(date != null){
				mDate = date;
				mState = STATE_COMPLETED;
			}
		}
		
		/**
		 * Marks the task running and fetches the text on a terminable thread with the private
		 * getChapterContent(TOCItem).
		 */
		private void start(){
			mState = STATE_UNDO;
			mTerminableThread = new TerminableThreadPool() {
				@Override
				public void run() {
					String date = "";
					try {
						date = getChapterContent(mTocItem);
					} catch (Exception e) {
						// An exception is kept only while the task is still running, not after
						// cancel.
						if(mState == STATE_UNDO){
							mException = e;
						}
					}
					LogUtil.i(TAG, " 预加载结束 chapterId="+mTocItem.getId());
					synchronized (DataLoadTask.this) {
						// cancel has already moved the state away from STATE_UNDO, so the result
						// is dropped.
						if(mState != STATE_UNDO){
							return;
						}
						// An empty result counts as a failure, so the chapter will be fetched
						// again.
						if(mException != null || TextUtils.isEmpty(date)){
							mState = STATE_ERROR;
						}else{
							mState = STATE_COMPLETED;
						}
						mDate = date;
						mTerminableThread = null;
					}
				}
				@Override
				protected void finalize() throws Throwable {
					super.finalize();
					LogUtil.i(TAG, "Thread 被释放 TaskhashCode="+DataLoadTask.this.hashCode());
				}
			};
			mTerminableThread.start();
		}
		
		/**
		 * Marks the task finished so a running fetch discards its result, then cancels its thread
		 * if there is one.
		 */
		private void cancel(){
			synchronized (DataLoadTask.this) {
				mState = STATE_COMPLETED;
				if(mTerminableThread != null && !mTerminableThread.isCancel()){
					mTerminableThread.cancel();
				}
			}
		}
		
		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			LogUtil.i(TAG, "Task 被释放 TaskhashCode="+DataLoadTask.this.hashCode());
		}
	}

	/**
	 * Returns the chapter's text, reusing a preloaded or cached result for its index when one
	 * exists and fetching it directly otherwise. Afterwards it starts preloads for the next two
	 * indexes and cancels tasks more than one index away; a fetch error is thrown only after that
	 * bookkeeping. Being synchronized, it holds the plugin's lock for the whole wait below, so
	 * getChapterCachedSize waits too.
	 */
	@Override
	public synchronized String getChapterFile(TOCItem tocItem) throws Exception {
		if(tocItem == null){
			throw new java.lang.NullPointerException("传入参数chapterName为null");
		}
		// indexOf gives -1 for an item not in tocItems, which then preloads indexes 0 and 1.
		int cursor = tocItems.indexOf(tocItem);
		int nextChapterIndex = cursor + 1;
		int afterNextChapterIndex = nextChapterIndex + 1;
		Exception exception = null;
		String date = "";
		if (!TextUtils.isEmpty(tocItem.getId())) {
			//获取当前章节
			LogUtil.i(TAG, " 读取当前章节="+cursor);
			DataLoadTask loadTask = mDataLoadTaskMap.get(cursor);
			if(loadTask != null && loadTask.mState != DataLoadTask.STATE_ERROR){
				//已经预加载
				//等待结果
				int failSum = 0;
				// Polls every 100 ms; the counter check ends the wait after 301 sleeps, about 30
				// seconds, leaving date empty so the chapter is fetched directly.
				do {
					if(loadTask.mState == DataLoadTask.STATE_COMPLETED){
						//返回成功了
						date = loadTask.mDate;
						LogUtil.i(TAG, " 当前章节已经预加载");
						break;
					}else if(loadTask.mException != null){
						//异常了
						exception = loadTask.mException;
						LogUtil.i(TAG, " 当前章节预加载时异常="+exception.getClass().getSimpleName());
						break;
					}else if(failSum > 300){
						//超过限定时间结束
						break;
					}
					//需要等待阻塞
					Thread.sleep(100);
					failSum++;
				} while (loadTask.mState == DataLoadTask.STATE_UNDO);
			}
			// Also reached after the wait timed out or the preload failed.
			if(TextUtils.isEmpty(date)){
				LogUtil.i(TAG, " 当前章节未预加载或预加载失败");
				//未预加载或预加载失败
				try {
					date = getChapterContent(tocItem);
					exception = null;
					loadTask = new DataLoadTask(tocItem, date);//当前任务同步结束
					mDataLoadTaskMap.put(cursor, loadTask);//缓存
				} catch (Exception e1) {
					//获取数据时异常,直接抛出
					exception = e1;
					LogUtil.i(TAG, " 加载当前章节时异常="+exception.getClass().getSimpleName());
				}
			}
			preload(nextChapterIndex);
			preload(afterNextChapterIndex);
		}
		// Runs even when the item has no id, so tasks far from cursor are still released.
		clearTask(cursor);
		if(exception != null){
			throw exception;
		}
		return date;
	}
	
	/**
	 * 获取章节内容，已下载的章节优先从SD卡读取
	 */
	private String getChapterContent(TOCItem tocItem)throws Exception{
		String chapterContent = null;
		String chapterId = tocItem.getId();
		if (ClientInfoUtil.isGuest() || !"4".equals(bookMetaInfo.type)) {
			ChapterInfo chapterInfo = dataSaxParser.getChapterInfo("",
					contentID, chapterId);
			if (chapterInfo != null) {
				chapterContent = chapterInfo.content;
				this.setHadUpdateTip(chapterInfo.isBespoken);
			}
		} else {
			if(DownloadPresenter.checkSerialiseAuthenticateInfos(contentID,
					chapterId, ClientInfoUtil.getUserID())){
				chapterContent = getChapterContentFromSDcard(contentID, chapterId);
			}
			if (!TextUtils.isEmpty(chapterContent)) {
				// SD卡找到下载的章节
			} else {
				ChapterInfo chapterInfo = dataSaxParser.getChapterInfo("",
						contentID, chapterId);
				if (chapterInfo != null) {
					chapterContent = chapterInfo.content;
					this.setHadUpdateTip(chapterInfo.isBespoken);
				}
			}
		}
		return chapterContent;
	}
	
	/**
	 * Returns how many characters of the chapter are available without waiting: the decrypted
	 * download's length when the user is authorised for one, otherwise the length of a completed
	 * fetch task. Returns 0 when neither exists or the index is out of range, and -1 after recyle.
	 */
	@Override
	public synchronized int getChapterCachedSize(int index) {
		if(tocItems == null){
			return -1;
		}
		int length = 0;
		String date = null;
		if (index >= 0 && index < tocItems.size()) {
			TOCItem tocItem = tocItems.get(index);
			String chapId = tocItem.getId();
			if(!TextUtils.isEmpty(chapId)){
				LogUtil.i(TAG, " 检测是否已经下载或者预加载了章节:"+index);
				if(DownloadPresenter.checkSerialiseAuthenticateInfos(contentID,
						chapId, ClientInfoUtil.getUserID())){
					date = getChapterContentFromSDcard(contentID, chapId);
					if(!TextUtils.isEmpty(date)){
						length = date.length();
					}
				}else {
					//若未下载才则读取是否在预加载任务中
					DataLoadTask loadTask = mDataLoadTaskMap.get(index);
					if(loadTask != null && loadTask.mState == DataLoadTask.STATE_COMPLETED && !TextUtils.isEmpty(loadTask.mDate)){
						length = loadTask.mDate.length();
					}
				}
			}
		}
		return length;
	}
	
	@Override
	public InputStream getChapterResourceFile(String resourceName) {
		return null;
	}

	/**
	 * Reads the downloaded chapter file line by line, ending each line with a newline, and
	 * decrypts the result with SimpleCrypto and a fixed key. Returns null when there is no SD
	 * card, no file, or any read or decryption failure.
	 */
	private String getChapterContentFromSDcard(String contentID, String chapterID) {
		if (!FileUtil.isSDcardExist()) {// 检查SD卡是否可用
			return null;
		}

		String filePath = DownloadPresenter.getSerialiseDownloadPath(contentID,
									chapterID);
		
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}

		String chapterContent = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			StringBuilder content = new StringBuilder();
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				content.append(tempString).append("\n");
			}
			chapterContent = (SimpleCrypto.decrypt("<ONLINE_CONTENT_KEY>",content.toString()));
		} catch (Exception e) {
			return null;
		}finally {
			try {
				if(reader != null){
					reader.close();
				}
			} catch (IOException e) {
			}
		}
		return chapterContent;
	}

	/**
	 * Creates an empty BookMetaInfo on first use, so callers never get null.
	 */
	@Override
	public BookMetaInfo getBookMetaInfo() {
		if (bookMetaInfo == null) {
			bookMetaInfo = new BookMetaInfo();
		}
		return bookMetaInfo;
	}

	/**
	 * Tears down the plugin: marks it recycled for the background updater, drops the table of
	 * contents and labels, and cancels and clears every fetch task. Later chapter calls then see a
	 * null tocItems.
	 */
	@Override
	public void recyle() {
		mHasRecyle = true;
		if (tocItems != null) {
			tocItems.clear();
			tocItems = null;
		}
		
		if (vector != null) {
			vector.clear();
		}
		
		tocItemNavLabels = null;
		
		synchronized (mDataLoadTaskMap) {
			for (int i = 0; i < mDataLoadTaskMap.size(); i++) {
				DataLoadTask dataLoadTask = mDataLoadTaskMap.get(mDataLoadTaskMap.keyAt(i));
				if(dataLoadTask != null){
					dataLoadTask.cancel();
				}
			}
			mDataLoadTaskMap.clear();
		}
		
		System.gc();
	}

	/**
	 * 由章节列表数据生成目录
	 */
	public void readNCX() {
		if (chapterListData != null && chapterListData.volumnInfoList != null) {
			int vsize = chapterListData.volumnInfoList.size();
			for (int i = 0; i < vsize; i++) {
				VolumnInfo volumnInfo = chapterListData.volumnInfoList.get(i);
				if (volumnInfo.chapterInfoList != null) {
					for (ChapterInfo chapterInfo : volumnInfo.chapterInfoList) {
						NavPoint nav = new NavPoint();
						String chapterId = chapterInfo.chapterID;
						nav.setId(chapterId);
						String chapterName;
						if(vsize <= 1){
							chapterName = chapterInfo.chapterName;
						}else{
							chapterName = "卷" + (i + 1) + "  " + chapterInfo.chapterName;
						}
						nav.setNavLabel(chapterName);
						nav.setContentSrc(chapterId);
						nav.setType(chapterInfo.type);
						tocItems.add(nav);
						vector.add(chapterName);
					}
				}
			}
		}
		try {
			if (tocItems.isEmpty()) {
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

	/**
	 * Builds the table of contents on the first call, then returns the same list.
	 */
	@Override
	public ArrayList<TOCItem> getTocItems() {
		if (!isReadNCX) {
			readNCX();
		}
		return tocItems;
	}

	@Override
	public boolean isMetaInfoAcquired() {
		return mIsMetaInfoAquired;
	}
}
