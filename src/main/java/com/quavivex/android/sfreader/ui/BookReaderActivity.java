/*
 * Shows a text book one chapter at a time in a BookReaderView, with a footer clock, a battery icon
 * and read-aloud support. Chapter changes from page turns, the catalog, purchases and speech all
 * go through gotoChapter. gotoChapter shows a loading dialog and runs readChapterDataResult on a
 * terminable worker. That method loads the chapter through the format plugin and hands it to the
 * view. Then, on the UI thread, it starts image downloads, reports the chapter change and passes
 * the data to speech. curChapter is set only after content loads, and it is the shared state that
 * the bookmark, catalog and navigation methods read.
 */
package com.quavivex.android.sfreader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norsavik.android.reader.R;
import com.norsavik.android.reader.soundreader.MSCSpeechService;
import com.quavivex.android.os.ITerminableThread;
import com.quavivex.android.os.TerminableThreadPool;
import com.quavivex.android.sfreader.dao.BookmarkDBHanlder;
import com.quavivex.android.sfreader.data.Bookmark;
import com.quavivex.android.sfreader.net.DownloadFile;
import com.quavivex.android.sfreader.net.exception.ResultCodeException;
import com.quavivex.android.sfreader.util.DialogUtil;
import com.quavivex.android.sfreader.util.OnlineReadUtil;
import com.quavivex.android.sfreader.util.PreferencesUtil;
import com.quavivex.android.sfreader.widgets.AbsBaseReadView;
import com.quavivex.android.sfreader.widgets.BookReaderView;
import com.quavivex.android.sfreader.widgets.CustomDigitalClock;
import com.quavivex.android.sfreader.widgets.text.AbsTextSelectHandler;
import com.quavivex.android.util.ApnUtil;
import com.quavivex.android.util.LogUtil;
import com.quavivex.bookformats.IBookCacheIndicator;
import com.quavivex.bookformats.ImageElement;
import com.quavivex.bookformats.ResElement;
import com.quavivex.bookformats.TOCItem;
import com.quavivex.bookformats.ceb.streammagazine.PageData;
import com.quavivex.bookformats.exception.ChapterContentNotChargeException;
import com.quavivex.bookformats.exception.ChapterContentNotFoundException;
import com.quavivex.bookformats.exception.DRMDecryptedException;
import com.quavivex.bookformats.exception.TocItemNotFoundException;

import java.util.ArrayList;

public class BookReaderActivity extends BaseReaderActivity{
	
	/**
	 * Indexed by battery percent divided by ten, which runs from 0 to 10, so eleven entries are
	 * needed.
	 */
	private static final int[] batteryStatusResIds = new int[] { 
		R.drawable.battery_level_1, 
		R.drawable.battery_level_1, // 电量为10%是使用9%的那个背景图片
		R.drawable.battery_level_2,
		R.drawable.battery_level_3, 
		R.drawable.battery_level_4, 
		R.drawable.battery_level_5,
		R.drawable.battery_level_6, 
		R.drawable.battery_level_7,
		R.drawable.battery_level_8, 
		R.drawable.battery_level_9, 
		R.drawable.battery_level_10
	}; // 显示不同的电量通过切换背景实现
	
	private ImageView batteryStatusIV;
	
	private BroadcastReceiver batteryReceiver;
	
	/**
	 * False until the init runnable's postExecute turns it on for system-format books.
	 */
	private boolean isTextSelectHandlErenabled = false;//文字选择句柄
	/**
	 * Worker started by the latest gotoChapter; closeThread cancels it in destroy.
	 */
	private ITerminableThread connectPresenter;
	public int curChapter;
	private ArrayList<TOCItem> tocItemNavLabels;
	/**
	 * Outer instance reference used inside the anonymous Runnables.
	 */
	private BookReaderActivity activity = this;
	private BookReaderView bookReaderView;
	private DownloadImgAsyncTask downloadImgAsyncTask;
	private CustomDigitalClock mCustomDigitalClock;
	
	@Override
	protected void onResume() {
		// The receiver is rebuilt after onPause nulls it and registered again on every resume.
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once.
		if(batteryReceiver == null ){
			batteryReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					int level = intent.getIntExtra("level", 0);
					int scale = intent.getIntExtra("scale", 100);
					// Converts to percent, then to the tens digit. Level 57 of scale 100 gives 57,
					// then 5, which shows battery_level_5; a full 100 gives 10, the last entry.
					level = level*100/scale;
					level = level/10;
					if(level >= 0 && level <= 10){
						if(batteryStatusIV != null){
							batteryStatusIV.setImageResource(batteryStatusResIds[level]);
						}
					}
				}
			};
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);//电池电量变化广播
		registerReceiver(batteryReceiver, intentFilter);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Pairs with the registration in onResume; nulling it lets onResume build a fresh
		// receiver.
		if(batteryReceiver != null){
			unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		super.onPause();
	}

	@Override
	protected void initRes() {
		curChapter = 0;
	}
	
	@Override
	protected boolean isTextSelectHandlEenabled() {
		return isTextSelectHandlErenabled;
	}
	
	@Override
	protected View newReaderContentView() {
		bookReaderView = new BookReaderView(this);
		bookReaderView.setContentID(mBook.contentID);
		bookReaderView.setTurnChapterListener(new AbsBaseReadView.TurnChapterListener(){

			@Override
			public void preChapter() {
				gotoPreChapter();
			}

			@Override
			public void nextChapter() {
				gotoNextChapter();
			}

			@Override
			public void onCurrentPageChange(int pageIndex, int pageNums) {
				// On each page change, keeps the clock inset equal to the text's left padding,
				// then rechecks whether the new page holds a bookmark.
				int contentPaddingLeft = bookReaderView.getContentPaddingLeft();
				mCustomDigitalClock.setPadding(contentPaddingLeft, contentPaddingLeft, contentPaddingLeft, contentPaddingLeft);
				reflashCurrentPageBookmark();
			}
			
		});
		bookReaderView.setTextSelectHandler(getTextSelectHandler());
		return bookReaderView;
	}
	
	@Override
	protected boolean touchEvent(MotionEvent ev) {
		// While speech exists, move and up events are not forwarded, so swipes cannot turn the
		// page under the reader; down events still reach the view.
		if(mSpeech != null && (ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_UP) ) {
			return false;
		}
		if(bookReaderView != null){
			return bookReaderView.touchEvent(ev);
		}
		return false;
	}

	@Override
	protected InitRunnable getInitRunnable() {
		InitRunnable mInitRunnable = new BaseReaderActivity.InitRunnable() {

			@Override
			public boolean run(Bookmark bookmark) {
				try {
					// chapterMax bounds the clamp in readChapterDataResult and the range check in
					// selectCatalog; if the TOC is missing, it keeps the base class value.
					tocItemNavLabels = mFormatPlugin.getTocItems();
					if(tocItemNavLabels != null){
						setCatalog(tocItemNavLabels);
						chapterMax = tocItemNavLabels.size() - 1;
					}
				} catch (TocItemNotFoundException e1) {
					LogUtil.e("init catalog", e1);
				}
				// Without a bookmark, reading starts at chapter 0, word 1. With one, its chapter
				// ID is mapped to an index and its position is used as the start word.
				int index = 0;
				int startWord = 1;
				if(bookmark != null){
					index = chapterIdToChapterIndex(bookmark.chapterID);
					startWord = bookmark.position;
				}
				// Counts both a loaded chapter and a pending purchase (results 1 and 0) as
				// success.
				return readChapterData(index, startWord, false,false);
			}
			
			@Override
			public void postExecute() {
				// Only system-format books get user bookmarks and text selection.
				if(mFormatPlugin.isSystemFormat){
					canAddUserBookmark = true;
					isTextSelectHandlErenabled = true;
					showReaderContentView();
				}
			}
		};
		return mInitRunnable;
	}
	
	@Override
	protected void setAnimSettingChange() {
		super.setAnimSettingChange();
		PreferencesUtil preferencesUtil = PreferencesUtil.getInstance(this);
		int animtype = preferencesUtil.getAnimType();
		// Applies the stored page-turn animation type and the auto-start flags to the view.
		bookReaderView.setAnimType(animtype);
		bookReaderView.setAutoStart(isAutoStart, isAutoPause);
	}

	@Override
	public void destroy() {
		// Stops the image download and chapter loading before releasing the view they write to.
		cancelDownloadImgAsyncTask();
		closeThread();
		if(bookReaderView != null){
			bookReaderView.releaseRes();
		}
	}
	
	private boolean readChapterData(int chapterIndex, int wordNum, boolean startReadAnim, boolean turnPage){
		int result = readChapterDataResult(chapterIndex, wordNum, startReadAnim,turnPage);
		return result == 1 || result == 0;
	}

	/**
	 * Last chapter delivered on the UI thread; speech reads it through getPageData.
	 */
	private PageData mPageData;
	
	/**
	 * 返回1:成功 0:需要在ui线程阻塞处理购买  -1:activity已结束
	 * @param chapterIndex
	 * @param wordNum
	 * @param startReadAnim
	 * @param turnPage 
	 * @return
	 */
	private int readChapterDataResult(int chapterIndex, int wordNum, boolean startReadAnim, boolean turnPage){
		// Clamps the index into 0..chapterMax: with chapterMax 9, a request for 12 loads chapter 9
		// and -1 loads 0. Besides the documented codes, 2 means an error tip was shown or no
		// content came back, and 3 means an unexpected exception, which loadDataWithView uses to
		// offer network settings.
		if(chapterIndex < 0){
			chapterIndex = 0;
		}else if(chapterIndex > chapterMax){
			chapterIndex = chapterMax;
		}
		// Captured before getChapterContent overwrites curChapter. Before the first chapter has
		// loaded, old and new are the same index.
		final int oldChapter = (isStartRead ? curChapter : chapterIndex);
		
		if(wordNum < 1) wordNum = 1;
		try {
			// Blocking load on the calling thread; the check after it drops the result if the
			// activity began finishing meanwhile.
			final PageData chapterContent = getChapterContent(chapterIndex);
			if(activity.isFinishing()){
				return -1;
			}
			
			if(chapterContent != null){
				// The third argument carries the caller's from-end flag (true from
				// gotoPreChapter), so the view can open at the chapter's end.
				bookReaderView.setPageData(chapterContent, startReadAnim, wordNum,turnPage);
				final int currentChapter = chapterIndex;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// For fromType 2, collects the chapter's image URLs and fetches them
							// into the cache, replacing any download still running for an earlier
							// chapter.
							if(mBook.fromType == 2){
								ArrayList<String> imgList = new ArrayList<String>();
								for(ResElement resElement : chapterContent.resList){
									if(TextUtils.equals(resElement.getTag(), "image")){
										String imgUrl = ((ImageElement)resElement).getImgUrl();
										if(!TextUtils.isEmpty(imgUrl)){
											imgList.add(imgUrl);
										}
									}
								}
								if(imgList.size() > 0){
									cancelDownloadImgAsyncTask();
									downloadImgAsyncTask = new DownloadImgAsyncTask(imgList);
									downloadImgAsyncTask.execute();
								}
							}
						} catch (Exception e) {
							LogUtil.e("BookReaderActivity", "readChapterDataResult:" + e.getMessage());
						}
						if(!mIsDestroyed){
							showReaderContentView();
						}
						onGotoChapterDone(oldChapter, currentChapter);
						onGetPageData(chapterContent);
					}
				});
				return 1;
			}
		} catch (ChapterContentNotChargeException e) {
			// An unpaid chapter returns 0, so the caller handles a purchase instead of an error.
			return 0;
		} catch (TocItemNotFoundException e) {
			showErrorTip(e);
		} catch (ChapterContentNotFoundException e) {
			showErrorTip(e);
		} catch (DRMDecryptedException e) {
			showErrorTip(e);
		} catch (ResultCodeException e) {
			// Result code "2016" returns 0, the same as an unpaid chapter.
			if("2016".equals(e.getResultCode())){
				return 0;
			}
			showErrorTip(e);
		} catch (Exception e) {
			showErrorTip(e);
			return 3;
		}
		// Reached after a specific error tip has been shown, or when content is null.
		return 2;
	}
	
	private void onGetPageData(PageData pageData){
		// Kept for getPageData. When speech is running, it reads the new chapter from its start,
		// so reading continues after onNeedMore moves to the next chapter.
		this.mPageData = pageData;
		if(mSpeech != null) {
			mSpeech.readContent(0, pageData);
		}
	}
	
	private void cancelDownloadImgAsyncTask(){
		// Cancels, with interruption, only a task whose status is RUNNING.
		if (downloadImgAsyncTask != null && downloadImgAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadImgAsyncTask.cancel(true);
		}
	}
	
	@Override
	protected int getPageNums() {
		if(bookReaderView != null){
			return bookReaderView.getPageNums();
		}
		return 0;
	}
	
	@Override
	protected int getCurPage() {
		if(bookReaderView != null){
			return bookReaderView.getCurrentPage();
		}
		return 0;
	}
	
	@Override
	protected void gotoPage(int page) {
		if(bookReaderView != null){
			bookReaderView.gotoPage(page);
		}
	}
	
	private String curChapterName;
	/**
	 * 获得章节的内容
	 */
	private PageData getChapterContent(int chapterIndex) throws Exception {
		LogUtil.v("getChaptercontent");
		// Loads the TOC lazily if init did not get it, so chapter names can still be looked up.
		if (tocItemNavLabels == null) {
			try {
				tocItemNavLabels = mFormatPlugin.getTocItems();
			} catch (TocItemNotFoundException e) {}
		}
		PageData p = mFormatPlugin.getChapterContent(chapterIndex);
		// Empty or missing content becomes a generic exception, which readChapterDataResult
		// reports as result 3.
		if (p == null || p.resList.size() == 0) {
			throw new Exception(getString(R.string.result_code_server_err_other));
		}
		// curChapter and curChapterName change only after the content is valid, so a failed load
		// leaves the current chapter as it was.
		curChapter = chapterIndex;
		curChapterName = "";
		try {
			// The name stays empty when the index falls outside the TOC.
			if(tocItemNavLabels != null && chapterIndex > -1){
				if(chapterIndex < tocItemNavLabels.size()){
					curChapterName = tocItemNavLabels.get(chapterIndex).getNavLabel();
				}
			}
		} catch (Exception e) {
			LogUtil.e("toc item nav labels",e);
		}
		
		// Keeps the selection handler's book and chapter context in step with the chapter just
		// loaded.
		getTextSelectHandler().updateSelectTexts(
				mBook.contentID, 
				curChapter, 
				mBook.name, 
				curChapterName, 
				mBook.fromType, 
				mBook.author, 
				mBook.logoUrl);
		
		bookReaderView.setChapterName(curChapterName);
		// From now on, readChapterDataResult takes the old chapter from curChapter.
		isStartRead = true;
		return p;
	}
	
	@Override
	protected void dealBuyResult(int result) {
		// -1 means there is no chapter to open; any other value is the chapter index to load after
		// the purchase.
		if (result != -1) {
			gotoChapter(result, false,false);
		}
	}

	@Override
	protected int getCurrentCatalog() {
		int index = curChapter;
		LogUtil.v("result: " + index);
		return index;
	}

	@Override
	protected void selectCatalog(int index) {
		if (index >= 0 && index <= chapterMax) {
			gotoChapter(index,false,false);
		}
	}

	/**
	 * 跳转上一章
	 */
	private void gotoPreChapter() {
		// The previous chapter opens from its end with the page-turn effect; gotoNextChapter opens
		// the next one from its start.
		gotoChapter(curChapter - 1, true,true);
	}

	/**
	 * 转到下一章
	 */
	private void gotoNextChapter() {
		gotoChapter(curChapter + 1, false,true);
	}
	
	
	/**
	 * 转到某一章
	 * @param chapterIndex
	 * @param fromEnd 从结尾开始显示章节内容
	 * @param turnPage 翻页方式跳章
	 */
	private void gotoChapter(int chapterIndex, boolean fromEnd, boolean turnPage) {
		gotoChapter(chapterIndex, 1, fromEnd,turnPage);
	}
	
	/**
	 * 转到某一章
	 * @param chapterIndex
	 * @param fromEnd 从结尾开始显示章节内容
	 * @param turnPage 翻页方式跳章
	 */
	private void gotoChapter(int chapterIndex, int startWord, boolean fromEnd, boolean turnPage) {
		// If canGotoChapter allows it, closes the menu and a new loading worker replaces
		// connectPresenter.
		if (canGotoChapter(chapterIndex)) {
			dismissMenuWindow();
			connectPresenter = loadDataWithView(chapterIndex, startWord, fromEnd, turnPage);
			onGotoChapter(chapterIndex);
		}
	}
	
	private void closeThread() {
		if (connectPresenter != null) {
			connectPresenter.cancel();
		}
	}
	
	/**
	 * Bundles the arguments for the worker thread's call to readChapterDataResult.
	 */
	private class ReadDataParams{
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
	
	private ITerminableThread loadDataWithView(int chapterIndex, int wordIndex, boolean scrollBottom, boolean needTurnEffect) {
		final ReadDataParams readDataParams = new ReadDataParams(chapterIndex, wordIndex, scrollBottom, needTurnEffect);
		// Skips the loading dialog only when the plugin reports a cached size from 1 to 5000: 3000
		// loads silently, while 0 or 8000 show the dialog.
		if(mFormatPlugin instanceof IBookCacheIndicator){
			int chapterCachedSize = ((IBookCacheIndicator) mFormatPlugin).getChapterCachedSize(chapterIndex);
			if(chapterCachedSize == 0 || chapterCachedSize > 5000){
				showGetDataDialog(true);
			}
		}else{
			showGetDataDialog(true);
		}
		TerminableThreadPool freeResuleThread = new TerminableThreadPool() {
			@Override
			public void run() {
				// Runs on the worker; UI work is posted back.
				final int result = readChapterDataResult(readDataParams.chapterIndex, readDataParams.wordIndex, readDataParams.gotoChapterEnd, readDataParams.needTurnEffect);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (!mIsDestroyed) {
							dismissWaittingDialog();
							// For result 3 with no network, offers the network settings dialog.
							if(result == 3 && !ApnUtil.isNetAvailable(getApplicationContext()) && !DialogUtil.showNetworkSettingDialogWhenInvalid(activity)){
								return;
							}
						}
					}
				});
			}
		};
		freeResuleThread.start();
		return freeResuleThread;
	}
	
	private void showBookmakrTip(final boolean isShowBookmark) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isShowBookmark){
					showBookmark();
				}else{
					showAddBookmark();
				}
			}
		});
		
	}
	
	@Override
	protected void reflashCurrentPageBookmark() {
		super.reflashCurrentPageBookmark();
		if(mFormatPlugin == null){
			return;
		}
		if(!mFormatPlugin.isSystemFormat){
			return;
		}
		// The current page covers word positions [start, end). With start 120 and end 480, a
		// bookmark at 479 marks the page, but one at 480 belongs to the next page.
		int start = bookReaderView.getWordPositionByPageNumAndLineNum();
		int end = bookReaderView.getWordLastPositionByPageNumAndLineNum();
		boolean result = false;
		// Bookmarks are matched by the chapter ID derived from curChapter.
		String chapterId = chapterIndexToChapterId(curChapter);
		for (Bookmark bookmark : bookmarks) {
			if(chapterId.equals(bookmark.chapterID)){
				if(bookmark.position >= start && bookmark.position < end){
					result = true;
					break;
				}
			}
		}
		showBookmakrTip(result);
	}
	
	@Override
	protected Bookmark newSystemBookmark() {
		// Returns null when there is no book, view or page text to mark.
		if(mBook == null){
			return null;
		}
		if(bookReaderView == null){
			return null;
		}
		if(TextUtils.isEmpty(bookReaderView.getContentText())){
			return null;
		}
		
		if(TextUtils.isEmpty(curChapterName)){
			curChapterName = "";
		}
		
		int position = bookReaderView.getWordPositionByPageNumAndLineNum();
		// Positions start at 1, matching the minimum start word used when a chapter is reopened.
		if(position < 1){
			position = 1;
		}
		
		// System formats store the chapter ID. Other formats store the chapter index as text and
		// fewer book fields.
		if(mFormatPlugin.isSystemFormat){
			return BookmarkDBHanlder.newLocalSystemBookmark(
				mBook.contentID, 
				chapterIndexToChapterId(curChapter),
				curChapterName, 
				position, 
				""+mBook.type, 
				mBook.name, 
				mBook.author, 
				mBook.logoUrl, 
				mBook.seriesId,
				mBook.seriesName);
		}else{
			return BookmarkDBHanlder.newLocalUnCEBSystemBookmark(
					mBook.contentID, 
					""+curChapter, 
					curChapterName, 
					position, 
					""+mBook.type, 
					mBook.name, 
					mBook.author);
		}
	}
	
	@Override
	protected void onFillFootView(ViewGroup viewGroup) {
		View view = getLayoutInflater().inflate(R.layout.singleclock_lay, null);	
		// Anchors the footer at the bottom right only inside a RelativeLayout; other parents get
		// no explicit params.
		if(viewGroup instanceof RelativeLayout){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			view.setLayoutParams(params);
		}
		mCustomDigitalClock = (CustomDigitalClock) view.findViewById(R.id.time_cdc);
		setTimeColor();
		batteryStatusIV = (ImageView)view.findViewById(R.id.battery_status_iv);
		// Shows a mid-level icon until the first battery broadcast arrives.
		batteryStatusIV.setImageResource(batteryStatusResIds[4]);
		viewGroup.addView(view);
	}
	
	private void setTimeColor(){
		PreferencesUtil preferencesUtil = PreferencesUtil.getInstance(getApplicationContext());
		int colorID = preferencesUtil.getReadTextColor();
		mCustomDigitalClock.setTextColor(colorID);
	}
	
	private class DownloadImgAsyncTask extends AsyncTask<Integer, Integer, Integer>{

		private ArrayList<String> imgList;
		
		public DownloadImgAsyncTask(ArrayList<String> imgList) {
			this.imgList = imgList;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			if (isCancelled()) {
				return;
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			for (String imgUrl : imgList) {
				// The URL's hash code names the cached file; an image already cached under that
				// tag is skipped.
				String tag = String.valueOf(imgUrl.hashCode());
				if(!OnlineReadUtil.isCacheReadImageExists(mBook.contentID, tag)){
					DownloadFile downloadFile = new DownloadFile();
					if(downloadFile.downloadOnlineFile(imgUrl, mBook.contentID, tag)){
						if(bookReaderView != null){
							// Each successful download redraws the current page so the image
							// appears.
							bookReaderView.flashCurrentPage();
						}
					}
				}
			}
			return null;
		}
	}

	public void clearHighlight(){
		AbsTextSelectHandler textSelectHandler = getTextSelectHandler();
		if(textSelectHandler != null) {
			textSelectHandler.removeHighlight();
		}
	}
	
	public void listenText(int wordPosition,int wordLength){
		AbsTextSelectHandler textSelectHandler = getTextSelectHandler();
		if(textSelectHandler != null) {
			textSelectHandler.updateHighlight(wordPosition, wordLength);
		}

		// Keeps the page in step with the spoken word. A positive index different from the current
		// one turns to that page, -2 goes to the previous chapter and -3 to the next.
		int newPageIndex = bookReaderView.findPageIndexByWordPosition(wordPosition);
		int currentPageIndex = bookReaderView.getCurrentPageIndex();
		if(newPageIndex > 0 && currentPageIndex != newPageIndex){
			gotoPage(newPageIndex);
		} else if(newPageIndex == -2) {
			gotoPreChapter();
		} else if(newPageIndex == -3) {
			gotoNextChapter();
		}
	}

	@Override
	protected PageData getPageData() {
		return mPageData;
	}

	@Override
	protected MSCSpeechService.MSCListener getMSCListener() {
		return mMSCListener;
	}

	/**
	 * Speech callbacks: progress moves the highlight and page, onNeedMore loads the next chapter,
	 * an error leaves read-aloud, and destruction clears the highlight.
	 */
	private MSCSpeechService.MSCListener mMSCListener = new MSCSpeechService.MSCListener() {
		
		@Override
		public void onResume() {
			
		}
		
		@Override
		public void onProgress(int newPageIndex, int wordPosition, int wordLength) {
			listenText(wordPosition,wordLength);
		}
		
		@Override
		public void onPause() {
			
		}

		@Override
		public void onNeedMore() {
			gotoNextChapter();
		}

		@Override
		public void onError() {
			exitTTS();
		}

		@Override
		public void onDestroy() {
			clearHighlight();
		}
	};
	
	@Override
	protected boolean allowPull() {
		return true;
	}
}
