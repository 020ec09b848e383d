/*
 * Displays a stream-style multimedia magazine one chapter at a time, where each chapter is a
 * single PageData loaded from mFormatPlugin and handed to a StreamMagazineReaderView. Startup
 * resolves the bookmark to a chapter and position. Catalog selection, purchase results and the
 * view's turn-chapter callbacks all go through gotoChapter, which runs readChapterData on a
 * ReadDataAsyncTask. readChapterData clamps the index, loads the page through getChapterContent
 * (which updates curChapter and the chapter name), feeds the view, then on the UI thread starts
 * image downloads and reports the chapter change. The footer shows a clock and a battery icon fed
 * by a receiver registered in onResume and removed in onPause.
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
import com.quavivex.android.sfreader.dao.BookmarkDBHanlder;
import com.quavivex.android.sfreader.data.Bookmark;
import com.quavivex.android.sfreader.magazine2.stream.StreamMagazineReaderView;
import com.quavivex.android.sfreader.net.DownloadFile;
import com.quavivex.android.sfreader.util.OnlineReadUtil;
import com.quavivex.android.sfreader.util.PreferencesUtil;
import com.quavivex.android.sfreader.widgets.AbsBaseReadView;
import com.quavivex.android.sfreader.widgets.CustomDigitalClock;
import com.quavivex.android.util.LogUtil;
import com.quavivex.bookformats.ImageElement;
import com.quavivex.bookformats.ResElement;
import com.quavivex.bookformats.TOCItem;
import com.quavivex.bookformats.ceb.streammagazine.PageData;
import com.quavivex.bookformats.exception.DRMDecryptedException;
import com.quavivex.bookformats.exception.TocItemNotFoundException;

import java.util.ArrayList;

/** 多媒体杂志阅读 */
public class StreamMagazineReaderActivity extends ContinuationReaderActivity{
	@Override
	protected BaseReaderActivity.InitRunnable getInitRunnable() {
		// Initial load: fills the catalog and chapterMax from the plugin, then opens the
		// bookmarked chapter, or chapter 0 at position 1 when there is no bookmark.
		return new BaseReaderActivity.InitRunnable() {
			@Override
			public boolean run(Bookmark bookmark) {
				// 初始化目录
				try {
					ArrayList<TOCItem> catalogs = mFormatPlugin.getTocItems();
					// When the plugin returns null, the catalog and chapterMax are left unchanged;
					// a missing TOC is only logged and loading continues.
					if (catalogs != null) {
						setCatalog(catalogs);
					chapterMax = catalogs.size() - 1;
					}
				} catch (TocItemNotFoundException e) {
					LogUtil.e("init catalog", e);
				}
		int chapterIndex = 0;
				int wordIndex = 1;
		if (bookmark != null) {
			try {
						// A chapter ID that fails to parse leaves chapterIndex at 0, but the
						// bookmark position is still applied.
						chapterIndex = chapterIdToChapterIndex(bookmark.chapterID);
			} catch (NumberFormatException e) {
			}
					wordIndex = bookmark.position;
				}
				// gotoChapterEnd is false here, so the reader opens at the stored position rather
				// than at the chapter's last page.
				return readChapterData(chapterIndex,wordIndex,false,true);
			}

			@Override
			public void postExecute() {
			}
		};
	}

	@Override
	protected boolean allowPull() {
		return false;
	}
	
	
	@Override
	protected MSCSpeechService.MSCListener getMSCListener() {
		return null;
	}

	/**
	 * Index of the last chapter that loaded with content; set only in initRes and
	 * getChapterContent, and used for previous/next navigation and bookmarks.
	 */
	private int curChapter;
	/**
	 * Navigation label of curChapter, or empty when the TOC item is missing.
	 */
	private String curChapterName;
	/**
	 * The image prefetch for the current chapter; each new chapter load cancels the previous one
	 * before replacing it.
	 */
	private DownloadImgAsyncTask downloadImgAsyncTask;
	/**
	 * Assigned in onFillFootView; onCurrentPageChange pads it to the view's left content padding.
	 */
	private CustomDigitalClock mCustomDigitalClock;

	private StreamMagazineReaderView streamMagazineReadView;

	@Override
	protected void initRes() {
		curChapter = 0;
	}

	@Override
	protected View newReaderContentView() {
		streamMagazineReadView = new StreamMagazineReaderView(this);
		streamMagazineReadView.setContentID(mBook.contentID);
		// Chapter-edge turns in the view go to gotoPreChapter or gotoNextChapter; every page
		// change also refreshes the bookmark state.
		streamMagazineReadView.setTurnChapterListener(new AbsBaseReadView.TurnChapterListener() {
			@Override
			public void preChapter() {
				gotoPreChapter();
			}

			@Override
			public void nextChapter() {
				gotoNextChapter();
			}

			@Override
			public void onCurrentPageChange(int curpage, int allPage) {
				int x = streamMagazineReadView.getContentPaddingLeft();
				mCustomDigitalClock.setPadding(x, x, x, x);
				reflashCurrentPageBookmark();
			}
		});
		return streamMagazineReadView;
	}
	
	@Override
	protected void sethasPrevSet(boolean hasPrevSliceContent, boolean hasPrevChapter) {
		streamMagazineReadView.sethasPrevSet(hasPrevSliceContent, hasPrevChapter);
	}

	@Override
	protected void sethasNextSet(boolean hasNextSliceContent, boolean hasNextChapter) {
		streamMagazineReadView.sethasNextSet(hasNextSliceContent, hasNextChapter);
	}

	@Override
	protected boolean isTextSelectHandlEenabled() {
		return false;
	}

	@Override
	protected PageData getPageData() {
		return null;
	}

	@Override
	protected void reflashCurrentPageBookmark() {
		super.reflashCurrentPageBookmark();
	}

	@Override
	protected boolean touchEvent(MotionEvent ev) {
		if(streamMagazineReadView != null){
			return streamMagazineReadView.touchEvent(ev);
		}
		return false;
	}

	/**
	 * 读取指定章节的内容
	 * @param chapterIndex 章节索引
	 * @param wordIndex 要定位到的坐标索引
	 * @param gotoChapterEnd 是否转到指定章节的最后一整页
	 * @param needTurnEffect 是否要翻页效果
	 * @return boolean
	 */
	private boolean readChapterData(final int chapterIndex,
			int wordIndex,final boolean gotoChapterEnd,final boolean needTurnEffect) {
		// Clamp example: with chapterMax 9, an index of -1 becomes 0 and 12 becomes 9; positions
		// below 1 are then raised to 1.
		int chapter = chapterIndex;
		if (chapter < 0) {
			chapter = 0;
		} else if (chapter > chapterMax) {
			chapter = chapterMax;
		}
		// The previous chapter is read before getChapterContent overwrites this.curChapter, so
		// onGotoChapterDone receives old and new; before the first successful read both are the
		// target chapter.
		int curChapter = this.curChapter;
		if(!isStartRead){
			curChapter = chapter;
		}
		if (wordIndex < 1) {
			wordIndex = 1;
		}
		try {
			checkPrevNextSetInfo();
			final PageData pageData = getChapterContent(chapter);
			if (pageData == null) {
				return false;
			}
			streamMagazineReadView.setChapterIndex(0, chapter, chapterMax);
			streamMagazineReadView.setPageData(pageData, gotoChapterEnd, wordIndex, needTurnEffect);
			final int curChapterIndex = curChapter;
			final int gotoChapterIndex = chapter;
			// This method can run on a ReadDataAsyncTask background thread, so showing the view,
			// starting downloads and the change notification are posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// When fromType is 2, every non-empty image URL among the page's resources is
					// collected and prefetched, cancelling any prefetch still running for the
					// earlier chapter.
					if (mBook.fromType == 2) {
						ArrayList<String> imgList = new ArrayList<String>();
						for (ResElement resElement : pageData.resList) {
							if (TextUtils.equals(resElement.getTag(), "image")) {
								ImageElement element = (ImageElement) resElement;
								String url = element.getImgUrl();
								if (!TextUtils.isEmpty(url)) {
									imgList.add(url);
								}
							}
						}
						if (imgList.size() > 0) {
							cancelDownloadImgAsyncTask();
							downloadImgAsyncTask = new DownloadImgAsyncTask(imgList);
							downloadImgAsyncTask.execute();
						}
					}
					StreamMagazineReaderActivity.this.showReaderContentView();
					StreamMagazineReaderActivity.this.onGotoChapterDone(curChapterIndex, gotoChapterIndex);
				}
			});
			return true;
		} catch (Exception e) {
			return true;
		}
	}

	@Override
	protected int getPageNums() {
		if(streamMagazineReadView != null){
			return streamMagazineReadView.getPageNums();
		}
		return 0;
	}
	
	@Override
	protected int getCurPage() {
		if(streamMagazineReadView != null){
			return streamMagazineReadView.getCurrentPage();
		}
		return 0;
	}
	
	@Override
	protected void gotoPage(int page) {
		if(streamMagazineReadView != null){
			streamMagazineReadView.gotoPage(page);
		}
	}

	/**
	 * curChapter, the chapter name and isStartRead change only when the page has at least one
	 * resource. Every failure is reported through showErrorTip and gives null.
	 */
	private PageData getChapterContent(int chapterIndex) {
		PageData pageData = null;
		try {
			pageData = mFormatPlugin.getStreamMagazinePage(chapterIndex);
			// A page with no resources is treated as an error, so it reaches showErrorTip through
			// the generic catch and null is returned.
			if (pageData == null
					|| pageData.resList.size() == 0) {
				throw new Exception("当前章节没内容！");
			}
			curChapterName = "";
			TOCItem item = mFormatPlugin.getTOCItemByIndex(chapterIndex);
			if (item != null) {
				curChapterName = item.getNavLabel();
			}
			curChapter = chapterIndex;
			streamMagazineReadView.setChapterName(curChapterName);
			isStartRead = true;
		} catch (TocItemNotFoundException e) {
			pageData = null;
			showErrorTip(e);
		} catch (DRMDecryptedException e) {
			pageData = null;
			showErrorTip(e);
		} catch (Exception e) {
			pageData = null;
			showErrorTip(e);
		}
		return pageData;
	}

	@Override
	protected void dealBuyResult(int chapterNum) {
		// A chapterNum of -1 opens nothing; any other value opens that chapter at its start
		// without a turn effect.
		if(chapterNum != -1) {
			gotoChapter(chapterNum,false,false);
	}
			}

	@Override
	protected int getCurrentCatalog() {
		return 0 + curChapter;
					}
					
	@Override
	protected void selectCatalog(int chapter) {
		chapter += 0;
		// Out-of-range catalog selections are ignored rather than clamped.
		if (chapter < 0 || chapter > chapterMax) {
			return;
				}
		gotoChapter(chapter,false,false);
				}

	private void gotoPreChapter() {
		// Going back passes gotoChapterEnd so the reader lands on the last whole page of the
		// previous chapter; going forward starts at the top.
		gotoChapter(curChapter - 1,true,true);
			}
			
	private void gotoNextChapter() {
		gotoChapter(curChapter + 1,false,true);
			}
			
	private void gotoChapter(int chapter,boolean gotoChapterEnd,boolean needTurnEffect) {
		// Loading happens only when canGotoChapter allows it; onGotoChapter is notified right
		// after the task is queued, before the content has arrived.
		if(canGotoChapter(chapter)){
			dismissMenuWindow();
			new ReadDataAsyncTask().execute(new ReadDataParams(chapter,1,gotoChapterEnd,needTurnEffect));
			onGotoChapter(chapter);
		}
	}
	
	/**
	 * Bundles readChapterData's arguments so they can pass through AsyncTask.execute.
	 */
	private class ReadDataParams{
		public int chapterIndex;
		public int wordIndex;
		public boolean gotoChapterEnd;
		public boolean needTurnEffect;
		public ReadDataParams(int chapterIndex,int wordIndex,boolean gotoChapterEnd,boolean needTurnEffect) {
			this.chapterIndex = chapterIndex;
			this.wordIndex = wordIndex;
			this.gotoChapterEnd = gotoChapterEnd;
			this.needTurnEffect = needTurnEffect;
		}
	}

	@Override
	protected void setAnimSettingChange() {
		super.setAnimSettingChange();
	PreferencesUtil preferencesUtil = PreferencesUtil.getInstance(this);
		// After the base class updates its settings, the auto-turn flags and the preferred
		// page-turn animation are pushed to the view.
		streamMagazineReadView.setAutoStart(isAutoStart, isAutoPause);
		streamMagazineReadView.setAnimType(preferencesUtil.getAnimType());
	}

	@Override
	public void destroy() {
		// Stops a running image prefetch before the view frees its resources, since the prefetch
		// redraws that view.
		cancelDownloadImgAsyncTask();
		if(streamMagazineReadView != null){
			streamMagazineReadView.releaseRes();
		}
	}

	@Override
	protected Bookmark newSystemBookmark() {
		// Returns null without a book or view; the position is the view's current word position
		// raised to at least 1, and the chapter is stored as an ID through
		// chapterIndexToChapterId.
		if (mBook == null) {
			return null;
		}
		if (streamMagazineReadView == null) {
			return null;
		}
		if(TextUtils.isEmpty(curChapterName)){
			curChapterName = "";
		}
		int wordIndex = streamMagazineReadView.getWordPositionByPageNumAndLineNum();
		if(wordIndex < 1){
			wordIndex = 1;
		}
		return BookmarkDBHanlder.newLocalSystemBookmark(
				mBook.contentID,
				chapterIndexToChapterId(curChapter),
				curChapterName,
				wordIndex,
				"" + mBook.type,
				mBook.name,
				mBook.author,
				mBook.logoUrl,
				mBook.seriesId,
				mBook.seriesName);
	}

	/**
	 * Wraps readChapterData with the waiting dialog, which is shown before the load and dismissed
	 * after it whatever the result.
	 */
	private class ReadDataAsyncTask extends AsyncTask<ReadDataParams, Integer, Long> {
		@Override
		protected void onPostExecute(Long result) {
			dismissWaittingDialog();
		}

		@Override
		protected void onPreExecute() {
			showGetDataDialog(true);
		}

		@Override
		protected Long doInBackground(ReadDataParams... params) {
			readChapterData(params[0].chapterIndex,params[0].wordIndex,params[0].gotoChapterEnd,params[0].needTurnEffect);
			return null;
		}
	}

	/**
	 * Only a task in RUNNING state is cancelled; a pending or finished task is left as is.
	 */
	private void cancelDownloadImgAsyncTask() {
		if (downloadImgAsyncTask != null && downloadImgAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadImgAsyncTask.cancel(true);
		}
	}

	/**
	 * Fetches the current chapter's images into the per-book read cache.
	 */
	private class DownloadImgAsyncTask extends AsyncTask<Integer, Integer, Integer> {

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
				// The cache key is the decimal string of the URL's hashCode under the book's
				// contentID, so the same URL maps to the same cached file in every chapter.
				String cacheID = String.valueOf(imgUrl.hashCode());
				boolean exist = OnlineReadUtil.isCacheReadImageExists(mBook.contentID, cacheID);
				if (!exist) {
					DownloadFile df = new DownloadFile();
					exist = df.downloadOnlineFile(imgUrl, mBook.contentID, cacheID);
					if (exist) {
						if(streamMagazineReadView != null){
							// The current page is redrawn after each newly downloaded image, so
							// images appear one by one as they arrive.
							streamMagazineReadView.flashCurrentPage();
						}
					}
				}
			}
			return null;
		}
	}

    /* 电量相关，begin */
    private BroadcastReceiver batteryReceiver;// 电池广播接收者
    private ImageView batteryStatusIV;
    /**
     * Indexed by battery tenths from 0 to 10; entries 0 and 1 both use the lowest icon.
     */
    private static final int[] batteryStatusResIds = new int[] { R.drawable.battery_level_1,
            R.drawable.battery_level_1, R.drawable.battery_level_2, R.drawable.battery_level_3, R.drawable.battery_level_4,
            R.drawable.battery_level_5, R.drawable.battery_level_6, R.drawable.battery_level_7, R.drawable.battery_level_8,
            R.drawable.battery_level_9, R.drawable.battery_level_10 };

    @Override
    protected void onResume() {
        // 电池显示
        if (batteryReceiver == null) {
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Worked case: level 57 on scale 100 gives 5700 / 100 = 57, then 57 / 10 = 5,
                    // so battery_level_5; a full battery gives index 10.
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    level = ((level * 100) / scale) / 10;
                    if (level >= 0 && level <= 10) {
                        if (batteryStatusIV != null) {
                            batteryStatusIV.setImageResource(batteryStatusResIds[level]);
                        }
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level right after
        // registering; onPause unregisters and drops it, so each resume builds a fresh receiver.
        registerReceiver(batteryReceiver, filter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // 电池显示
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        super.onPause();
    }
    /* 电量相关，end */

    @Override
    protected void onFillFootView(ViewGroup footViewGroup) {
    	View singleClockView = getLayoutInflater().inflate(R.layout.singleclock_lay, null);
    	// The clock is pinned bottom-right only when the foot group is a RelativeLayout; otherwise
    	// addView applies the group's default layout.
    	if (footViewGroup instanceof RelativeLayout) {
	    	RelativeLayout.LayoutParams singleClockLP = new RelativeLayout.LayoutParams(
	    			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	singleClockLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	singleClockLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	singleClockView.setLayoutParams(singleClockLP);
    	}
    	mCustomDigitalClock = (CustomDigitalClock) singleClockView.findViewById(R.id.time_cdc);
    	setTimeColor();

    	batteryStatusIV = (ImageView) singleClockView.findViewById(R.id.battery_status_iv);
    	// The middle icon is shown until the first battery broadcast arrives.
    	batteryStatusIV.setImageResource(batteryStatusResIds[4]);
    	footViewGroup.addView(singleClockView);
    }

    private void setTimeColor() {
    	// The clock text uses the reader text color from preferences.
    	int color = PreferencesUtil.getInstance(this.getApplicationContext()).getReadTextColor();
    	mCustomDigitalClock.setTextColor(color);
    }
}
