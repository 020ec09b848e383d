/*
 * Shows a book's text one chapter at a time, with a footer clock and battery icon, and keeps
 * bookmarks in step with the visible page. A chapter load clamps the chapter and word position,
 * gets the chapter's HTML text from mFormatPlugin and hands it to the BookTextView, which pages it
 * and calls back when a page turn crosses a chapter edge. Chapter jumps run on a
 * TerminableThreadPool that is kept in connectPresenter so destroy can cancel it. The first load
 * comes from a bookmark through the InitRunnable; system formats then turn on user bookmarks and
 * text selection.
 */
package com.quavivex.android.sfreader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.quavivex.android.sfreader.data.ContentInfo;
import com.quavivex.android.sfreader.net.exception.ResultCodeException;
import com.quavivex.android.sfreader.util.PreferencesUtil;
import com.quavivex.android.sfreader.widgets.AbsBaseReadView;
import com.quavivex.android.sfreader.widgets.BookTextView;
import com.quavivex.android.sfreader.widgets.CustomDigitalClock;
import com.quavivex.android.util.LogUtil;
import com.quavivex.bookformats.TOCItem;
import com.quavivex.bookformats.ceb.streammagazine.PageData;
import com.quavivex.bookformats.exception.ChapterContentNotChargeException;
import com.quavivex.bookformats.exception.ChapterContentNotFoundException;
import com.quavivex.bookformats.exception.DRMDecryptedException;
import com.quavivex.bookformats.exception.TocItemNotFoundException;
import com.pelrotra.sfreader.shelf.ShelfManager;

import java.util.ArrayList;

public class TextReaderActivity extends BaseReaderActivity{

	/**
	 * Carries one chapter load's arguments into the background thread started by loadDataWithView.
	 */
	private class ReadDataParams{
		public int chapterIndex;
		public int wordIndex;
		public boolean gotoChapterEnd;
		public boolean needTurnEffect;
		
		public ReadDataParams(int chapterIndex, int wordIndex,
				boolean gotoChapterEnd, boolean needTurnEffect) {
			this.chapterIndex = chapterIndex;
			this.wordIndex = wordIndex;
			this.gotoChapterEnd = gotoChapterEnd;
			this.needTurnEffect = needTurnEffect;
		}
		
	}

	/**
	 * Indexed by battery tenths from 0 to 10, so it needs 11 entries; indexes 0 and 1 both use the
	 * level 1 image.
	 */
	private static final int[] batteryStatusResIds = new int[]{
		R.drawable.battery_level_1,R.drawable.battery_level_1
		,R.drawable.battery_level_2,R.drawable.battery_level_3
		,R.drawable.battery_level_4,R.drawable.battery_level_5
		,R.drawable.battery_level_6,R.drawable.battery_level_7
		,R.drawable.battery_level_8,R.drawable.battery_level_9
		,R.drawable.battery_level_10
	};
	/**
	 * Set from the TOC size on every chapter load and used as the divisor for the read ratio in
	 * newSystemBookmark.
	 */
	private int totalChapter = 0;
	/**
	 * Index of the last chapter whose text loaded; a failed load leaves it unchanged.
	 */
	private int curChapter = 0;
	private String curChapterName;
	private BroadcastReceiver batteryReceiver;
	private CustomDigitalClock mCustomDigitalClock;
	private ImageView batteryStatusIV;
	
	private ArrayList<TOCItem> tocItemNavLabels;
	private BookTextView bookReaderView;
	
	@Override
	protected PageData getPageData() {
		return null;
	}

	@Override
	protected MSCSpeechService.MSCListener getMSCListener() {
		return null;
	}

	@Override
	protected boolean allowPull() {
		return false;
	}

	@Override
	protected void onResume() {
		// The receiver is rebuilt here because onPause unregisters it and sets it to null.
		if (batteryReceiver == null) {
			batteryReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int maxBatteryPower = intent.getIntExtra("scale", 100);
					int curLevel = intent.getIntExtra("level", 0);
					// Turns the charge into tenths of a percent of scale, e.g. level 57 with scale
					// 100 gives 57*100/100/10 = 5, which shows batteryStatusResIds[5].
					int level = curLevel * 100 / maxBatteryPower / 10;
					if (level >= 0 && level <= 10) {
						// The icon view exists only after onFillFootView has run.
						if (batteryStatusIV != null) {
							batteryStatusIV
									.setImageResource(batteryStatusResIds[level]);
						}
					}
				}
			};
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		this.registerReceiver(batteryReceiver, filter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Unregistering in onPause pairs with registering in onResume, so the receiver is
		// registered only while the screen is in front.
		if (batteryReceiver != null) {
			this.unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		super.onPause();
	}

	@Override
	protected void initRes() {
		curChapter = 0;
	}
	
	/**
	 * Stays false until postExecute of the init runnable sees a system format.
	 */
	private boolean isTextSelectHandlErenabled = false;
	
	@Override
	protected boolean isTextSelectHandlEenabled() {
		return isTextSelectHandlErenabled;
	}

	@Override
	protected View newReaderContentView() {
		bookReaderView = new BookTextView(this);
		bookReaderView.setTurnChapterListener(new AbsBaseReadView.TurnChapterListener() {
			
			@Override
			public void preChapter() {
				gotoPreChapter();
			}
			
			@Override
			public void nextChapter() {
				gotoNextChapter();
			}

			// Keeps the clock's padding equal to the text's left padding, then updates the
			// bookmark indicator for the new page.
			@Override
			public void onCurrentPageChange(int arg1, int arg2) {
				int left = bookReaderView.getContentPaddingLeft();
				mCustomDigitalClock.setPadding(left, left, left, left);
				reflashCurrentPageBookmark();
			}
		});
		bookReaderView.setTextSelectHandler(getTextSelectHandler());
		return  bookReaderView;
	}

	@Override
	protected boolean touchEvent(MotionEvent event) {
		if (bookReaderView != null) {
			return bookReaderView.touchEvent(event);
		}
		return false;
	}

	@Override
	protected InitRunnable getInitRunnable() {
		return new InitRunnable() {
				@Override
				public boolean run(Bookmark bookmark) {
					try {
						// chapterMax is set to the last TOC index, e.g. 12 items give 11; if no
						// TOC comes back it keeps its previous value.
						tocItemNavLabels = mFormatPlugin.getTocItems();
						if (tocItemNavLabels != null) {
							setCatalog(tocItemNavLabels);// 更新目录
							int curMax = 0;;
							curMax += tocItemNavLabels.size() - 1;
							
							chapterMax = curMax;
						}
					} catch (TocItemNotFoundException e) {
						LogUtil.e("init catalog", e);
					}
					int chapter = 0;
					int wordStatrPos;
					// With no bookmark, reading starts at chapter 0 and word position 1.
					if (bookmark != null) {
						chapter = chapterIdToChapterIndex(bookmark.chapterID);
						wordStatrPos = bookmark.position;
					}else {
						wordStatrPos = 1;
					}
					return readChapterData(chapter, wordStatrPos, false,false);
				}
			
			@Override
			public void postExecute() {
				// Only system formats get user bookmarks, text selection and the content view
				// shown here.
				if (mFormatPlugin.isSystemFormat) {
					canAddUserBookmark = true;
					isTextSelectHandlErenabled = true;
					showReaderContentView();
				}
			}
		};
	}

	@Override
	protected void setAnimSettingChange() {
		super.setAnimSettingChange();
		PreferencesUtil pu = PreferencesUtil.getInstance(this);
		bookReaderView.setAutoStart(isAutoStart, isAutoPause);
		bookReaderView.setAnimType(pu.getAnimType());
	}
	
	
	@Override
	public void destroy() {
		closeThread();
		if (bookReaderView != null) {
			bookReaderView.releaseRes();
		}
	}

	private boolean readChapterData(int chapter, int wordStartPos,
			boolean gotoEnd, boolean needTurnEffect) {
		int result = readChapterDataResult(chapter, wordStartPos, gotoEnd, needTurnEffect);
		// Both 1 (text shown) and 0 (purchase needed) count as success; 2 (error) and -1 (activity
		// finishing) do not.
		return result == 1 || result == 0;
	}
	
	/**
	 * Returns 1 when text was handed to the view, 0 when the chapter must be bought, 2 on an error
	 * already shown to the user, and -1 if the activity is finishing.
	 */
	private int readChapterDataResult(int chapter, int wordStartPos, boolean gotoEnd, boolean needTurnEffect){
		// Out-of-range input is clamped rather than rejected, e.g. chapter 15 with chapterMax 11
		// loads chapter 11, and a word position of 0 becomes 1.
		if (chapter < 0) {
			chapter = 0;
		} else if (chapter > chapterMax) {
			chapter = chapterMax;
		}
		if (wordStartPos < 1) {
			wordStartPos = 1;
		}
		try {
			String chapterContent = getChapterContent(chapter);
			// Checked after the slow content fetch so no view is updated once the activity is
			// closing.
			if (isFinishing()) {
				return -1;
			}
			if (!TextUtils.isEmpty(chapterContent)) {
				bookReaderView.setPageData(chapterContent, gotoEnd,
						wordStartPos, needTurnEffect);
				// Showing the content view is posted to the UI thread because this method also
				// runs on the background load thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showReaderContentView();
					}
				});
				return 1;//有数据
			}
		} catch (ChapterContentNotChargeException e) {
			return 0;//进行购买
		} catch (TocItemNotFoundException e) {
			showErrorTip(e);
		} catch (ChapterContentNotFoundException e) {
			showErrorTip(e);
		} catch (DRMDecryptedException e) {
			showErrorTip(e);
		} catch (ResultCodeException e) {
			// A ResultCodeException with code "2016" takes the same purchase path as
			// ChapterContentNotChargeException; any other code is shown as an error.
			if ("2016".equals(e.getResultCode())){
				return 0;//进行购买
			}else{
				showErrorTip(e);
			}
		}catch (Exception e) {
			showErrorTip(e);
		}
		return 2;//出错
	}
	
	@Override
	protected int getPageNums() {
		if (bookReaderView != null) {
			return bookReaderView.getPageNums();
		}
		return 0;
	}
	
	@Override
	protected int getCurPage() {
		if (bookReaderView != null) {
			return bookReaderView.getCurrentPage();
		}
		return 0;
	}

	@Override
	protected void gotoPage(int index) {
		if (bookReaderView != null) {
			bookReaderView.gotoPage(index);
		}
	}
	
	
	//获取HTML的章节文本数据
	private String getChapterContent(int chapter) throws Exception {
		LogUtil.v("getChaptercontent");
		if (tocItemNavLabels == null) {
			try {
				tocItemNavLabels = mFormatPlugin.getTocItems();
			} catch (TocItemNotFoundException e) {
				
			}
		}
		curChapterName = "";
		try {
			if (tocItemNavLabels != null) {
				// tocItemNavLabels 有可能为 null
				totalChapter = tocItemNavLabels.size();
				// The chapter name is looked up only for an index inside the TOC; otherwise it
				// stays empty.
				if (chapter > -1 && chapter < totalChapter) {
					curChapterName = tocItemNavLabels.get(chapter).getNavLabel();
				}
			}
		} catch (Exception e1) {
			LogUtil.e("toc item nav labels", e1);
		}
		
		String htmlChapterContent = mFormatPlugin.getChapterHtmlText(chapter);
		LogUtil.v("getChaptercontent had get text");
		if (TextUtils.isEmpty(htmlChapterContent)) {
			throw new Exception("当前章节没内容！");
		}
		curChapter = chapter;
		getTextSelectHandler().updateSelectTexts(mBook.contentID, curChapter, mBook.name, curChapterName, mBook.fromType, mBook.author,mBook.logoUrl);
		bookReaderView.setChapterName(curChapterName);
		isStartRead = true;
		return htmlChapterContent;
	}
	
	@Override
	protected void dealBuyResult(int resultCount) {
		// -1 means nothing was bought; any other value is used as the chapter index to open.
		if (resultCount == -1) {
			return;
		}
		int buyChapterIndex = resultCount + 0;
		gotoChapter(buyChapterIndex, false, false);
	}

	@Override
	protected int getCurrentCatalog() {
		int catalog = curChapter + 0;
		LogUtil.v("result: " + catalog);
		return catalog;
	}

	@Override
	protected void selectCatalog(int position) {
		int select = 0 + position;
		// Catalog positions outside 0..chapterMax are ignored.
		if (select >= 0 && select <= chapterMax) {
			gotoChapter(select, false, false);
		}
	}
	
	private void gotoPreChapter() {
		// gotoEnd is true so paging backward opens the previous chapter at its last page, while
		// the next chapter opens at its start.
		gotoChapter(curChapter - 1, true, true);
	}
	
	private void gotoNextChapter() {
		gotoChapter(curChapter + 1, false, true);
	}
	
	/**
	 * Holds only the most recent chapter load so closeThread can cancel it; an earlier load is no
	 * longer referenced.
	 */
	private ITerminableThread connectPresenter;
	
	//进行异步操作跳转到指定章节
	private void gotoChapter(int chapter, boolean gotoEnd, boolean needTurnEffect) {
		gotoChapter(chapter, 1, gotoEnd, needTurnEffect);
	}
	
	private void gotoChapter(int chapter, int wordStartPos, boolean gotoEnd, boolean needTurnEffect) {
		// The menu is dismissed and the load started only when canGotoChapter accepts the index.
		if (canGotoChapter(chapter)) {
			dismissMenuWindow();
			connectPresenter = loadDataWithView(chapter, wordStartPos, gotoEnd, needTurnEffect);
			onGotoChapter(chapter);
		}
	}
	
	private void closeThread() {
		if (connectPresenter != null) {
			connectPresenter.cancel();
		}
	}
	
	private ITerminableThread loadDataWithView(int chapter,int wordStartPos, boolean gotoEnd, boolean needTurnEffect){
		final ReadDataParams readDataParams = new ReadDataParams(chapter, wordStartPos, gotoEnd, needTurnEffect);
		// The waiting dialog is shown before the thread starts and is dismissed on the UI thread
		// afterward unless the result is 0, in which case it is left as it is.
		showGetDataDialog(false);
		ITerminableThread presenter = new TerminableThreadPool(){
			@Override
			public void run() {
				final int result = readChapterDataResult(readDataParams.chapterIndex, readDataParams.wordIndex, 
						readDataParams.gotoChapterEnd, readDataParams.needTurnEffect);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result != 0) {
							dismissWaittingDialog();
						}
					}
				});
			}
		};
		presenter.start();
		return presenter;
	}
	
	private void showBookmakrTip(final boolean isShowBookmark){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShowBookmark) {
					showBookmark();
				}else {
					showAddBookmark();
				}
			}
		});
	}
	
	@Override
	protected void reflashCurrentPageBookmark() {
		super.reflashCurrentPageBookmark();
		// Non-system formats stop after the base class refresh and never show the page bookmark
		// tip.
		if (!mFormatPlugin.isSystemFormat) {
			return ;
		}
		int curPagePos = bookReaderView.getWordPositionByPageNumAndLineNum();
		int curPageLastPos = bookReaderView.getWordLastPositionByPageNumAndLineNum();
		boolean isShowBookmark = false;
		String currentChapterId = chapterIndexToChapterId(curChapter);
		// A bookmark marks this page when it is in the current chapter and its position lies in
		// [first word, last word) of the page.
		for (Bookmark localBookmark : bookmarks) {
			if (currentChapterId.equals(localBookmark.chapterID)) {
				if (localBookmark.position >= curPagePos && localBookmark.position 
						< curPageLastPos){
					isShowBookmark = true;
					break;
				}
			}
		}
		showBookmakrTip(isShowBookmark);
	}
	
	@Override
	protected Bookmark newSystemBookmark() {
        // Stays 0 when totalChapter is 0, so the read ratio is then written as " 0%".
        float customScale=0;
		if (mBook == null) {
			return null;
		}
		if ( bookReaderView == null ){
		    return null;
		}
		StringBuilder readText = bookReaderView.getContentText();
		if ( readText == null ){
            return null;
        }
		if ( readText.length()  == 0 ){
            return null;
        }
		if (TextUtils.isEmpty(curChapterName)) {
			curChapterName = "";
		}
		int position = bookReaderView.getWordPositionByPageNumAndLineNum();
		// The position is raised to at least 1, the same lower bound the chapter loader uses for
		// word positions.
		if (position < 1) {
			position = 1;
		}
		if ( totalChapter > 0){
			// Adds the share of finished chapters to the share of the current one, e.g. 10
			// chapters, chapter 3, position 500 of 2000 characters gives 0.3 + 500*0.1/2000 =
			// 0.325, so 32.5 and then "32%".
			float chapterScale = 1.0f / totalChapter;
			customScale = curChapter * chapterScale;
			if ( readText.length() > 0 )
				customScale +=  (position * chapterScale / readText.length());
			customScale = customScale * 100f;
		}
		
		Bookmark systemMark;
		if (mFormatPlugin.isSystemFormat) {
			systemMark = BookmarkDBHanlder.newLocalSystemBookmark(mBook.contentID, chapterIndexToChapterId(curChapter), curChapterName, position, 
					mBook.type+"", mBook.name, mBook.author,mBook.logoUrl,mBook.seriesId,mBook.seriesName);
			if (systemMark != null &&!ShelfManager.isUMD( mBook.contentID, ContentInfo.CONTENT_TYPE_TEXT)) {
			    // "%1$2d%%" pads to two digits, so 5 becomes " 5%".
			    systemMark.readRatio = String.format("%1$2d%%", (int)customScale);
			}
		}else{
			// Non-system formats store the chapter index as text in place of a chapter ID.
			systemMark = BookmarkDBHanlder.newLocalUnCEBSystemBookmark(mBook.contentID, curChapter+"", curChapterName, position, 
					mBook.type+"", mBook.name, mBook.author);
			if (systemMark != null && !ShelfManager.isUMD( mBook.contentID, ContentInfo.CONTENT_TYPE_TEXT)) {
				systemMark.readRatio = String.format("%1$2d%%", (int)customScale);
			}
		}
		return systemMark;
	}
	
	@Override
	protected void onFillFootView(ViewGroup viewGroup) {
		View clockView = this.getLayoutInflater().inflate(R.layout.singleclock_lay, null);
		// The clock is pinned to the bottom right only when the footer is a RelativeLayout.
		if (viewGroup instanceof RelativeLayout) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			clockView.setLayoutParams(layoutParams);
		}
		mCustomDigitalClock = (CustomDigitalClock) clockView.findViewById(R.id.time_cdc);
		// Must come after mCustomDigitalClock is assigned, since setTimeColor uses it.
		setTimeColor();
		batteryStatusIV = (ImageView) clockView.findViewById(R.id.battery_status_iv);
		// Shows a middle battery image until the first battery broadcast comes in.
		batteryStatusIV.setImageResource(batteryStatusResIds[4]);
		viewGroup.addView(clockView);
	}
	
	private void setTimeColor() {
		Context context = getApplicationContext();
		// The clock takes its color from the reading text color setting.
		int color = PreferencesUtil.getInstance(context).getReadTextColor();
		mCustomDigitalClock.setTextColor(color);
	}
}
