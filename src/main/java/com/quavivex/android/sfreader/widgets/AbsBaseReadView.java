/*
 * Renders a paged reading view whose content, page count and settings come from subclasses. The
 * view keeps a committed page index and a requested page index, plus one recorded picture for
 * each. Pictures are drawn into two reusable cache slots that are handed out in turn. A pluggable
 * PageAnimController draws page turns and calls back through requestPrePage/requestNextPage, then
 * onStartAnim and onStopAnim, to move the request into the current page. Sizes are set up once, on
 * the first onSizeChanged, and recomputed by setBounds. Off-thread callers are routed to the UI
 * thread through runInUIThread.
 */
package com.quavivex.android.sfreader.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norsavik.android.reader.R;
import com.quavivex.android.sfreader.magazine2.MagazineReadView;
import com.quavivex.android.sfreader.util.DimensionsUtil;
import com.quavivex.android.sfreader.widgets.text.AbsHorGestureAnimController;
import com.quavivex.android.sfreader.widgets.text.AutoAnimController;
import com.quavivex.android.sfreader.widgets.text.IPagePicture;
import com.quavivex.android.sfreader.widgets.text.PageAnimController;
import com.quavivex.android.sfreader.widgets.text.PageBitmapPicture;
import com.quavivex.android.sfreader.widgets.text.PagePicture;
import com.quavivex.android.sfreader.widgets.text.TextDrawUtil;
import com.quavivex.android.util.LogUtil;
import com.pelrotra.sfreader.font.FontDB;
import com.pelrotra.sfreader.font.FontManager;

import java.io.InputStream;

public abstract class AbsBaseReadView extends View implements PageAnimController.PageCarver {
	private static final String TAG = AbsBaseReadView.class.getSimpleName();
	/**
	 * Static, so any change to these paddings applies to every instance; textWidth subtracts twice
	 * PADDING_LEFT.
	 */
	protected static int PADDING_TOP = 10, PADDING_LEFT = 20, PADDING_RIGHT = 10;
	protected int pageHeaderHeight, pageFooterHeight, pageContentHeight;
	protected int pageHight, pageWidth;
	/**
	 * mCurrentPageIndex is the committed page, 1-based, with -1 meaning no page yet (the cover
	 * state); mPageNums is the last valid index.
	 */
	protected int mCurrentPageIndex, mPageNums;
	/**
	 * Target of a pending turn; it equals mCurrentPageIndex when no turn is under way and is
	 * reverted to it when a turn fails.
	 */
	private int mRequestPageIndex;
	protected int FONT_SIZE_FRAME = 18, halfScreenHeight;
	protected int bookNameTextSize, bookAuthorTextSize, chapterNameTextSize;
	protected int bgColor, textColor, textSize;
	protected int bookNameTextPosition;
	protected int readStyle;
	protected int mWidth, mTextHeight, mHeight;
	protected boolean isTurning;
	protected Paint mPaint = new Paint(), imgPaint, textPaint;
	protected String bookName, author;
	protected Bitmap bookCoverBitmap;
	protected String fontPath;
	protected Typeface mTypeface;
	protected int textWidth;
	private int halfScreenWidth;
	private int displayPageNum;
	private boolean hadInit;
	private float density;
	/**
	 * Requested animation type; the controller actually built may differ (see setAnimType and
	 * setAutoStart).
	 */
	private int mAnimType = 0;
	/**
	 * Set the first time the cover is drawn and never cleared here, so the cover is recorded at
	 * most once per view.
	 */
	private boolean mHasDrawnCover;
	protected PageChangedListener mPageChangedListener;
	private Handler mHandler = new Handler();
	protected TurnChapterListener mTurnChapterListener;
	
	protected Context mContext;
	private PageAnimController mPageAnimController;
	/**
	 * Recorded picture of the committed page; null forces drawPage to record it again.
	 */
	private IPagePicture mCurrentPage;
	/**
	 * Recorded picture of the requested page; it becomes mCurrentPage when an animation succeeds.
	 */
	private IPagePicture mRequestPage;
	private boolean mUsePrimaryCache;
	/**
	 * Two slots that getPagePictureFromCache hands out in turn, so two pictures asked for one
	 * after another never share an object.
	 */
	private IPagePicture[] mCache = new IPagePicture[2];
	
	private SettingParam settingParam;

	private IPagePicture createPagePicture(int index){
		IPagePicture picture = getPagePictureFromCache(index);
		return picture;
	}

	/**
	 * Returns slot 0, then slot 1, then slot 0 again, toggling mUsePrimaryCache on each call. An
	 * empty slot is filled lazily, with the picture type chosen by preferPictureCache. An existing
	 * slot is relabelled with the new index, so a third request overwrites the picture from the
	 * first.
	 */
	private IPagePicture getPagePictureFromCache(int index) {
		IPagePicture result;
		if (mUsePrimaryCache) {
			if (mCache[0] == null) {
				if (preferPictureCache()) {
					mCache[0] = new PagePicture(index);
				} else {
					mCache[0] = new PageBitmapPicture(index);
				}
			}
			result = mCache[0];
		} else {
			if (mCache[1] == null) {
				if (preferPictureCache()) {
					mCache[1] = new PagePicture(index);
				} else {
					mCache[1] = new PageBitmapPicture(index);
				}
			}
			result = mCache[1];
		}
		result.setIndex(index);
		mUsePrimaryCache = !mUsePrimaryCache;
		return result;
	}

	
	/**
	 * 偏好幕布缓存
	 * */
	public abstract boolean preferPictureCache();

	public AbsBaseReadView(Context context) {
		super(context);
		initVar();
	}

	/**
	 * Runs from the constructor, so getSettingParam is called before the subclass constructor body
	 * runs; a null result falls back to SettingParam defaults.
	 */
	protected void initVar() {
		mContext = getContext();
		settingParam = getSettingParam();
		if(settingParam == null){
			settingParam = new SettingParam();
		}
		FONT_SIZE_FRAME = settingParam.font_size_frame;
		textSize = settingParam.textSize;
		fontPath = settingParam.fontPath;		
		if (!TextUtils.isEmpty(fontPath)) {
			try {
				mTypeface = Typeface.createFromFile(fontPath);
			} catch (Exception e) {
				e.printStackTrace();
				FontDB.FontRecord record = FontManager.getInstance().findFontRecordByPath(fontPath);
				FontManager.getInstance().onLoadFontError(record);
			}
		}
		textColor = settingParam.textColor;
		bgColor = settingParam.bgColor;
		readStyle = settingParam.readStyle;
		setBackgroundColor(bgColor);
		imgPaint = new Paint();
		// -1 for both indices marks the cover state that drawBookCover checks.
		mCurrentPageIndex = -1;
		mRequestPageIndex = -1;
	}
	
	public void setFontTypeface(Typeface type) {
		if (mTypeface != type) {
			mTypeface = type;
			// Cached character widths depend on the typeface, so they are cleared before the
			// reload.
			TextDrawUtil.clearCharWidth();
			reLoadData();
		}
	}
	

	/**
	 * Called once from the first onSizeChanged. It gives the parent 27px side margins in landscape
	 * and none otherwise, derives all page geometry from the measured size, then calls the
	 * subclass init() and redraws.
	 */
	private void initRes() {
		View ll = (View) getParent();
		ViewGroup.LayoutParams p = ll.getLayoutParams();
		if (p instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) p;
			if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				rp.leftMargin = 27;
				rp.rightMargin = 27;
			} else {
				rp.leftMargin = 0;
				rp.rightMargin = 0;
			}
		} else if (p instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams rp = (FrameLayout.LayoutParams) p;
			if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				rp.leftMargin = 27;
				rp.rightMargin = 27;
			} else {
				rp.leftMargin = 0;
				rp.rightMargin = 0;
			}
		}
		ll.setLayoutParams(p);
		inItAnim(getMeasuredWidth(), getMeasuredHeight());
		init();
		postInvalidate();
	}

	/**
	 * Despite the parameter names, these are the full view width and height. For example,
	 * 1920x1080 at density 2 gives two pages of 960px and a header and footer of 88px each.
	 * Content height is 904 and textWidth is 960-40=920. A 1080x1920 portrait view shows one page
	 * of 1080px, and halfScreenWidth is overwritten with the full width.
	 */
	private void inItAnim(int topWidth, int bottomWidth) {
		DisplayMetrics dm = this.getContext().getResources()
				.getDisplayMetrics();
		mWidth = topWidth;
		mHeight = bottomWidth;
		getResolution(mWidth, mHeight);
		density = dm.density;
		halfScreenWidth = mWidth >> 1;
		halfScreenHeight = mHeight >> 1;
		pageHeaderHeight = (int) (44 * this.density);
		pageFooterHeight = (int) (44 * this.density);
		pageContentHeight = mHeight - pageHeaderHeight - pageFooterHeight;
		if (mWidth > mHeight) {
			displayPageNum = 2;
			pageWidth = halfScreenWidth;
		} else {
			displayPageNum = 1;
			pageWidth = mWidth;
			halfScreenWidth = mWidth;
		}
		pageHight = mHeight;
		textWidth = pageWidth - (PADDING_LEFT << 1);
	}

	/**
	 * 屏幕参数,动画用
	 * */
	protected abstract void getResolution(int width, int height);

	/**
	 * 加载完毕
	 * */
	protected abstract void init();

	/**
	 * 重新加载数据， 如果数据尺寸、参数改变了，将重新加载
	 */
	protected void reLoadData() {

	}

	public int getContentPaddingLeft() {
		return PADDING_LEFT;
	}

	public int getContentPaddingRight() {
		return PADDING_RIGHT;
	}

	/**
	 * Ignores a call with an unchanged size. Otherwise it recomputes geometry and tells a
	 * horizontal gesture controller about the new size. Data is reloaded only after initRes has
	 * run.
	 */
	public void setBounds(int width, int height) {
		if (mWidth != width || mHeight != height) {
			inItAnim(width, height);
			if(mPageAnimController instanceof AbsHorGestureAnimController){
				((AbsHorGestureAnimController) mPageAnimController).onSizeChanged(this);
			}
			if (hadInit) {
				reLoadData();
			}
		}
	}
	/**
	 * Sets both indices at once, with no animation. The listener fires on the UI thread and only
	 * when the index actually changed.
	 */
	public void setCurrentPage(final int currentPage) {
		final int previousPage = mCurrentPageIndex;
		mCurrentPageIndex = currentPage;
		mRequestPageIndex = currentPage;
		runInUIThread(new Runnable() {
			@Override
			public void run() {
				if (mTurnChapterListener != null && previousPage != currentPage) {
					mTurnChapterListener.onCurrentPageChange(currentPage, mPageNums);
				}
			}
		});
		postInvalidate();
	}

	/**
	 * With isCurrent, it jumps backward to the last page. Otherwise the index is clamped into
	 * 1..mPageNums: with 10 pages, 0 becomes 1 and 12 becomes 10. With mPageNums 0 the clamp gives
	 * 0, which leads to preChapter.
	 */
	protected void setPageDataGoto(boolean isCurrent, int pageIndex,
			boolean isAutoNext) {
		if (isCurrent) {
			setPageStart(false, mPageNums, isAutoNext);
		} else {
			if (pageIndex < 1) {
				pageIndex = 1;
			}
			int newIndex = pageIndex > mPageNums ? mPageNums : pageIndex;
			setPageStart(true, newIndex, isAutoNext);
		}
	}
	
	/**
	 * Runs the task inline on the main thread. From any other thread it posts it to mHandler,
	 * which is bound to the thread that built the view.
	 */
	protected void runInUIThread(Runnable run) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			run.run();
		} else {
			mHandler.post(run);
		}
	}

	/**
	 * 调整页的起点，从第一页的第一个到最后一页的最后一个 数值从1开始
	 * 
	 * @param index
	 *            目标索引
	 * @param isAutoNext
	 *            是否播放翻页动画
	 */
	private void setPageStart(final boolean forward, final int index, final boolean isAutoNext) {
		runInUIThread(new Runnable() {
			@Override
			public void run() {
				// An index outside 1..mPageNums turns into a chapter change instead of a page
				// change.
				if (index < 1) {
					if (mTurnChapterListener != null) {
						mTurnChapterListener.preChapter();
					}
				} else if (index > mPageNums) {
					if (mTurnChapterListener != null) {
						mTurnChapterListener.nextChapter();
					}
				} else {
					// 保证非自动的时候直接设置
					if (isAutoNext || mPageAnimController instanceof AutoAnimController) {
						// The turn goes through the controller, and the indices are committed
						// later in onStopAnim.
						mRequestPageIndex = index;
						mPageAnimController.startAnim(-1, mRequestPageIndex, /* requestPageIndex */
								forward, /* isNext */
								AbsBaseReadView.this);
					} else {
						// Without animation, both indices are set directly and both pictures are
						// dropped, so the next onDraw records the page again.
						AbsBaseReadView.this.mCurrentPageIndex = index;
						AbsBaseReadView.this.mRequestPageIndex = index;
						AbsBaseReadView.this.mCurrentPage = null;
						AbsBaseReadView.this.mRequestPage = null;
						invalidate();
					}
				}
			}
		});
	}

	public void stopAnim() {
		mPageAnimController.stopAnim(this);
	}

	/**
	 * In two-page mode an even index above 1 drops to the odd page that starts its spread, so 4
	 * becomes 3. Any running animation is stopped first. If the index equals the current page, no
	 * turn starts, and the adjusted index is returned either way.
	 */
	public int gotoPage(int index) {
		if(index %2 == 0 && displayPageNum == 2 && index >1){
			index = index -1;
		}
		
		stopAnim();

		if (index > mCurrentPageIndex) {// 下一页
			setPageStart(true, index , true);
		} else if (index < mCurrentPageIndex) {// 上一页
			setPageStart(false, index , true);
		}
		return index;
	}

	public int getPageNums() {
		return mPageNums;
	}

	public void setPageNums(int pagenums) {
		mPageNums = pagenums;
	}

	protected abstract SettingParam getSettingParam();

	/**
	 * Inner class, so building one needs an enclosing view instance; its defaults apply when a
	 * subclass supplies no settings.
	 */
	public class SettingParam {
		public int readStyle = 0;
		public int bgColor = Color.WHITE;
		public int textSize = 8;
		public int textColor = Color.BLACK;
		public int animType = 0;
		public int font_size_frame = 18;
		public String fontPath = FontManager.getPreferedFont();
		
		public SettingParam(){
			
		}
	}

	public int getReadStyle() {
		return readStyle;
	}

	protected abstract void drawPageContent(Canvas canvas, int pageIndex);

	/**
	 * Only unlabels and drops the two slots without destroying them; mCurrentPage and mRequestPage
	 * are left alone.
	 */
	public void resetCache(){
		if(mCache[0] != null){
			mCache[0].setIndex(-1);
			mCache[0] = null;
		}
		if(mCache[1] != null){
			mCache[1].setIndex(-1);
			mCache[1] = null;
		}
	}

	/**
	 * Destroys both page pictures and both cache slots, so each is recreated on the next draw.
	 */
	public void clearCache() {
		if (mCurrentPage != null) {
			mCurrentPage.destroy();
			mCurrentPage = null;
		}
		if (mRequestPage != null) {
			mRequestPage.destroy();
			mRequestPage = null;
		}
		if (mCache != null) {
			if (mCache[0] != null) {
				mCache[0].destroy();
				mCache[0] = null;
			}
			if (mCache[1] != null) {
				mCache[1].destroy();
				mCache[1] = null;
			}
		}
	}

	/**
	 * textPaint is never created in this class, so a subclass must set it before this is called.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		mTextHeight = getTextHeight(textPaint);
		postInvalidate();
	}

	public void setBGColor(int color) {
		this.bgColor = color;
		// Goes back to the same page without animation only so that the recorded pictures are
		// dropped and drawn again with the new colour.
		setPageDataGoto(false, mCurrentPageIndex, false);
	}

	public void setTextColor(int color) {
		this.textColor = color;
		textPaint.setColor(textColor);
		setPageDataGoto(false, mCurrentPageIndex, false);
	}
	public void setTurnChapterListener(TurnChapterListener listener) {
		this.mTurnChapterListener = listener;
	}

	public void setPageChangedListener(PageChangedListener listener) {
		this.mPageChangedListener = listener;
	}
	/**
	 * 获得字体的高度
	 */
	protected int getTextHeight(Paint paint) {
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		return metrics.bottom - metrics.top;
	}

	public void flashCurrentPage() {
		runInUIThread(new Runnable() {
			@Override
			public void run() {
				// The current picture is recorded again only when it still belongs to the current
				// index. The new recording takes the next cache slot, not the same object.
				if (mCurrentPage != null && mCurrentPage.equals(mCurrentPageIndex) && mCurrentPageIndex != -1) {
					mCurrentPage = createPagePicture(mCurrentPageIndex);
					Canvas canvas = mCurrentPage.beginRecording(pageWidth, pageHight);
					drawPageContent(canvas, mCurrentPageIndex);
				}
				invalidate();
			}
		});
	}

	/**
	 * Returns the requested index, which during a turn is already the target page.
	 */
	public int getCurrentPage() {
		return mRequestPageIndex;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// The controller draws first, while an animation is running. Otherwise the recorded
			// current picture is used, or drawPage records one.
			if(mPageAnimController == null || !mPageAnimController.dispatchDrawPage(canvas, this)){
				if (mCurrentPage != null && mCurrentPage.equals(mCurrentPageIndex)) {
					mCurrentPage.draw(canvas);
				} else {
					drawPage(canvas, mCurrentPageIndex);
				}
			}
		} catch (UnsupportedOperationException e) {
			// 动画不被支持时退回到另一种翻页动画
			if (mAnimType == 0) {
				// An unsupported drawing operation makes a default-type view switch to type 1 and
				// rebuild its controller.
				setAnimType(1, true);
			}
			e.printStackTrace();
		}
	}

	/**
	 * 画内容区
	 */
	@Override
	public void drawPage(Canvas canvas, int requestPageIndex) {
		// -1 means the committed page: its picture is drawn if it exists, and otherwise the
		// current index is used.
		if (-1 == requestPageIndex) {
			if (mCurrentPage != null) {
				mCurrentPage.draw(canvas);
				return;
			} else {
				requestPageIndex = mCurrentPageIndex;
			}
		}
		if (requestPageIndex >= 1 && requestPageIndex <= mPageNums) {
			// The request picture is checked first, so when both indices are equal the request
			// picture is the one recorded and drawn.
			if (mRequestPageIndex == requestPageIndex) {
				if (mRequestPage == null || !mRequestPage.equals(requestPageIndex)) {
					LogUtil.i(TAG, "create mRequestPage=" + requestPageIndex);
					mRequestPage = createPagePicture(requestPageIndex);
					Canvas _canvas = mRequestPage.beginRecording(pageWidth, pageHight);
					drawPageContent(_canvas, requestPageIndex);
				}
				if(mRequestPage != null){
					mRequestPage.draw(canvas);
				}
			} else if (mCurrentPageIndex == requestPageIndex) {
				if (mCurrentPage == null || !mCurrentPage.equals(requestPageIndex)) {
					LogUtil.i(TAG, "create mCurrentPage=" + requestPageIndex);
					mCurrentPage = createPagePicture(requestPageIndex);
					Canvas _canvas = mCurrentPage.beginRecording(pageWidth, pageHight);
					drawPageContent(_canvas, requestPageIndex);
				}
				if(mCurrentPage != null){
					mCurrentPage.draw(canvas);
				}
			}else{
				// Pages that are neither current nor requested are drawn straight to the canvas
				// without being recorded.
				drawPageContent(canvas, requestPageIndex);
			}
		}
	}

	@Override
	public Integer requestPrePage() {
		int index = mCurrentPageIndex - 1;
		if (index < 1) {
			if (mTurnChapterListener != null) {
				mTurnChapterListener.preChapter();
			}
			return null;
		} else {
			mRequestPageIndex = index;
			mRequestPage = null;
		}
		return mRequestPageIndex;
	}

	@Override
	public Integer requestNextPage() {
		int index = mCurrentPageIndex + 1;
		if (index > mPageNums) {
			if (mTurnChapterListener != null) {
				mTurnChapterListener.nextChapter();
			}
			if(mPageAnimController instanceof AutoAnimController){
				setAnimType(mAnimType);
			}
			return null;
		} else {
			mRequestPageIndex = index;
			mRequestPage = null;
		}
		return mRequestPageIndex;
	}

	@Override
	public void requestInvalidate() {
		invalidate();
	}

	@Override
	public int getCurrentPageIndex() {
		return mCurrentPageIndex;
	}

	@Override
	public int getContentWidth() {
		return pageWidth;
	}

	@Override
	public int getContentHeight() {
		return pageHight;
	}

	@Override
	public int getScreenWidth() {
		LogUtil.e(TAG, " getScreenWidth:" + String.valueOf(mWidth));
		return mWidth;
	}

	@Override
	public int getScreenHeight() {
		LogUtil.e(TAG, " getScreenHeight:" + String.valueOf(mHeight));
		return mHeight;
	}

	@Override
	public int getPageBackgroundColor() {
		return bgColor;
	}

	@Override
	public void onStartAnim(boolean isFailure) {
		 if(!isFailure && mTurnChapterListener != null){
			 mTurnChapterListener.onCurrentPageChange(mRequestPageIndex, mPageNums);
		 }
	}

	@Override
	public void onStopAnim(boolean isFailure) {
		if(!isFailure){
			mCurrentPageIndex = mRequestPageIndex;
			mCurrentPage = mRequestPage;
			if(mPageChangedListener !=  null){
				mPageChangedListener.onPageChanged(mCurrentPageIndex);
			}
		}else{
			mRequestPageIndex = mCurrentPageIndex;
		}
		mRequestPage = null;
	}

	public void setAnimType(int type) {
		setAnimType(type, false);
	}

	@SuppressLint("NewApi")
	public void setAnimType(int type, boolean reset) {
		if(mPageAnimController == null || mAnimType != type || reset){
			mAnimType = type;
			if(mPageAnimController != null){
				mPageAnimController.stopAnim(this);
			}
			if(this instanceof MagazineReadView){
				mPageAnimController = PageAnimController.create(getContext(), 1);
			}else{
				mPageAnimController = PageAnimController.create(getContext(), type);
			}
		}
		if (mAnimType == 1) {// 去掉画图层加速
			if (Build.VERSION.SDK_INT > 10 && preferPictureCache()) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} else {
			if (Build.VERSION.SDK_INT > 10) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}
	}

	/**
	 * The subclass release runs before the shared caches are destroyed.
	 */
	public void releaseRes() {
		release();
		isTurning = false;
		clearCache();
		System.gc();
		setKeepScreenOn(false);
	}

	protected abstract void release();

	@SuppressLint("NewApi")
	@Override
	protected void onSizeChanged(int wide, int height, int oldw, int oldh) {
		super.onSizeChanged(wide, height, oldw, oldh);
		if (!hadInit) {
			initRes();
			hadInit = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	/**
	 * EXACTLY uses the given size. Otherwise the stored width is used, capped by AT_MOST: mWidth
	 * 1080 under AT_MOST 800 gives 800. Before setup the stored width is 0.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);

		// Figure out the size of the window
		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else {
			result = mWidth;
			if (mode == MeasureSpec.AT_MOST) {
				result = Math.min(result, size);
			}
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);

		// Figure out the size of the window
		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else {
			result = mHeight;
			if (mode == MeasureSpec.AT_MOST) {
				result = Math.min(result, size);
			}
		}
		return result;
	}

	/**
	 * Stopping acts only when the auto controller is active: it releases the screen-on flag and
	 * rebuilds the controller for mAnimType.
	 */
	public void setAutoStart(final boolean isStart, final boolean needPause) {
		runInUIThread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				if (!isStart) {
					if (mPageAnimController instanceof AutoAnimController) {
						setKeepScreenOnRunUIThread(false);
						setAnimType(mAnimType, true);
					}
					return;
				} else {
					if (Build.VERSION.SDK_INT > 10) {
						setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					}
				}
				AutoAnimController animController;
				if (mPageAnimController instanceof AutoAnimController) {
					animController = (AutoAnimController) mPageAnimController;
				} else {
					if (mPageAnimController != null) {
						mPageAnimController.stopAnim(AbsBaseReadView.this);
					}
					// Starting replaces any other controller with one built for type 2, and the
					// code casts that result to AutoAnimController.
					mPageAnimController = PageAnimController.create(getContext(), 2);
					animController = (AutoAnimController) mPageAnimController;
				}
				// A stopped auto animation restarts toward the next page unless a pause is
				// requested; at the chapter end requestNextPage returns null and nothing starts. A
				// running animation only has its pause state updated.
				if (animController.isAnimStop()) {
					if(!needPause){
						Integer index = requestNextPage();
						if(index != null){
							animController.startAnim(mCurrentPageIndex, mRequestPageIndex, true, AbsBaseReadView.this);
						}
					}
				} else {
					animController.updateState(needPause, AbsBaseReadView.this);
				}
			}
		});
	}

	/**
	 * Always posts, even on the main thread, so the flag changes after the current task ends.
	 */
	private void setKeepScreenOnRunUIThread(final boolean keepScreenOn) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				setKeepScreenOn(keepScreenOn);
			}
		});
	}

	/**
	 * Every event goes to the controller and is reported as consumed; a controller must exist
	 * before any touch arrives.
	 */
	public boolean touchEvent(MotionEvent event) {
		mPageAnimController.dispatchTouchEvent(event, this);
		return true;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Applies the same landscape margin rule as initRes, using the new orientation instead of
		// the current resource configuration.
		View ll = (View) getParent();
		ViewGroup.LayoutParams p = ll.getLayoutParams();
		if (p instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) p;
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				rp.leftMargin = 27;
				rp.rightMargin = 27;
			} else {
				rp.leftMargin = 0;
				rp.rightMargin = 0;
			}
		} else if (p instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams rp = (FrameLayout.LayoutParams) p;
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				rp.leftMargin = 27;
				rp.rightMargin = 27;
			} else {
				rp.leftMargin = 0;
				rp.rightMargin = 0;
			}
		}
		ll.setLayoutParams(p);
		ll.postInvalidate();
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed) {
			if (hadInit) {}
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * 展示封面
	 * 
	 * @param bookname
	 * @param authorname
	 * @param cover
	 */
	public void setBookCover(String bookname, String authorname, Bitmap cover) {
		bookCoverBitmap = cover;
		bookName = bookname;
		author = authorname;
		drawBookCover();
	}

	/**
	 * 画书封面
	 */
	private void drawBookCover() {
		runInUIThread(new Runnable() {
			@Override
			public void run() {
				if (mCurrentPageIndex != -1) {
					return;
				}
				if (mHasDrawnCover) {
					return;
				}
				mHasDrawnCover = true;
				try {
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					int top;
					int currentY;
					if(mCurrentPage == null){
						// The cover is recorded into a picture labelled -1, so that it stays in
						// mCurrentPage.
						mCurrentPage = createPagePicture(-1);
					}
					Canvas canvas = mCurrentPage.beginRecording(pageWidth, pageHight);
					top = DimensionsUtil.DIPToPX(160);
					currentY = top;
					// 书名
					if (!TextUtils.isEmpty(bookName)) {
						paint.setTextSize(bookNameTextSize);
						paint.setColor(textColor);
						// Title width leaves double padding on each side. With pageWidth 1080 this
						// gives w=1080-60=1020 and x=510+40=550.
						int w = pageWidth - (PADDING_LEFT + PADDING_RIGHT)* 2;
						int x = w/2 + PADDING_LEFT * 2;
						TextDrawUtil.drawBookTitleForLoading(canvas, bookName, x, currentY,paint, w, pageWidth, DimensionsUtil.DIPToPX(50));
					}
					int height;
				
					// 阅读中...
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					InputStream is = getContext().getResources().openRawResource(R.drawable.bookloading_icon);
					Bitmap tempbitmap;
					try {
						tempbitmap = BitmapFactory.decodeStream(is, null, opt);
					} finally {
						is.close();
					}
					if(tempbitmap != null && !tempbitmap.isRecycled()){
						int bookLoading_icon_width = DimensionsUtil.DIPToPX(67);
						int bookLoading_icon_height = DimensionsUtil.DIPToPX(30);
						// The loading icon is 67x30dp, centred horizontally and placed 40dp above
						// the bottom edge.
						height = pageHight - bookLoading_icon_height -DimensionsUtil.DIPToPX(40);//下边距40
						int leftPadding = (pageWidth -bookLoading_icon_width) /2 ;
						canvas.drawBitmap(tempbitmap, null, new RectF(leftPadding, height, leftPadding + bookLoading_icon_width, height + bookLoading_icon_height), paint);
						tempbitmap.recycle();
					}
				} catch (Exception e) {
					// Any failure while drawing leaves a partial cover and runs gc. The view is
					// still invalidated afterwards.
					System.gc();
				}
				invalidate();
			}
		});
	}

	/**
	 * 获取最合适显示的书名
	 * 
	 * @param bookName
	 */
	protected String dealBookTitle(Paint paint, String bookName) {
		// Limits the title to two thirds of the view width. With mWidth 900 the limit is 600px,
		// and breakText keeps as many characters as fit in 600 minus the width of "...".
		if (TextUtils.isEmpty(bookName)) {
			return "";
		}
		int width = (mWidth << 1) / 3;
		float length = paint.measureText(bookName);
		if (length > width) {
			return bookName.substring(0, paint.breakText(bookName, true, width
					- paint.measureText("..."), null))
					+ "...";
		}
		return bookName;
	}
	
	/**
	 * Allocates a new RGB_565 bitmap of one page on every call and returns it to the caller. The
	 * current picture is used when it matches, and drawPage draws the page otherwise.
	 */
	public Bitmap getCurrentPageBitmap(){
		Bitmap cacheBitmap = Bitmap.createBitmap(pageWidth, pageHight, Bitmap.Config.RGB_565);
		Canvas cacheCanvas =  new Canvas(cacheBitmap);
		if(mCurrentPage != null && mCurrentPage.equals(mCurrentPageIndex)){
			mCurrentPage.draw(cacheCanvas);
		}else{
			drawPage(cacheCanvas, mCurrentPageIndex);
		}
		return cacheBitmap;
	}
	
	public static interface TurnChapterListener {
		void preChapter();

		void nextChapter();
		void onCurrentPageChange(int currentPageIndex, int totalPageNum);
	}
	
	public static interface PageChangedListener {
		void onPageChanged(int pageIndex);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// A redraw happens only when focus is regained.
		if(hasWindowFocus){
			invalidate();
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}
	//返回封面bitmap资源id
	protected abstract int getCoverBitmapRes();
}
