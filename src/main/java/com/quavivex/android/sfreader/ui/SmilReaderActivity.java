/*
 * Abstract SMIL reader in which every table-of-contents item is one page, so the page count is the
 * TOC size and the displayed page is curChapter + 1. The init runnable reads the TOC and sets
 * pageNums and chapterMax, then calls readChapterData, which loads a SmilPageData and passes it to
 * the subclass's setChapterData. Navigation calls go through gotoChapter and loadDataWithView,
 * which run readChapterData on a TerminableThreadPool thread. For books with fromType 2, a single
 * DownloadAsyncTask worker fetches chapter text and images around the current index. It records a
 * per-index state (2 queued, 0 done, 1 failed) that getChapterContent polls before parsing.
 */
package com.quavivex.android.sfreader.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norsavik.android.reader.R;
import com.quavivex.android.os.ITerminableThread;
import com.quavivex.android.os.TerminableThreadPool;
import com.quavivex.android.sfreader.dao.BookmarkDBHanlder;
import com.quavivex.android.sfreader.data.Bookmark;
import com.quavivex.android.sfreader.data.ChapterInfo;
import com.quavivex.android.sfreader.magazine2.SmilPageData;
import com.quavivex.android.sfreader.net.DataSaxParser;
import com.quavivex.android.sfreader.net.DownloadSmilImage;
import com.quavivex.android.sfreader.net.exception.ResultCodeException;
import com.quavivex.android.sfreader.net.exception.ServerErrException;
import com.quavivex.android.sfreader.util.OnlineReadUtil;
import com.quavivex.android.sfreader.widgets.CustomDigitalClock;
import com.quavivex.android.sfreader.widgets.IReaderPrevNextSetCallBack;
import com.quavivex.android.util.FileUtil;
import com.quavivex.android.util.LogUtil;
import com.quavivex.bookformats.TOCItem;
import com.quavivex.bookformats.ceb.ocfparse.smil.Smil;
import com.quavivex.bookformats.exception.ChapterContentNotChargeException;
import com.quavivex.bookformats.exception.DRMDecryptedException;
import com.quavivex.bookformats.exception.TocItemNotFoundException;
import com.pelrotra.sfreader.utils.UIEvent;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * 
 * 基于smil格式的基类
 */
public abstract class SmilReaderActivity extends ContinuationReaderActivity {

	/**
	 * 当前页
	 */
	protected int curChapter;

	/**
	 * 总页数
	 */
	protected int pageNums;

	/**
	 * 加载数据线程
	 */
	private ITerminableThread connectPresenter;

	/**
	 * 下载资源
	 * */
	protected DownloadAsyncTask mDownloadAsyncTask;

	@Override
	protected void initRes() {
		// Starting at chapter 0 makes getCurPage report 1 before any chapter has loaded.
		curChapter = 0;
	}

	@Override
	protected boolean onLongPress() {
		// The subclass supplies the screenshot, and the dialog receives the 1-based page and the
		// total page count.
		Bitmap bitmap = getCurrentPageBitmap();
		new SaveShareDialog(this, bitmap, mBook.contentID, mBook.name,
				getCurPage(), getPageNums()).show();
		return super.onLongPress();
	}

	@Override
	protected boolean isTextSelectHandlEenabled() {
		return false;
	}

	@Override
	protected boolean isLongPressEenabled() {
		return true;
	}
	
	/**
	 * 获取当前的页面截图
	 * @return
	 */
	protected abstract Bitmap getCurrentPageBitmap();

	/**
	 * 新建上一下一页数据回调
	 * 
	 * @return
	 */
	protected IReaderPrevNextSetCallBack newPrevNextSetCallBack() {
		return new IReaderPrevNextSetCallBack() {
			@Override
			public void onSetPageNums(String pageNumsText) {
				// The prefix stays empty unless the book has a series string.
				String extraText = "";
				if (mBook != null&& !TextUtils.isEmpty(mBook.bookSeries)) {
					// When the check passes, types "3" and "6" use the witch_period format and
					// type "2" uses witch_set, and any other type gets no prefix. When the check
					// fails, the raw series text plus a space is used.
					if (checkBookSeriesStr(mBook.bookSeries)) {
						if ("3".equals(mBook.type) || "6".equals(mBook.type)) {
							extraText = SmilReaderActivity.this.getString(R.string.witch_period,mBook.bookSeries);
						} else if ("2".equals(mBook.type)) {
							extraText = SmilReaderActivity.this.getString(R.string.witch_set,mBook.bookSeries);
						}
					} else {
						extraText = mBook.bookSeries + " ";
					}
				}
				// The label is set only if the footer contains pagenum_cdc, which onFillFootView
				// inflates.
				if (mBottomRightView != null && mBottomRightView.findViewById(R.id.pagenum_cdc)!=null) {
					((CustomDigitalClock) mBottomRightView.findViewById(R.id.pagenum_cdc)).setExtraText(extraText + pageNumsText);
				}
			}
		};
	}

	/**
	 * 获取初始化数据回调
	 * 
	 * @return
	 */
	@Override
	protected InitRunnable getInitRunnable() {
		return new InitRunnable() {
			@Override
			public void postExecute() {
			}

			@Override
			public boolean run(Bookmark bookMark) {
				// With no bookmark, loading starts at chapter 0 with wordIndex 1. An empty TOC
				// returns false before anything is read.
				boolean result = false;
				int chapterID = 0, wordIndex = 1;
				try {
					ArrayList<TOCItem> mList = mFormatPlugin.getTocItems();
					if (mList != null && mList.size() > 0) {
						setCatalog(mList);
						// The index of the last chapter is chapterMax. For example, 10 TOC items
						// give pageNums 10 and chapterMax 9.
						pageNums = mList.size();
						chapterMax = mList.size() - 1 + 0;
						setPageNums(pageNums);
					} else {
						return result;
					}
				} catch (TocItemNotFoundException e) {
					// This exception is only logged, so pageNums and chapterMax keep their earlier
					// values and loading continues.
					LogUtil.e("init catalog", e);
				}
				if (bookMark != null) {
					try {
						// Bookmarks store the chapter as a string, as newSystemBookmark writes it,
						// and a non-numeric value falls back to chapter 0.
						chapterID = Integer.valueOf(bookMark.chapterID);
					} catch (NumberFormatException e) {
						chapterID = 0;
					}
					wordIndex = bookMark.position;
				}
				// 下载smil图片数据文件
				if (mBook.fromType == 2) {
					// 获取需要下载文本文件的ID
					TOCItem mTocItem = null;
					try {
						// A lookup failure is ignored and leaves mTocItem null, so the synchronous
						// download below is skipped.
						mTocItem = mFormatPlugin.getTOCItemByIndex(chapterID);
					} catch (Exception e) {
					}
					// 下载文本文件
					if (mTocItem != null) {
						String mChapterId = mTocItem.getId();
						if (!TextUtils.isEmpty(mChapterId)) {
							try {
								// The start chapter is fetched on this thread before the worker
								// begins. A not-charged exception is ignored, and the read below
								// still runs.
								downloadSmilFile(mChapterId);
							} catch (ChapterContentNotChargeException e) {
							}
						}
					}
					// 预下载章节文本流
					if (chapterID < chapterMax) {
						// The worker starts queueing from chapterID, and this call is skipped for
						// the last chapter. getChapterContent still queues that chapter itself.
						startDownloadAsyncTask(chapterID);
					}
				}
				// 增加小延迟
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				// The bookmark's wordIndex is passed, while gotoChapterEnd and needTurnEffect are
				// false for the first display.
				result = readChapterData(chapterID, wordIndex, false, false); // 读取数据
				return result;
			}
		};
	}

	/**
	 * 加载并设置章节数据
	 * 
	 * @param chapterIndex
	 *            章节序号
	 * @param wordIndex
	 *            只针对文字
	 * @param gotoChapterEnd
	 *            跳转到章节末尾
	 * @param needTurnEffect
	 *            需要翻页效果
	 */
	private boolean readChapterData(int chapterIndex, int wordIndex,
			boolean gotoChapterEnd, boolean needTurnEffect) {
		boolean result = false;
		// The index is clamped into range. With chapterMax 9, a request for 12 reads chapter 9 and
		// a request for -1 reads chapter 0.
		if (chapterIndex < 0) {
			chapterIndex = 0;
		} else if (chapterIndex > chapterMax) {
			chapterIndex = chapterMax;
		}
		// Before the first successful parse (isStartRead false), the "from" index is the requested
		// one. After that it is the chapter shown before this load, so onGotoChapterDone receives
		// both the from and the to index.
		final int cloneCurChapter = curChapter;
		final int cloneChapterIndex = !isStartRead ? chapterIndex
				: cloneCurChapter;
		try {
			// Returning here also skips onCurPageChange at the end.
			if (isFinishing()) {
				return result;
			}
			checkPrevNextSetInfo();
			// A null result means getChapterContent has already shown the error, and curChapter
			// keeps its old value.
			SmilPageData mSmilPageData = getChapterContent(chapterIndex);
			if (mSmilPageData != null) {
				setChapterData(mSmilPageData, chapterIndex);// 设置章节数据
				final int cloneGotoChapterIndex = chapterIndex;
				// The view is updated on the UI thread, while curChapter is assigned on this
				// loader thread after the update is posted.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showReaderContentView();
						onGotoChapterDone(cloneChapterIndex, cloneGotoChapterIndex);
					}
				});
				this.curChapter = chapterIndex;
				result = true;
			}
		} catch (Exception e) {
			// Failures from setChapterData are shown here and leave curChapter unchanged.
			showErrorTip(e);
		}
		// This runs on success and on failure, so the page indicator falls back to the last good
		// chapter.
		onCurPageChange(this.curChapter + 1);
		return result;
	}

	/**
	 * 获取章节数据
	 * 
	 * @return
	 */
	private SmilPageData getChapterContent(int chapterIndex) {
		Smil mSmil = null;
		SmilPageData mSmilPageData = null;
		try {
			// For fromType 2, the worker's queue is re-centred on this chapter, and this thread
			// polls every 25 ms until the chapter's state becomes 0 or 1.
			if (mBook.fromType == 2) {
				// 当此章节文件没有下载完成的时候，等待
				startDownloadAsyncTask(chapterIndex);
				do {
					Thread.sleep(25);
				} while (!mDownloadAsyncTask.isTaskFinish(chapterIndex));
			}
			mSmil = mFormatPlugin.getSmilPage(chapterIndex);
			mSmilPageData = new SmilPageData(mSmil, mFormatPlugin);
			// After this flag is set, readChapterData reports the previous chapter as the "from"
			// index.
			isStartRead = true;
		}  catch (TocItemNotFoundException e) {
		    showErrorTip(e);
		} catch (DRMDecryptedException e) {
		    showErrorTip(e);
		} catch (Exception e) {
		    showErrorTip(e);
		}
		// The result is null after any exception.
		return mSmilPageData;
	}

	/**
	 * 设置数据
	 * 
	 * @param mSmilPageData
	 * @param chapterID
	 */
	protected abstract void setChapterData(SmilPageData mSmilPageData,
			int chapterID) throws Exception;

	/**
	 * 设置总页数
	 * 
	 * @param pageNums
	 */
	protected abstract void setPageNums(int pageNums);

	/**
	 * 处理购买
	 * 
	 * @param chapterid
	 */
	@Override
	protected void dealBuyResult(int chapterid) {
		// For online books, every TOC item reporting needBuy is set to type 2 after purchase, and
		// downloads are queued again.
		if (mBook.fromType == 2) {
			try {
				ArrayList<TOCItem> list = mFormatPlugin.getTocItems();
				for (TOCItem items : list) {
					if (items.needBuy()) {
						items.setType(2);
					}
				}
			} catch (TocItemNotFoundException e) {
			}
			// 下载
			if (chapterid != -1) {
				// loadTask queues again any nearby index whose state is not 0, so chapters that
				// failed before the purchase are retried.
				startDownloadAsyncTask(chapterid);
			}
		}
		
		// A chapterid of -1 means there is no chapter to open.
		if (chapterid != -1) {
			gotoChapter(chapterid, false, false);
		}
	}

	/**
	 * 选择目录项
	 * 
	 * @param catalog
	 */
	@Override
	protected void selectCatalog(int catalog) {
		int chapter = catalog + 0;
		// 判断是否是当前章节 是：退出 否：进行跳转处理
		if (chapter == curChapter) {
			return;
		}
		// 只跳转到有效范围内的章节
		if (chapter >= 0 && chapter <= chapterMax) {
			// A jump to an earlier chapter passes gotoChapterEnd as true.
			gotoChapter(chapter, (chapter < curChapter), false);
		}
	}

	/**
	 * 获取当前目录
	 */
	@Override
	protected int getCurrentCatalog() {
		return curChapter + 0;
	}

	/**
	 * 获取当前页
	 * 
	 * @return
	 */
	@Override
	protected int getCurPage() {
		// Pages are 1-based and curChapter is 0-based, so chapter 0 is page 1.
		return curChapter + 1;
	}

	/**
	 * 获取总页数
	 * 
	 * @return
	 */
	@Override
	protected int getPageNums() {
		return pageNums;
	}

	/**
	 * 跳转到指定页
	 * 
	 * @param page
	 */
	@Override
	protected void gotoPage(int page) {
		// The 1-based page is converted to a 0-based catalog index. Page 3 becomes 2, and page 0
		// or a negative page is passed through unchanged.
		page = (page > 0) ? (page - 1) : page;
		selectCatalog(page);
	}

	/**
	 * 跳到上一章
	 */
	protected void gotoPreChapter() {
		// The index is not range-checked here. canGotoChapter and the clamp in readChapterData
		// handle that.
		gotoChapter(curChapter - 1, true, true);
	}

	/**
	 * 跳到下一章
	 */
	protected void gotoNextChapter() {
		gotoChapter(curChapter + 1, false, true);
	}

	/**
	 * 跳到相关章节
	 */
	private void gotoChapter(int chapterid, boolean gotoChapterEnd,
			boolean needTurnEffect) {
		int fromType = mBook.fromType;
		if (canGotoChapter(chapterid)) {
			// The wait dialog appears only when fromType is neither 3 nor 4, and for fromType 2
			// only when the chapter is not yet downloaded. For example, a fromType 2 chapter in
			// state 0 loads without the dialog.
			connectPresenter = loadDataWithView((4 != fromType)
					&& (3 != fromType) && 
					(mBook.fromType != 2 ||
					mDownloadAsyncTask == null || !mDownloadAsyncTask.isTaskFinish(chapterid)), chapterid, 1, gotoChapterEnd, needTurnEffect);
			onGotoChapter(chapterid);
		}
	}

	/**
	 * 放弃线程
	 */
	private void closeThread() {
		// Only the most recent loader thread is kept, so only that one is cancelled.
		if (connectPresenter != null) {
			connectPresenter.cancel();
		}
	}

	/**
	 * 加载章节数据，可选显示等待对话框
	 * 
	 * @return
	 */
	private ITerminableThread loadDataWithView(boolean isDialog,
			int chapterIndex, int wordIndex, boolean gotoChapterEnd,
			boolean needTurnEffect) {

		// The arguments are bundled into a final object so the anonymous thread can read them.
		final ReadDataParams readDataParams = new ReadDataParams(chapterIndex,
				wordIndex, gotoChapterEnd, needTurnEffect);

		if (isDialog) {
			showGetDataDialog(false);
		}

		// Loading runs off the UI thread, so the download polling in getChapterContent blocks this
		// thread and not the UI. The dialog is dismissed afterwards whether or not the read
		// succeeded.
		ITerminableThread thread = new TerminableThreadPool() {
			@Override
			public void run() {
				readChapterData(readDataParams.chapterIndex,
						readDataParams.wordIndex, readDataParams.gotoChapterEnd,
						readDataParams.needTurnEffect);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissWaittingDialog();
					}
				});
			}
		};
		thread.start();
		return thread;
	}

	/**
	 * 新建系统书签
	 * 
	 * @return
	 */
	@Override
	protected Bookmark newSystemBookmark() {
		if (mBook == null) {
			return null;
		}
		String nativeLabel = "";
		try {
			// The label is taken from catalogList only when curChapter is a valid index, and
			// otherwise stays empty. The chapter is saved both as a string and as the position.
			if (catalogList != null && curChapter > -1
					&& curChapter < catalogList.size()) {
				nativeLabel = catalogList.get(curChapter).getNavLabel();
			}
		} catch (Exception e) {
			LogUtil.e("toc item nav labels", e);
		}
		return BookmarkDBHanlder.newLocalSystemBookmark(mBook.contentID, ""
				+ curChapter, nativeLabel, curChapter, mBook.type + "",
				mBook.name, mBook.author, mBook.logoUrl, mBook.seriesId,
				mBook.seriesName);
	}

	/**
	 * 界面销毁
	 */
	@Override
	public void destroy() {
		// This cancels the latest loader and tells the download worker to leave its loop.
		closeThread();
		stopDownloadAsyncTask();
	}

	/**
	 * This holds the arguments of one loadDataWithView call for its background thread.
	 */
	protected class ReadDataParams {
		public int chapterIndex;
		public int wordIndex;
		public boolean gotoChapterEnd;
		public boolean needTurnEffect;

		public ReadDataParams(int chapterIndex, int wordIndex,
				boolean gotoChapterEnd, boolean needTurnEffect) {
			super();
			this.chapterIndex = chapterIndex;
			this.wordIndex = wordIndex;
			this.gotoChapterEnd = gotoChapterEnd;
			this.needTurnEffect = needTurnEffect;
		}
	}
	
	/**
	 * 开启下载任务
	 * @param pageStartIndex
	 */
	protected void startDownloadAsyncTask(int pageStartIndex){
		// Only one worker exists per activity, and later calls only reorder its queue around the
		// new index.
		if (mDownloadAsyncTask == null) {
			mDownloadAsyncTask = new DownloadAsyncTask(pageStartIndex);
			mDownloadAsyncTask.start();
		}else{
			mDownloadAsyncTask.initTask(pageStartIndex);
		}
	}
	
	/**
	 * 停止下载
	 */
	protected void stopDownloadAsyncTask(){
		if (mDownloadAsyncTask!=null) {
			// The worker finishes its current download, then exits its loop. If it is waiting, it
			// is woken first.
			mDownloadAsyncTask.cancelled();
		}
	}

	/**
	 * 下载文本文件
	 * */
	private boolean downloadSmilFile(String chapterId) throws ChapterContentNotChargeException {
		// The chapter text is read from the cache file if one exists. Otherwise it is fetched,
		// written to the cache path and parsed from memory, and DownloadSmilImage then processes
		// it. The result is false on missing content or any failure, and true once parsing
		// returns. A ResultCodeException with code "2016" is rethrown as
		// ChapterContentNotChargeException.
		String totalText = null;
		InputStream is = null;
		try {
			String cachePath = OnlineReadUtil.getCacheReadTextPath(mBook.contentID, chapterId);
			if (FileUtil.isFileExists(cachePath)) {// 调用本地文件
				is = new FileInputStream(cachePath);
			} else {
				ChapterInfo ci = DataSaxParser.getInstance(SmilReaderActivity.this).getChapterInfo("", mBook.contentID, chapterId);
				// Empty content returns false without creating a cache file.
				if (ci == null || ci.content == null || ci.content.equals("")) {
					return false;
				}
				totalText = ci.content;
				// 保存文件
				BufferedWriter bw = null;
				try {
					bw = new BufferedWriter(new FileWriter(cachePath));
					bw.write(totalText);
					bw.flush();
				} catch (Exception e) {
					return false;
				} finally {
					// A close failure also makes the result false, even after a successful write.
					if (bw != null) {
						try {
							bw.close();
						} catch (IOException e) {
							return false;
						}
					}
				}
				// 解析smil文件
				is = new ByteArrayInputStream(totalText.getBytes("UTF-8"));
			}
			if (is != null) {
				// Both the cached and the freshly fetched text reach this parser as an
				// InputStream.
				new DownloadSmilImage(mBook.contentID).parse(is);
			}
		} catch (FileNotFoundException e) {
			return false;
		} catch (UnsupportedEncodingException e) {
			return false;
		} catch (ResultCodeException e) {
			if("2016".equals(e.getResultCode())){
				throw new ChapterContentNotChargeException();
			}
			return false;
		} catch (ServerErrException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 下载线程
	 */
	private class DownloadAsyncTask extends Thread {

		/**
		 * Each chapter index maps to state 2 (queued), 0 (downloaded) or 1 (failed). An absent key
		 * means the index was never queued, and isTaskFinish treats that as unfinished.
		 */
		private boolean isRunning = true;
		private Hashtable<Integer, Integer> downloadTaskIDMap = new Hashtable<Integer, Integer>();
		private LinkedList<Integer> downloadTasks = new LinkedList<Integer>();

		public DownloadAsyncTask(int pageIndex) {
			initTask(pageIndex);
		}

		/** 线程添入章节数据 **/
		public void initTask(int pageStartIndex) {
			LogUtil.i("来自 initTask", " pageStartIndex " + pageStartIndex);
			synchronized (downloadTasks) {
				loadTask(pageStartIndex);
			}
		}

		/** 判断该章节数据是否完成 **/
		public boolean isTaskFinish(int pageIndex) {
			Integer taskstate = getTaskstate(pageIndex);
			// The result is true only for states 0 and 1, so the pollers stop waiting on success
			// and on failure alike.
			if (taskstate != null && taskstate != 2) {
				return true;
			}
			return false;
		}

		/** 判断该章节数据的下载状态 **/
		public Integer getTaskstate(int pageIndex) {
			return downloadTaskIDMap.get(pageIndex);
		}

		/**
		 * 任务加载，顺序为 起始页、+1、-1、+2、-2
		 * 
		 * @param pageStartIndex
		 */
		private void loadTask(int pageStartIndex) {

			// Clearing the queue drops pending items from the old position, but their map state
			// stays 2, so a later loadTask queues them again.
			downloadTasks.clear();

			boolean hasTask;
			int index;
			int step = 1;
			index = pageStartIndex;

			int lastIndex = chapterMax;

			// The five iterations visit the start index, then +1, -1, +2, -2. For start 5 the
			// order is 5, 6, 4, 7, 3.
			for (int i = 0; i < 5; i++) {
				// Indices outside 0..chapterMax are skipped. Start 0 with chapterMax 9 queues only
				// 0, 1 and 2.
				hasTask = index >= 0 && index <= lastIndex;

				// 未选用
				if (hasTask&& !downloadTaskIDMap.containsKey(index)) {
					// A first-seen index is marked queued (2) and added.
					downloadTaskIDMap.put(index, 2);
					downloadTasks.add(index);
					LogUtil.i("来自 loadTask", " add " + index + " pageStartIndex " + pageStartIndex + " lastIndex " + lastIndex);
				} else if (index >= 0 && index <= lastIndex && downloadTaskIDMap.get(index) != 0) {
					// 下载任务失败，重新下载
					downloadTasks.add(index);
					LogUtil.i("来自 loadTask", " add " + index + " pageStartIndex " + pageStartIndex + " lastIndex " + lastIndex);
				}

				index = pageStartIndex + step;
				step = -step;
				if (step > 0 && i > 0) {
					step++;
				}
			}
			// This wakes the worker in case it is waiting for work.
			reStart();
		}

		/** 此章节的任务停止 **/
		public void cancelled() {
			this.isRunning = false;
			reStart();
		}

		/** 唤醒解析线程，进行解析 **/
		private void reStart() {
			// notify must be called while holding the same monitor the worker waits on.
			synchronized (this) {
				notify();
			}
		}

		@Override
		public void run() {
			while (this.isRunning) {
				boolean hasTask;
				int pageIndex = 0;
				// The head is removed under the downloadTasks lock, which initTask also holds
				// while rebuilding the queue.
				synchronized (downloadTasks) {
					hasTask = downloadTasks.size() > 0;
					if (hasTask) {
						pageIndex = downloadTasks.remove(0);
					}
				}
				LogUtil.i("来自 doInBackground", " hasTask " + hasTask);
				if (hasTask) {
					LogUtil.i("来自 doInBackground", " pageIndex " + pageIndex);
					TOCItem mTocItem = null;
					try {
						mTocItem = mFormatPlugin.getTOCItemByIndex(pageIndex);
					} catch (TocItemNotFoundException e) {
						// Every skip path stores 1, so a thread polling this index in
						// getChapterContent stops waiting.
						downloadTaskIDMap.put(pageIndex, 1);
						continue;
					} catch (Exception e) {
						LogUtil.e("download asynctask", e);
						// Any failure other than a missing TOC item marks this chapter failed and
						// the worker moves on.
						downloadTaskIDMap.put(pageIndex, 1);
						continue;
					}
					
					if (mTocItem == null) {
						downloadTaskIDMap.put(pageIndex, 1);
						continue;
					}
					String mChapterId = mTocItem.getId();
					if (TextUtils.isEmpty(mChapterId)) {
						downloadTaskIDMap.put(pageIndex, 1);
						continue;
					}

					long startTime = System.currentTimeMillis();

					boolean isSuccess = false;
					try {
						// A not-charged exception leaves isSuccess false, so the chapter is marked
						// failed (1).
						isSuccess = downloadSmilFile(mChapterId);
					} catch (ChapterContentNotChargeException e) {
					}
					// The logged duration is in whole seconds.
					LogUtil.v("download image", "page index: " + pageIndex
							+ "; need time: " + (System.currentTimeMillis() - startTime) / 1000);

					if (downloadTaskIDMap != null) {
						if (isSuccess) {
							downloadTaskIDMap.put(pageIndex, 0);
							LogUtil.i("来自 doInBackground", " finish " + pageIndex + " succeed ");
						} else {
							downloadTaskIDMap.put(pageIndex, 1);
							LogUtil.i("来自 doInBackground", " finish " + pageIndex + " fail ");
						}
					}
				} else {
					synchronized (this) {
						try {
							// isRunning and the queue are checked again under the monitor, so a
							// cancel or notify that came just before does not leave the worker
							// waiting forever.
							if (isRunning && downloadTasks.isEmpty()) {
								wait();
							}

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * 底部增加一个时钟
	 */
	@Override
	protected void onFillFootView(ViewGroup mBottomView) {
		// This inflates the footer layout that holds the pagenum_cdc clock updated by the
		// page-number callback.
		mBottomView.addView(LayoutInflater.from(this).
				inflate(R.layout.reader_pagenums_with_clock_lay, null));
	}

	/**** 自动购买监听 ****/
	@Override
	public void onEventMainThread(UIEvent event) {
		super.onEventMainThread(event);
		// The event payload is "contentId_chapterIndex", for example "abc_4" meaning book "abc",
		// chapter 4. Any payload that does not split into exactly two parts is ignored.
		if ("EVT_AUTO_BUY_CARTOON_SUCCESS".equals(event.getEvent())) {
			Object object = event.getObject();
			if (object instanceof String) {
				String contentId_chapterIndex[] = ((String) object).split("_");
				if (contentId_chapterIndex.length == 2) {
					String contentId = contentId_chapterIndex[0];
					String chapterIndex = contentId_chapterIndex[1];
					if (contentId.equals(mBook.contentID)) {
						if (mFormatPlugin != null) {
							try {
								ArrayList<TOCItem> vListTocItems = mFormatPlugin.getTocItems();
								for (TOCItem items : vListTocItems) {
									// After auto-buy, every TOC item is set to type 2 and the book
									// is marked ordered before dealBuyResult opens the chapter.
									items.type = 2;
								}
								mBook.isOrdered = true;
								isBuySuccess = true;
								dealBuyResult(Integer.parseInt(chapterIndex));
								autoDownload();
							} catch (TocItemNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		} else if ("EVT_AUTO_BUY_CARTOON_ERROR".equals(event.getEvent())) {
			Object object = event.getObject();
			if (object instanceof String) {
				String contentId_chapterIndex[] = ((String) object).split("_");
				if (contentId_chapterIndex.length == 2) {
					String contentId = contentId_chapterIndex[0];
					String chapterIndex = contentId_chapterIndex[1];
					if (contentId.equals(mBook.contentID)) {
						// On failure, the chapter is reloaded directly with the wait dialog and
						// the turn effect, bypassing canGotoChapter.
						connectPresenter = loadDataWithView(true,Integer.parseInt(chapterIndex), 1, false, true);
					}
				}
			}
		}
	}
	
}
