/*
 * Handles long-press text selection, saved digests (marked excerpts) and comment tips on a reader
 * page. Touches enter through handlerTouch, which waits for a long press on the main-thread
 * Handler to start a selection, moves the grabbed cursor while dragging, opens the edit view or a
 * comment tip on release, or passes plain taps and scrolls to the touch dispatcher. Each page draw
 * must run preDrawSelectText, then drawSelectText once per text run, then postDrawSelectText. The
 * drawing pass fills mBookRectInfo, which maps character indices to on-screen rectangles, and
 * every hit test and cursor placement reads that map. Subclasses supply the Context, the cursor
 * bitmaps, digest loading and persistence.
 */
package com.quavivex.android.sfreader.widgets.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.norsavik.android.reader.R;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.quavivex.android.util.LogUtil;
import com.pelrotra.sfreader.utils.UmengUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * getContext is called from a field initializer and from the constructor, before the subclass's
 * own fields and constructor body have run, so an implementation must not depend on them.
 */
public  abstract class AbsTextSelectHandler {

	/*--------------------------定义-----------------------*/
	private static final int SELECT_TEXT_BG_COLOR = Color.parseColor("#eeff7800");
	/**
	 * Colour of the single highlight range set by updateHighlight.
	 */
	private static final int COLOR_HIGHLIGHT = Color.rgb(255, 255, 146);
	/**
	 * Link to the hosting view: page text, current page index and redraw hooks; without an
	 * informer getCurrentPage yields -1 and getData an empty builder.
	 */
	public interface IViewInformer{
		public StringBuilder getData();
		public int getCurrentPage();
		public void onInvalidate();
		public void reDrawPage();
		public void reLoadView();
	}
	/**
	 * computeTextRect returns per-character rectangles for the run [start, end], which feed
	 * mBookRectInfo; drawTextContent receives that map when it draws the run.
	 */
	public interface IDrawHandler{
		public void drawTextContent(Canvas canvas, String data,int start,int end, int paddingLeft,int paddingTop, Paint paint, HashMap<Integer, RectF> map);
		public TextDrawUtil.TextRowRect computeTextRect(String data,int start,int end, int paddingLeft,int paddingTop, Paint paint, int width);
	}
	
	/**
	 * 第二步：给当前的{@link AbsTextSelectHandler}设置进去
	 *  触屏点击监听器
	 *
	 */
	public interface ITouchEventDispatcher{
		/**
		 * Receives synthetic DOWN/UP events for touches this class does not keep.
		 */
		public void dispatchTouchEvent(MotionEvent event);
	}
	
	/**
	 * 第一步：先设置
	 *  选择区域位置的监听器
	 *
	 */
	public interface ISelectorListener{
		/**
		 * 当左右选择器处于可见时，选择器大小发生变化时回调
		 * @param x			选择位置x
		 * @param y			选择位置y
		 * @param b			放大镜的图片
		 * @param handler
		 */
		public void onChange(float x, float y, Bitmap b, AbsTextSelectHandler handler);
		
		/**
		 * 当左右选择器从无到有时调用
		 * @param x			选择位置x
		 * @param y			选择位置y
		 * @param b			放大镜的图片
		 * @param handler
		 */
		public void onInit(float x, float y, Bitmap b, AbsTextSelectHandler handler);
		
		/**
		 * 当左右选择器从无到有，然后放手时回调
		 * @param x			选择位置x
		 * @param y			选择位置y
		 * @param handler
		 */
		public void onPause(float x, float y, AbsTextSelectHandler handler);
		
		/**
		 * 当选择器移除时回调
		 * @param handler
		 */
		public void onStop(AbsTextSelectHandler handler);
		
		/**
		 * Called when a release lands on an existing digest while neither selecting nor editing.
		 */
		public void onOpenEditView(float x, float y, BookDigests currentbookdigests, AbsTextSelectHandler handler);
		public void onCloseEditView( AbsTextSelectHandler handler);
	}
	
	/**
	 * 
	 * 评论的信息监听器
	 *
	 */
	public interface ICommentTipListener{
		/**
		 * x and y are the anchor recorded beside the digest's last character when its tip icon was
		 * drawn.
		 */
		public void onOpenTipView(final float x, final float y, final String msg, AbsTextSelectHandler handler);
		public void onCloseTipView( AbsTextSelectHandler handler);
		/**
		 * While this returns true, the next release only closes the tip.
		 */
		public boolean isOpened();
	}
	
	/**
	 * The cursor being dragged. It holds the same Rect object as mTopSelectCursor or
	 * mBottomSelectCursor, and those are changed in place with set, so getX and getY follow the
	 * cursor as it moves.
	 */
	public class TouchSelectRect{
		private boolean isTop;
		private Rect rect;
		
		/**
		 * The argument named left is stored as isTop; true means the start cursor.
		 */
		public TouchSelectRect(boolean left, Rect rect) {
			super();
			isTop = left;
			this.rect = rect;
		}
		
		public boolean isTop() {
			return isTop;
		}
		
		public int getX() {
			return rect.centerX();
		}
		
		public int getY() {
			return rect.centerY();
		}
	}
	/*--------------------------对外方法-----------------------*/
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Character index to rectangle map; cleared on a font size change and on every
	 * updateSelectTexts call.
	 */
	protected TextDrawUtil.BookRectInfo mBookRectInfo = new TextDrawUtil.BookRectInfo();
	private IViewInformer mViewInformer;
	private ISelectorListener mSelectorLocationListener;
	private ICommentTipListener mCommentTipListener;
	private ITouchEventDispatcher mDispatchTouchEventHander;
	/**
	 * Soft reference lets the icon be dropped under memory pressure; getCommentTipBitmap decodes
	 * it again.
	 */
	private SoftReference<Bitmap> mCommentTipBitmap;
	private int mWidth;
	private int mHeight;
	// 长按后是否为第一次绘制
	private boolean isFirstDraw = true;
	// 是否仍处于长按后的第一次触摸过程
	private boolean isFirstTouchPeriod = true;
	/**
	 * ACTION_DOWN landed on a saved digest; cleared again once movement passes the touch slop.
	 */
	private boolean isBookDigestDown = false;
	private boolean isDigestTipDown = false;
	/**
	 * Index into mCommentInfos of the tip icon pressed on ACTION_DOWN, -1 for none.
	 */
	private int digestTipIndex = -1;
	/**
	 * Set once the first run of a page has been compared with the stored rectangles, so later runs
	 * skip the comparison.
	 */
	private boolean isCheckChenge = false;
	/**
	 * When true, drawSelectText recomputes and stores rectangles for each run it draws.
	 */
	private boolean isTextSizeChange = true;
	/**
	 * Added to each run's x and y before rectangles are computed and text is drawn.
	 */
	private float[] mOffset = new float[2];
	/**
	 * 初始化方法
	 * @param width		剧情区域宽
	 * @param height	剧情区域高
	 */
	public AbsTextSelectHandler(int width, int height){
		mPaint.setTextAlign(Paint.Align.CENTER);
		mVibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
		mSelectCursorSize.set(0, 0, getTopSelectCursorBitmap(-1).getWidth(), getTopSelectCursorBitmap(-1).getHeight());
		mWidth = width;
		mHeight = height;
		mSetZoomRect.set(0, 0, (int)(mWidth * 0.25f), (int)(mWidth * 0.25f));
		mTouchSlop = configuration.getScaledTouchSlop();
	}
	
	
	/**
	 * Decodes as RGB_565 with purgeable options whenever the cached reference is empty or cleared,
	 * then caches the new bitmap.
	 */
	protected Bitmap getCommentTipBitmap(){
		Bitmap b = null;
		if(mCommentTipBitmap != null){
			b = mCommentTipBitmap.get();
		}
		if(b == null){
			Resources r = getContext().getResources();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			b = BitmapFactory.decodeResource(r, R.drawable.btn_bijibiaoji_normal,options);
			mCommentTipBitmap = new SoftReference<Bitmap>(b);
		}
		return b;
	}
	

	public boolean isSelect() {
		return isSelect;
	}

	public boolean isCommentTipShowed() {
		if (null != mCommentTipListener) {
			return mCommentTipListener.isOpened();
		} else {
			return false;
		}
	}

	/**
	 * 当界面元素布局与计算出的文字位置不一致时，可以考虑设置偏移量
	 * 
	 * @param x
	 *            x轴的偏移量
	 * @param y
	 *            y轴的偏移量
	 */
	public void setRectOffset(float x, float y) {
		mOffset[0] = x;
		mOffset[1] = y;
	}
	
	/**
	 * 获取当前左右拖动条的位置。如果没有则返回null
	 * @param isLeft
	 * @return
	 */
	public Rect getSelectCursorRect(boolean isLeft){
		if(!isSelect()){
			return null;
		}
		if(isLeft){
			return mTopSelectCursor != null ? new Rect(mTopSelectCursor) : null;
		}else{
			return mBottomSelectCursor != null ? new Rect(mBottomSelectCursor) : null;
		}
	}
	
	/**
	 * Written only by setSelect, which also fires the select-change callbacks.
	 */
	private boolean isSelect = false;
	

	public void setSelectorLocationListener(ISelectorListener l){
		mSelectorLocationListener = l;
	}

	
	public void SetCommentTipListener(ICommentTipListener l){
		mCommentTipListener = l;
	}
	
	public void setViewInformer(IViewInformer informer) {
		mViewInformer = informer;
	}
	
	/**
	 * No-op when the state is unchanged. The cursor size is re-measured from the height of the
	 * first non-null character rectangle on the current page, or from -1 when none is known,
	 * before listeners are told.
	 */
	public void setSelect(boolean select) {
		if(isSelect != select){
			isSelect = select;
			float charHeight = -1; 
			Set<Map.Entry<Integer, RectF>> set = mBookRectInfo.entrySet(getCurrentPage());
			if(set != null && set.size() > 0){
				for(Map.Entry<Integer, RectF> entry : set){
					if(entry != null && entry.getValue() != null){
						charHeight = entry.getValue().height();
						break;
					}
				}
			}
			mSelectCursorSize.set(0, 0, getTopSelectCursorBitmap(charHeight).getWidth(), getTopSelectCursorBitmap(charHeight).getHeight());
			onSelectChangeCallBack(select);
		}
	}
	
	/**
	 * Text size of the last page draw; a different size clears the stored rectangles.
	 */
	private float mTextSize = -1;
	private String mContentName;
	private int mChaptersId = -1;
	private String mChaptersName;
	/**
	 * Starts empty so the first updateSelectTexts with a real id loads data.
	 */
	private String mContentID = "";
	/**
	 * Set by invalidate and reDraw and cleared at the end of postDrawSelectText, so postDraw only
	 * reports magnifier changes on redraws this class asked for.
	 */
	private boolean isSelfInvalidate = false;
	
	/**
	 * Overlap of the inclusive ranges [position, last] and [p1, p2], or null when they are
	 * disjoint. Examples with p1=8, p2=10: 5..12 gives [8,10], 9..20 gives [9,10], 5..9 gives
	 * [8,9], and 11..20 gives null.
	 */
	protected int[] computeIntersect(int position, int last, int p1, int p2) {
		int start = -1;
		int end = -1;
		int[] v = null;
		if(position < p1 && last > p2){
			v = new int[2];
			v[0] = p1;
			v[1] = p2;
			
		}else if(position >= p1 && position <= p2){
			start = position;
			v = new int[2];
			v[0] = start;
			if(last > p2){
				end = p2;
			}else{
				end = last;
			}
			v[1] = end;

		}else if(last >= p1 && last <= p2){
			end = last;
			v = new int[2];
			v[1] = end;
			if(position < p1 ){
				start = p1;
			}else{
				start = position;
			}
			v[0] = start;
		}
		return v;
	}
	/********************************************* 触摸事件 *******************************************************/
	
	/*--------------------------方法定义-----------------------*/
	public boolean handlerTouch(MotionEvent event) {
		final int action = event.getAction();

		// Updated on every event; the long-press runnable and the first selection draw read this
		// point, not the down point.
		mCurrentTouchPoint.set(event.getX(), event.getY());
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			LogUtil.v("TextSelect", "ACTION_DOWN" + event.toString());
			isPressInvalid = false;
			// 触摸选择区域
			mCurrentTouchSelectCursor = null;
			mHasConsume = true;
			mHasLongPress = false;
			isDown = true;
			isBookDigestDown = false;
			isDigestTipDown = false;
			digestTipIndex = -1;
			mTouchDownPoint.set(event.getX(), event.getY());
			// A tip icon hit takes precedence over a digest hit.
			digestTipIndex = checkPressTipIcon(event);
			if (digestTipIndex > -1) {
				UmengUtil.onEvent(getContext(), "clickBookNoteTip");
				isDigestTipDown = true;
			} else if (findBookDigestsByLocal((int) event.getX(),
					(int) event.getY()) != null) {
				UmengUtil.onEvent(getContext(), "OpenTextSelectorMenu" ,"old");
				isBookDigestDown = true;
			}
			
			// Without a selection, the press may become a long press: timeout = system long-press
			// timeout minus 200, at least 150 ms (e.g. 500 gives 300 ms). With a selection, the
			// press grabs a cursor or leaves it null.
			if (!isSelect()) {
				postCheckForLongClick(200);
			} else {
				// 准备检测
				checkCurrentTouchSelectCursor((int) event.getX(),
						(int) event.getY());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			LogUtil.v("TextSelect", "ACTION_MOVE");

			// Once the gesture was handed off (mHasConsume false) or no DOWN was seen, later moves
			// are ignored.
			if (!mHasConsume || !isDown) {
				mHasConsume = false;
				break;
			}
			float d1 = PointF.length(event.getX() - mTouchDownPoint.x,
					event.getY() - mTouchDownPoint.y);
			// Moving beyond the slop makes the press no longer a tap and cancels the pending long
			// press and digest or tip taps.
			if (d1 > mTouchSlop) {
				isPressInvalid = true;
			}
			LogUtil.v("TextSelect", "isPressInvalid move=" + d1);
			if (isPressInvalid) {
				isBookDigestDown = false;
				isDigestTipDown = false;
				removeLongPressCallback();
				// 触摸选择区域
				if (isSelect()) {
					 final float moveX = event.getX();
					 final float moveY = event.getY();
					 Runnable r = new Runnable() {
						
						@Override
						public void run() {
							onMoveCallBack(moveX, moveY);
						}
					};
					// Until the first selection draw has happened, the update is posted to the
					// main looper instead of running inline, so it runs after work already queued
					// there.
					if(isFirstDraw){
						mHandler.post(r);
					}else{
						r.run();
					}
				} else {
					// No long press: the gesture is handed to the dispatcher as a DOWN at the
					// original press point, and mHasConsume false makes later events here break
					// early.
					if (!mHasLongPress) {
						mHasConsume = false;
                        MotionEvent e2 = MotionEvent.obtain(event);
                        e2.setAction(MotionEvent.ACTION_DOWN);
                        e2.setLocation(mTouchDownPoint.x, mTouchDownPoint.y);
						mDispatchTouchEventHander.dispatchTouchEvent(e2);
						if(isEdit){
							closeEdit();
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			LogUtil.v("TextSelect", " ACTION_UP");
			// Cleared on any release, so later drags move a single cursor instead of re-centring
			// the selection.
			isFirstTouchPeriod = false;// 完成了第一次移动，设置isFirstTouchPeriod为false
			if (!mHasConsume || !isDown) {
				mHasConsume = false;
				break;
			}
			isDown = false;
			boolean isConsume = false;
			// Release order: a tip icon press opens its tip; otherwise, with no tip open, a digest
			// press opens the edit view; with a tip open, any release just closes it.
			if (isDigestTipDown) {
				isConsume = true;
				removeLongPressCallback();
				showCommentTip(digestTipIndex, event);
			} else if (!isCommentTipShowed()) {
				if (isBookDigestDown) {
					removeLongPressCallback();
					BookDigests b = findBookDigestsByLocal(
							(int) mTouchDownPoint.x, (int) mTouchDownPoint.y);
					// If an edit view is already open, nothing is consumed here and the release
					// falls through to onPressCallBack, which closes it.
					if (b != null && !isEdit) {
						isConsume = true;
						showEditView(mTouchDownPoint.x,mTouchDownPoint.y,b);
						vibrateStartingBookDigests();
						isEdit = true;
					}
				}
			} else {
				isConsume = true;
				removeLongPressCallback();
				hideCommentTip();
			}
			// After a long press or a move, the selection is only redrawn; a still, short press is
			// treated as a tap.
			if (!isConsume) {
				if (mHasLongPress || isPressInvalid) {
					if (isSelect()) {
						invalidate();
					}
				} else {
					removeLongPressCallback();
					onPressCallBack(event);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			LogUtil.v("TextSelect", " ACTION_CANCEL");
			if (!mHasConsume || !isDown) {
				mHasConsume = false;
				break;
			}
			removeLongPressCallback();
			isFirstTouchPeriod = false;// 完成了第一次移动，设置isFirstTouchPeriod为false
			isDown = false;
			if (isSelect()) {
				invalidate();
			}
			break;
		default:
			break;
		}
		
		return mHasConsume || isSelect();
	}
	
	/**
	 * 本次触摸事件是否由本类消费
	 */
	private boolean mHasConsume = false;
	
	
	/**
	 * Chapter fields are always replaced and rectangles cleared; digests are cleared and reloaded
	 * only when contentID differs from the stored one.
	 */
	public void updateSelectTexts(String contentID, int chaptersId,
			String contentName, String chaptersName, int fromType, String author, String logourl) {
		mChaptersId = chaptersId;
		mChaptersName = chaptersName;
		mFromType = fromType;
		this.author = author;
		this.logourl = logourl;
		mBookRectInfo.clear();
		if (mContentID.equals(contentID)) {
			return;
		}
		mSelectData.clear();
		mContentID = contentID;
		mContentName = contentName;
		loadData(contentID);
	}
	
	
	public void setBasicInfo(String contentName, String author, String logourl){
		mContentName = contentName;
		this.author = author;
		this.logourl = logourl;
	}
	
	private String author;
	private String logourl;
	private int mFromType;
	/**
	 * Called after mSelectData has been cleared for a new content id.
	 */
	protected abstract void loadData(String contentID);
	
	
	public BookDigests getCurrentBookDigests(){
		return mSelectData.getCurrentBookDigests();
	}
	
	/**
	 * Page text in [position, position + count), e.g. position 10, count 5 gives characters
	 * 10..14; null for a null digest, an unplaced digest (-1) or a range outside the text.
	 */
	public String getData(BookDigests digets){
		String txt = null;
		if(digets != null){
			int start = digets.getPosition();
			int end = digets.getPosition() + digets.getCount();
			StringBuilder bb = getData();
			if(bb != null && start != -1 && end != -1 && start >= 0 && start <= end && end <=  bb.length()){
				txt = bb.substring(start, end);
			}
		}
		return txt;
	}
	/**
	 * Must run before the page's drawSelectText calls. A false return from setCurrentPage turns
	 * rectangle recomputation on. Comment icons are rebuilt during the draw, so the old list is
	 * cleared and open tips closed.
	 */
	public void preDrawSelectText(Paint newPaint, int currentPage){
		LogUtil.i("TextSelect", "preDrawSelectText  isFirstDraw=" + isFirstDraw);
		float textSize = newPaint.getTextSize();
		if(textSize != mTextSize){//修改字体
			mTextSize = textSize;
			mBookRectInfo.clear();
			LogUtil.i("TextSelect", "isTextSizeChange");
		}
		isTextSizeChange = !mBookRectInfo.setCurrentPage(currentPage);
		isCheckChenge = false;//每次都有可能是新的一页
		LogUtil.i("TextSelect", "isNeedComputeTextRect " + isTextSizeChange);
		mCommentInfos.clear();
		if(null != mCommentTipListener){
			//所有评论消失
			mCommentTipListener.onCloseTipView(this);
		}
	}
	
	/**
	 * b is the rendered page used as the magnifier source. Rectangle recomputation stops here
	 * until the next preDrawSelectText.
	 */
	public void postDrawSelectText(Canvas canvas, Paint newPaint, Bitmap b) {
		LogUtil.i("TextSelect", "postDrawSelectText" + " isFirstDraw=" + isFirstDraw);
		isTextSizeChange = false;
		if (isSelect()) {
			// First draw after a long press: if drawSelectTextBG found no character under the
			// finger, no cursor was set and the selection is cancelled.
			if (isFirstDraw) {// 刚长按
				if (mCurrentTouchSelectCursor == null) {// 没有左右可移动标尺
					vibrateStartingFail();// 启动失败震动
					setSelect(false);// 设置无选择状态
					return;
				}
				// 初始放大镜
				onInit(mCurrentTouchSelectCursor.getX(), mCurrentTouchSelectCursor.getY(),
						getScaleBitmap(b, mCurrentTouchSelectCursor), this);
				vibrateStartingSelectorSuccess();// 启动成功震动
				isFirstDraw = false;
			} else if (isSelfInvalidate){
				
				if(!isDown){// 手指是否已离开屏幕
					onPause(mCurrentTouchPoint.x, mCurrentTouchPoint.y, this);
				}else{
			
					if (mCurrentTouchSelectCursor != null) {// 改变放大镜的显示
						onChange(mCurrentTouchSelectCursor.getX(), mCurrentTouchSelectCursor.getY(),
								getScaleBitmap(b, mCurrentTouchSelectCursor), this);
					}
				}
			}
			// Cursors are drawn only while selecting, on top of everything drawn for the page.
			drawSelectCursor(canvas);// 绘制左右滑块
		}
		if(isSelfInvalidate){
			isSelfInvalidate  = false;
		}
	}	
	/*--------------------------逻辑处理-----------------------*/
	public void drawSelectText(Canvas canvas, String data, int start, int end,
			int x, int y, Paint paint, int width,IDrawHandler drawHandler) {
		x += mOffset[0];
		y += mOffset[1];
		// Only the first run after preDrawSelectText is compared, and its result decides whether
		// this and later runs of the page store their rectangles.
		if(!isCheckChenge && !isTextSizeChange){
			isTextSizeChange = checkChange(start, end, x, y, paint, width, drawHandler.computeTextRect(data, start, end, x, y, paint, width));
			isCheckChenge = true;
		}

		if(isTextSizeChange){
			TextDrawUtil.TextRowRect textRect = drawHandler.computeTextRect(data, start, end, x, y, paint, width);
			if(textRect.rowRect != null){
				mBookRectInfo.put(textRect.rowRect);
			}
		}
		// Digests of the current chapter; those with a non-empty message also get a tip icon after
		// the text is drawn.
		ArrayList<BookDigests> b = mSelectData.getBookDigestsList();
		ArrayList<BookDigests> temp = null;
		if(b != null){
			for(BookDigests digest : b){
				boolean hasComment = false;
				if(digest.getMsg() != null && digest.getMsg().length() > 0){
					hasComment = true;
					if(temp == null){
						temp = new ArrayList<BookDigests>();
					}
					temp.add(digest);
				}
				drawTextBG(canvas, start, end, paint, digest,hasComment);				
			}
		}
		if(mHighlight != null) {
			drawTextBG(canvas, start, end, paint, mHighlight, false);
		}

		if(isSelect()){
			drawSelectTextBG(canvas, start, end, x, y, paint);// 绘制选择后的文本背景色
		}
		drawHandler.drawTextContent(canvas, data, start, end, x, y, paint, mBookRectInfo.getMap());
		if(temp != null){
			for(BookDigests digest : temp){
				drawTextCommentTipIcon(canvas, start, end, paint,digest);
			}
		}
	}
	

	public void setTouchEventDispatcher(ITouchEventDispatcher dispatcher) {
		mDispatchTouchEventHander = dispatcher;
	}

	/*--------------------------继承方法接口-----------------------*/
	protected abstract Bitmap getTopSelectCursorBitmap(float charHeight);

	protected abstract Bitmap getBottomSelectCursorBitmap(float charHeight);

	private TouchSelectRect mCurrentTouchSelectCursor = null;// 当前触摸的游标

	/**
	 * The callback methods below log, then forward to the listener when one is set; subclasses may
	 * override them.
	 */
	protected void onInit(float x, float y, Bitmap scaleBitmap,
			AbsTextSelectHandler handler) {
		LogUtil.v("TextSelect", "onInit");
		if (null != mSelectorLocationListener) {
			mSelectorLocationListener.onInit(x, y, scaleBitmap, handler);
		}
	}

	protected void onChange(float x, float y, Bitmap scaleBitmap,
			AbsTextSelectHandler handler) {
		LogUtil.v("TextSelect", "onChange");
		if (null != mSelectorLocationListener) {
			mSelectorLocationListener.onChange(x, y, scaleBitmap, handler);
		}
	}

	protected void onPause(float x, float y, AbsTextSelectHandler handler) {
		LogUtil.v("TextSelect", "onPause");
		if (null != mSelectorLocationListener) {
			mSelectorLocationListener.onPause(x, y, handler);
		}
	}

	protected void onStop(AbsTextSelectHandler handler) {
		LogUtil.v("TextSelect", "onStop");
		if (null != mSelectorLocationListener) {
			mSelectorLocationListener.onStop(handler);
		}
	}

	protected void onOpenEditView(float x, float y, BookDigests b, AbsTextSelectHandler handler) {
		LogUtil.i("TextSelect", "onOpenEditView");
		if (null != mSelectorLocationListener) {
			mSelectorLocationListener.onOpenEditView(x, y, b, handler);
		}
	}

	protected void onCloseEditView(AbsTextSelectHandler handler) {
		LogUtil.i("TextSelect", "onCloseEditView");
		if (null != mSelectorLocationListener) {
			mSelectorLocationListener.onCloseEditView(handler);
		}
	}

	/**
	 * The bottom cursor is tested first, so it wins where the enlarged hit areas overlap; when
	 * neither is hit the cursor stays null, as reset on ACTION_DOWN.
	 */
	protected void checkCurrentTouchSelectCursor(int x, int y) {
		if (checkPointInRectWithEnlarge(x, y, mBottomSelectCursor, 3)) {
			mCurrentTouchSelectCursor = new TouchSelectRect(false,
					mBottomSelectCursor);
			LogUtil.i("TextSelect", "set mCurrentTouchSelectRect isRight" + " x="
					+ mCurrentTouchSelectCursor.getX() + " y="
					+ mCurrentTouchSelectCursor.getY());
		} else if (checkPointInRectWithEnlarge(x, y, mTopSelectCursor, 3)) {
			mCurrentTouchSelectCursor = new TouchSelectRect(true,
					mTopSelectCursor);
			LogUtil.i("TextSelect", "set mCurrentTouchSelectCursor isLeft" + " x="
					+ mCurrentTouchSelectCursor.getX() + " y="
					+ mCurrentTouchSelectCursor.getY());
		} else {
			LogUtil.i("TextSelect", "set mCurrentTouchSelectRect is null");
		}
	}

	/**
	 * Widens the rectangle by enlarge widths on each side, height unchanged: a 40-wide rect at
	 * left 100 with enlarge 3 accepts x from -20 to 260.
	 */
	protected boolean checkPointInRectWithEnlarge(int x, int y, Rect rect,
			int enlarge) {

		Rect rect1 = new Rect(rect.left - rect.width() * enlarge, rect.top,
				rect.right + rect.width() * enlarge, rect.bottom);
		return rect1.contains(x, y);

	}

	/**
	 * Shared paint; several draw methods change its colour before use.
	 */
	private Paint mPaint = new Paint();

	/**
	 * Bitmaps are sized from the first non-null character rectangle on the page, or from -1 when
	 * there is none; both paths restore the canvas they saved.
	 */
	protected void drawSelectCursor(Canvas c) {
			c.save();
			mPaint.setColor(Color.BLACK);
			Bitmap b = null;
			Set<Map.Entry<Integer, RectF>> set = mBookRectInfo.entrySet(getCurrentPage());
			if(set != null && set.size() > 0){
				for(Map.Entry<Integer, RectF> entry : set){
					if(entry != null && entry.getValue() != null){
						b = getTopSelectCursorBitmap(entry.getValue().height());
						c.drawBitmap(b, mTopSelectCursor.left,
								mTopSelectCursor.top, mPaint);
						c.drawBitmap(getBottomSelectCursorBitmap(entry.getValue().height()), mBottomSelectCursor.left,
								mBottomSelectCursor.top, mPaint);
						c.restore();
						return;
					}
				}
			}
			b = getTopSelectCursorBitmap(-1);
			c.drawBitmap(b, mTopSelectCursor.left,
					mTopSelectCursor.top, mPaint);
			c.drawBitmap(getBottomSelectCursorBitmap(-1), mBottomSelectCursor.left,
					mBottomSelectCursor.top, mPaint);
			c.restore();

	}

	/**
	 * Cursor bitmap size at the origin; newSelectCursor copies it and moves the copy.
	 */
	private Rect mSelectCursorSize = new Rect();

	private boolean mHasLongPress;
	private boolean isPressInvalid;// 按下后手指移动,该次按下无效

	/**
	 * Magnifier output size, set in the constructor.
	 */
	private Rect mSetZoomRect = new Rect();

	/**
	 * p is the new character index and oldPosition the current start. The top cursor keeps the
	 * exclusive end fixed and clamps p to end-1, e.g. position 10 and count 5 give end 15, and
	 * p=20 becomes 14 with count 1. The bottom cursor clamps p to at least the start, and count =
	 * p - start + 1. The caller must have set mCurrentTouchSelectCursor.
	 */
	protected void setSelectCursor(int p, int oldPosition) {

		if (p == oldPosition) {
			return;
		}

		if (mCurrentTouchSelectCursor.isTop) {
			int end = oldPosition + mSelectData.getCurrentBookDigests().getCount();
			int maxRepeat = end - 1;
			if (p > maxRepeat) {
				p = maxRepeat;
			}
			mTopSelectCursor.set(newSelectCursor(true, p));
			mSelectData.getCurrentBookDigests().setPosition( p);
			mSelectData.getCurrentBookDigests().setCount( end - p);
			LogUtil.i("TextSelect", "set mLeftSelectCursor " + mTopSelectCursor.toString());
		} else {
			if(p < oldPosition){
				p = oldPosition;
			}
			mBottomSelectCursor.set(newSelectCursor(false, p));
			mSelectData.getCurrentBookDigests().setCount(p - oldPosition + 1);
			LogUtil.i("TextSelect", "set mRightSelectCursor " + mTopSelectCursor.toString());
		}

	}

	/**
	 * The start cursor is centred on the character's left edge with its bottom aligned to the
	 * character's bottom. The end cursor is centred on the right edge, 3 px below the character's
	 * top. With no rectangle for p it stays at the origin.
	 */
	protected Rect newSelectCursor(boolean isLeft, int p) {
		Rect rect = new Rect(mSelectCursorSize);
		Rect rowRect = mBookRectInfo.get(p);
		if (rowRect != null) {
			if (isLeft) {
				rect.offset(
						rowRect.left - rect.width() / 2 , rowRect.top
								- (rect.height() - rowRect.height()));
			} else {
				rect.offset(
						rowRect.right - rect.width() / 2, 
						rowRect.top + 3);
			}
		}
		return rect;
	}

	/**
	 * The source region, two-thirds of the zoom size, is centred on the cursor character's edge,
	 * shifted to stay inside mWidth x mHeight, then scaled to the zoom size, a 1.5x magnification;
	 * e.g. zoom 270 samples 180 px. Returns null with no cursor.
	 */
	protected Bitmap getScaleBitmap(Bitmap b, TouchSelectRect leftRightSelectCursor) {
		if (leftRightSelectCursor == null) {
			return null;
		}
		Rect rect = new Rect(mSetZoomRect);
		Rect orgRect = new Rect(0, 0, (int) (rect.width() / 1.5f),
				(int) (rect.height() / 1.5f));
		Rect cursorRect = null;
		BookDigests bookDigest = mSelectData.getCurrentBookDigests();
		if (leftRightSelectCursor.isTop()) {
			int p = bookDigest.getPosition();
			cursorRect = new Rect(mBookRectInfo.get(p));
			orgRect.offset((int) (cursorRect.left - orgRect.width() / 2),
					(int)(cursorRect.centerY() - orgRect.height() / 2));
		} else {
			int right =  bookDigest.getPosition() + bookDigest.getCount()-1;
			cursorRect = new Rect(mBookRectInfo.get(right));
			orgRect.offset(
					(int) (cursorRect.right - orgRect.width() / 2),
					(int)(cursorRect.centerY() - orgRect.height() / 2));
		}
		if (orgRect.left < 0) {
			orgRect.offset(-orgRect.left, 0);
		}
		if (orgRect.right > mWidth) {
			orgRect.offset(-(orgRect.right - mWidth), 0);
		}
		if (orgRect.top < 0) {
			orgRect.offset(0, -orgRect.top);
		}
		if (orgRect.bottom > mHeight) {
			orgRect.offset(0, -(orgRect.bottom - mHeight));
		}
		// RGB_565 output has no alpha channel.
		Bitmap scaleBitmap = Bitmap.createBitmap(rect.width(), rect.height(),
				Bitmap.Config.RGB_565);
		mPaint.setColor(Color.BLACK);
		Canvas offScreenCanvas = new Canvas(scaleBitmap);
		offScreenCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		offScreenCanvas.save();
		offScreenCanvas.drawBitmap(b, orgRect, rect, mPaint);
		offScreenCanvas.restore();
		return scaleBitmap;
	}

	int mTouchSlop;
	/**
	 * Initialised before the constructor body, which reads the touch slop from it.
	 */
	final ViewConfiguration configuration = ViewConfiguration.get(getContext());

	/**
	 * True when the store is empty but new rectangles exist, or any new non-null rectangle is
	 * missing from the store or differs in any edge; false when nothing was computed.
	 */
	protected boolean checkChange(int start, int end, float x, float y,
			Paint b, int width, TextDrawUtil.TextRowRect rect) {
		if(rect == null || rect.rowRect == null){
			return false;
		}
		
		HashMap<Integer, RectF> old = mBookRectInfo.getMap();
		if(old == null || (old.size() == 0 && rect.rowRect.size() != 0)){
			return true;
		}
		
		for(Map.Entry<Integer, RectF> e : rect.rowRect.entrySet()){
			if(e.getValue() == null){
				continue;
			}
			RectF r = old.get(e.getKey());
			if( r == null  //原来不存在
					|| r.left != e.getValue().left || r.right != e.getValue().right
					|| r.top != e.getValue().top || r.bottom != e.getValue().bottom){//存在，但是大小不一样
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Fills from the first to the last overlapping character of this run as one band using the
	 * first character's top and bottom, at alpha 65 of 255, and underlines it in the full colour
	 * when the digest has a comment. Returns the overlap, or null.
	 */
	protected int[] drawTextBG(Canvas canvas, int start, int end, Paint paint,
			BookDigests book, boolean hasComment) {
		int color = book.getBGColor();
		int[] re = computeIntersect(book, start, end);
		if (re != null) {
			RectF rF1 = mBookRectInfo.getF(re[0]);
			RectF rF2 = mBookRectInfo.getF(re[1]);
			if(rF1 == null || rF2 == null){
				return re;
			}
			// Starts 3 px below the character top.
			RectF r = new RectF(rF1.left, rF1.top + 3,
					rF2.right, rF1.bottom);
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			int newColor = Color.argb(65, red, green, blue);
			
			mPaint.setColor(newColor);
			
			canvas.drawRect(r, mPaint);
			if(hasComment){
			mPaint.setColor(color);
			canvas.drawLine(r.left, r.bottom, r.right,
					r.bottom + 1.0f, mPaint);
			}
		}

		return re;
	}
	
	/**
	 * Acts only on the run holding the digest's last character. The hit area spans that character
	 * plus one more character width to the right and one character height down. Entries are
	 * appended in drawing order, and checkPressTipIcon and showCommentTip index them in that
	 * order.
	 */
	private void drawTextCommentTipIcon(Canvas canvas, int start, int end, Paint paint,BookDigests book) {
		int[] re = computeIntersectLastChar(book, start, end);
		if (re != null) {
			RectF rF1 = mBookRectInfo.getF(re[0]);
			RectF rF2 = mBookRectInfo.getF(re[1]);
			if(rF1 == null || rF2 == null){
				return ;
			}
			RectF commentTipRect = new RectF(rF2.left, rF1.top, rF2.right + rF2.width(), rF1.bottom + rF2.height());
			mCommentInfos.add(new BookDigestsWithCommentPostionInfo(book, commentTipRect, rF2.centerX() + rF2.width()/4, rF2.centerY() + rF2.height()/4));
			canvas.drawBitmap(getCommentTipBitmap(), rF2.centerX() + rF2.width()/5,  rF2.centerY() + rF2.height()/5, mPaint);
		}

	}

	/**
	 * Vibration hooks do nothing here; subclasses may override them.
	 */
	protected void vibrateStartingFail(){
	}

	protected void vibrateStartingSelectorSuccess(){
	}
	protected void vibrateStartingBookDigests() {
	}
	
	/**
	 * On the first draw after a long press, the selection is centred on the touched character, 7
	 * characters each side, clamped to the page's lowest and highest index. Touching 100 on a page
	 * spanning 50..400 gives 93..107 (count 15); touching 52 gives 50..59. The start cursor is
	 * marked as grabbed so postDrawSelectText can open the magnifier.
	 */
	protected void drawSelectTextBG(Canvas c, int start, int end, float x,
			float y, Paint paint) {
		BookDigests book =  mSelectData.getCurrentBookDigests();
		book.getPosition();
		if (isFirstDraw) {// 长按后的第一次绘制
			int compute = computePosition((int) (mCurrentTouchPoint.x),
					(int) mCurrentTouchPoint.y);
			if(compute == -1){
				// Fallback when the point lies on no character rectangle, such as the margin of a
				// line.
				compute = findPosition(start, end, (int)mCurrentTouchPoint.x, (int)mCurrentTouchPoint.y);
			}
			if(compute != -1){
				int min = Integer.MAX_VALUE;
				int max = Integer.MIN_VALUE;
				Set<Map.Entry<Integer, RectF>> set = mBookRectInfo.entrySet(getCurrentPage());
				for(Map.Entry<Integer, RectF> entry: set){
					if(entry.getKey() < min){
						min = entry.getKey();
					}
					if(entry.getKey() > max){
						max = entry.getKey();
					}
				}
				min = compute -7 > min ? compute -7 : min ;
				max = compute + 7 < max ? compute + 7 : max ;
				mTopSelectCursor.set(newSelectCursor(true, min));
				mBottomSelectCursor.set(newSelectCursor(false, max));
				mCurrentTouchSelectCursor = new TouchSelectRect(true,
						mTopSelectCursor);
				book.setPosition(min) ;
				book.setCount(max-min+1);
			}
		}
		drawTextBG(c, start, end, paint, book, false);
	}

	/**
	 * Returns -1 unless both ends have rectangles and y lies within the first character's row.
	 * Past the last character's right edge it searches backward from end, otherwise forward from
	 * start, for the first non-zero-width character, returning the far end if all are zero width.
	 */
	protected int findPosition(int start, int end, int x, int y) {
		
		Rect start2 = mBookRectInfo.get(start);
		Rect end2 = mBookRectInfo.get(end);
		if(start2 == null ||end2 ==  null || start2.top > y || start2.bottom < y){//不是在这一区域
			return -1;
		}
		boolean isASC = end2.right < x;
		int i = -1;
		while(true){
			if(i == -1 ){
				i = isASC? end: start ;
			}
			if(mBookRectInfo.get(i).width() != 0){
				return i;
			}
			if(isASC){
				if(i == start){
					return end;
				}
				i --;//自减，向前搜索
			}else{
				if(i == end){
					return start;
				}
				i ++;
			}
		}
	}

	/**
	 * When the point misses every character while dragging the end cursor, x steps left by half a
	 * character height (10 without rectangles) until a character is hit or x goes below zero, e.g.
	 * height 40 tries 700, 680, 660. The start cursor gets -1.
	 */
	protected int computePositionWithCursor(int x, int y) {
		int position = computePosition(x, y);
			if (position < 0) {
				// 向右拖动时向左逐步查找
				int step = 10;
				Set<Map.Entry<Integer, RectF>> set = mBookRectInfo.entrySet(getCurrentPage());
				if(set != null && set.size() > 0){
					for(Map.Entry<Integer, RectF> entry : set){
						if(entry != null && entry.getValue() != null){
							step = (int) (entry.getValue().height()/2);
							break;
						}
					}
				}
				if (!mCurrentTouchSelectCursor.isTop) {
					int r = -1;
					while (x >= 0 && r < 0) {
						x = x - step;
						r = computePosition(x, y);
					}
					return r;
				}
			}
			return position;
	}

	/**
	 * Key of the first rectangle, in iteration order, that contains the point; -1 when none.
	 */
	protected int computePosition(int x, int y) {
		for (Map.Entry<Integer, RectF> e : mBookRectInfo.entrySet()) {
			RectF rF = e.getValue();
			if (rF.contains(x, y)) {
				return (e.getKey()).intValue();
			}
		}
		return -1;
	}
	
	/**
	 * Same search limited to one page's entries.
	 */
	protected int computePosition(int x, int y, int page) {
		for (Map.Entry<Integer, RectF> e : mBookRectInfo.entrySet(page)) {
			RectF rF = e.getValue();
			if (rF.contains(x, y)) {
				return (e.getKey()).intValue();
				}
			}
		return -1;
	}



	/**
	 * Linear scan of the current page; null when the index has no rectangle.
	 */
	public RectF computeXY(int index) {
		for (Map.Entry<Integer, RectF> e : mBookRectInfo.entrySet(getCurrentPage())) {
			if ((e.getKey()).intValue() != index) {
				continue;
			}
			return e.getValue();
		}
		return null;
	}

	/*--------------------------逻辑处理-----------------------*/

	/*--------------------------逻辑处理 数据处理-----------------------*/
	
	
	public class SelectData{
		private BookDigests mCurrentBookDigests;
		private TreeMap<Integer,  ArrayList<BookDigests>> mBookDigestsMap = new TreeMap<Integer,ArrayList<BookDigests>>();

		
		public BookDigests getCurrentBookDigests() {
			return mCurrentBookDigests;
		}

		public void setCurrentBookDigests(BookDigests currentBookDigests) {
			mCurrentBookDigests = currentBookDigests;
		}

		/**
		 * Copies b into the stored digest with the same id in the same chapter; ignores null,
		 * chapter -1 or no match.
		 */
		public void updateBookDigests(BookDigests b) {
			if(b == null){
				return ;
			}
			long chapterId = b.getChapterId();
			if(chapterId == -1){
				return ;
			}
			ArrayList<BookDigests> bookDigest = getBookDigestsList(chapterId);
			BookDigests searchBookDigests = findBookDigests(bookDigest, b.getId());
			if(searchBookDigests == null){
				return;
			}
			searchBookDigests.set(b);
		}

		/**
		 * 查找指定的书签
		 * @param id
		 * @return
		 */
		public BookDigests findBookDigests(ArrayList<BookDigests> list , long id){
			if(list == null){
				return null;
			}
			for(BookDigests s : list){
				if(s.getId() == id){
					return s;
				}
			}
			return null;
		}
		
		/**
		 * Removes the stored digest matched by chapter and id; ignores null, chapter -1 or no
		 * match.
		 */
		public void removeBookDigests(BookDigests b) {
			if(b == null){
				return ;
			}
			long chapterId = b.getChapterId();
			if(chapterId == -1){
				return ;
			}
			ArrayList<BookDigests> bookDigest = getBookDigestsList(chapterId);
			BookDigests searchBookDigests = findBookDigests(bookDigest, b.getId());
			if(searchBookDigests == null){
				return;
			}
			bookDigest.remove(searchBookDigests);
		}

		/**
		 * Digests with chapter -1 are not stored.
		 */
		public void addBookDigests(BookDigests b) {
			long chapterId = b.getChapterId();
			if(chapterId == -1){
				return ;
			}
			addBookDigests((int)chapterId, b);
		}
		
		/**
		 * The chapter list is created on first use; no duplicate check, so adding the same digest
		 * twice keeps both.
		 */
		public void addBookDigests(int chapterId , BookDigests b) {
			ArrayList<BookDigests> bookList = getBookDigestsList(chapterId);
			if(bookList == null){
				bookList = new ArrayList<BookDigests>();
				setBookDigestsList(chapterId, bookList);
			}
			bookList.add(b);
		}
		

		/**
		 * Uses the outer class's current chapter id.
		 */
		public ArrayList<BookDigests> getBookDigestsList() {
			return getBookDigestsList(mChaptersId);
		}
		
		public ArrayList<BookDigests> getBookDigestsList(long chapterId) {
			// 键为Integer，需转换后再查找
			return mBookDigestsMap.get((int) chapterId);
		}

		public void setBookDigestsList(int chapterId , ArrayList<BookDigests> bookDigestsList) {
			mBookDigestsMap.put(chapterId, bookDigestsList);
		}
		
		public void clear(){
			mBookDigestsMap.clear();
		}
		
	}
	
	protected SelectData mSelectData = new SelectData();
	/**
	 * Extra range drawn beneath the selection; held outside SelectData, so clearing digests leaves
	 * it.
	 */
	private BookDigests mHighlight;

	/**
	 * Position and count start at -1 until the first selection draw places them. Long.valueOf
	 * needs mContentID to be numeric and throws NumberFormatException otherwise.
	 */
	protected BookDigests newCurrentBookDigests(){
		BookDigests bookDigest = new BookDigests(-1, -1, -1, "", SELECT_TEXT_BG_COLOR,
				 mChaptersId, Long.valueOf(mContentID), mFromType,author, logourl);
		bookDigest.setChapterName(mChaptersName);
		bookDigest.setBookName(mContentName);
		return bookDigest;
	}
	
	/**
	 * Entering selection resets the first-draw and first-touch flags and starts a fresh digest;
	 * leaving tells listeners to stop. Both cases redraw.
	 */
	protected void onSelectChangeCallBack(boolean isSelect) {
		LogUtil.i("TextSelect", " onSelectChangeCallBack isSelect=" + isSelect);
		if(isSelect){
			isFirstDraw = true;
			isFirstTouchPeriod = true;
			mSelectData.setCurrentBookDigests(newCurrentBookDigests());
		}else{
			onStop(this);
		}
		invalidate();
	}

	/**
	 * Skipped while the selection is unplaced (position -1). During the first touch after a long
	 * press it re-centres the ±7 window on the finger, as drawSelectTextBG does; after that
	 * release, only the grabbed cursor moves.
	 */
	protected void onMoveCallBack(float x, float y) {
		LogUtil.i("TextSelect", "onMoveCallBack");

		// 可能是长按后迅速滑屏或走动了一下
		if (mCurrentTouchSelectCursor == null) {
			// Reports the finger position with no magnifier bitmap.
			onChange(mCurrentTouchPoint.x, mCurrentTouchPoint.y, null, this);
			return;
		}
		BookDigests book = mSelectData.getCurrentBookDigests();
		int oldPosition = book.getPosition();
		int oldCount = book.getCount();
		if(oldPosition != -1){
			int positionnew = computePositionWithCursor((int) x, (int) y);
			if(positionnew != -1){
				if(!isFirstTouchPeriod){
					LogUtil.i("TextSelect", "onMoveCallBack computePosition=" + positionnew);
					// 根据当前位置，更新选择项
					setSelectCursor(positionnew,oldPosition);
					LogUtil.i("TextSelect", "onMoveCallBack newPosition=" + book.getPosition());
				}else{
					//长按后的第一次移动，只渲染数据
					int min = Integer.MAX_VALUE;
					int max = Integer.MIN_VALUE;
					Set<Map.Entry<Integer, RectF>> set = mBookRectInfo.entrySet(getCurrentPage());
					for(Map.Entry<Integer, RectF> entry: set){
						if(entry.getKey() < min){
							min = entry.getKey();
						}
						if(entry.getKey() > max){
							max = entry.getKey();
						}
					}
					min = positionnew -7 > min ? positionnew -7 : min ;
					max = positionnew + 7 < max ? positionnew + 7 : max ;
					mTopSelectCursor.set(newSelectCursor(true, min));
					mBottomSelectCursor.set(newSelectCursor(false, max));
					book.setPosition(min);
					book.setCount(max - min +1);
				}
			}
		}
		
		// 重渲染选择区域以及选择块
		if(book.isBoundChange(oldPosition, oldCount) || isFirstTouchPeriod){
			// 当前选择区域外边界发生了变化
			invalidate();
		}
		

	}

	/**
	 * Selection starts only when the press is not on a saved digest; on a digest nothing happens
	 * here, and the release opens the edit view through isBookDigestDown. With no page (-1)
	 * selection always starts.
	 */
	protected void onLongPressCallBack(float x, float y) {
		// 长按后才确定是否是划词还是弹出评论
		LogUtil.i( "TextSelect", "onLongPressCallBack" );
		// Dropped so removeLongPressCallback has nothing left to cancel.
		mLongPressRunnable = null;
		int currentPage = getCurrentPage();
		BookDigests book = currentPage != -1 ? findBookDigestsByLocal(
				(int) x, (int) y, currentPage) : null;
		if (book == null) {
			UmengUtil.onEvent(getContext(), "OpenTextSelectorMenu" ,"new");
			setSelect(true);
		}
	}
	

	/**
	 * Refused while a selection is shown or an edit view is open.
	 */
	public void showEditView(float x, float y, BookDigests b){
		if (isSelect) {// 选择区域可见,不执行
		return;
		}
		if (isEdit) {
		return;
		}
		onOpenEditView((int) x,(int) y, b, this);
		isEdit = true;
	}

	public void closeEdit() {
		if(isEdit){
			onCloseEditView(this);
			isEdit = false;
		}
	}
	
	public boolean isEdit() {
		return isEdit;
	}
	
	/**
	 * Marks the redraw as self-requested so the next postDrawSelectText reports magnifier changes.
	 */
	protected void invalidate(){
		isSelfInvalidate = true;
		if(mViewInformer != null){
			mViewInformer.onInvalidate();
		}
	}
	/**
	 * Also asks the page to be redrawn before invalidating; used when the highlight changes.
	 */
	protected void reDraw(){
		isSelfInvalidate = true;
		if(mViewInformer != null){
			mViewInformer.reDrawPage();
			mViewInformer.onInvalidate();
		}
	}

	private boolean isDown = false;// 按下
	private boolean isEdit = false;

	/**
	 * In the free state the tap is replayed to the dispatcher as a DOWN and then an UP, both
	 * copied from the release event and so at its coordinates. Always returns true.
	 */
	protected boolean onPressCallBack(MotionEvent event) {
		LogUtil.i("TextSelect", " onPressCallBack isSelect=" + isSelect());

		// 一个按下可能处于3种状态：
		// 1.自由状态（非选择，非编辑）: 分发按下和抬起事件
		// 2.选择状态 : 取消选择
		// 3.编辑状态 : 取消编辑
		if (isSelect()) {
			setSelect(false);
		} else if(isEdit) {
			closeEdit();
		}else if (mDispatchTouchEventHander != null) {
			// 发送按下
			LogUtil.i("TextSelect", " mHasConsume=" + mHasConsume);
			MotionEvent e2 = MotionEvent.obtain(event);
			e2.setAction(MotionEvent.ACTION_DOWN);
			mDispatchTouchEventHander.dispatchTouchEvent(e2);
			// 模拟屏幕点击行为
			
			MotionEvent e3 = MotionEvent.obtain(event);
			e3.setAction(MotionEvent.ACTION_UP);
			mDispatchTouchEventHander.dispatchTouchEvent(e3);
		}
		return true;
	}

	/**
	 * Changed only with set, never replaced, so a TouchSelectRect sharing them sees each move.
	 */
	private Rect mTopSelectCursor = new Rect();// 存放左右选择条的位置
	private Rect mBottomSelectCursor = new Rect();// 存放左右选择条的位置
	/**
	 * 带有评论的书摘及其评论提示图标的位置
	 *
	 */
	public class BookDigestsWithCommentPostionInfo{
		private BookDigests bookDigests;
		private RectF rect;
		private float x ,y;
		
		public BookDigestsWithCommentPostionInfo(BookDigests bookDigests, RectF rect,
				float x, float y){
			this.bookDigests = bookDigests;
			this.rect = rect;
			this.x = x;
			this.y = y;
		}
		
		public BookDigests getBookDigests() {
			return bookDigests;
		}

		public RectF getRect() {
			return rect;
		}
	}
	
	/**
	 * Rebuilt on every page draw: cleared in preDrawSelectText and filled by
	 * drawTextCommentTipIcon.
	 */
	private List<BookDigestsWithCommentPostionInfo> mCommentInfos = new ArrayList<AbsTextSelectHandler.BookDigestsWithCommentPostionInfo>();

	/**
	 * The first hit in drawing order wins; -1 when none.
	 */
	public int checkPressTipIcon(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		for (int i = 0; i < mCommentInfos.size(); i++) {
			BookDigestsWithCommentPostionInfo info = mCommentInfos.get(i);
			if (info.getRect() != null && info.getRect().contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * An out-of-range position or a missing listener does nothing; event is not read.
	 */
	public void showCommentTip(int position, MotionEvent event) {
		if (mCommentInfos != null && position >= 0 && position < mCommentInfos.size()
				&& mCommentInfos.get(position) != null) {
			BookDigests bookDigest = mCommentInfos.get(position).getBookDigests();
			float x = mCommentInfos.get(position).x;
			float y = mCommentInfos.get(position).y;
			if (bookDigest != null && mCommentTipListener != null) {
				mCommentTipListener.onOpenTipView(x, y, bookDigest.getMsg(), this);
			}
		}
	}

	public void hideCommentTip(){
		if(mCommentTipListener != null){
			mCommentTipListener.onCloseTipView(this);
		}
	}

	/**
	 * null when there is no current page.
	 */
	public BookDigests findBookDigestsByLocal(int x, int y){
		if(getCurrentPage() != -1){
			return findBookDigestsByLocal(x, y, getCurrentPage());
		}
		return null;
	}
	/**
	 * 尝试根据当前位置找到对应的书签信息（可能有多个）
	 * @param x
	 * @param y
	 * @return
	 */
	protected BookDigests findBookDigestsByLocal(int x, int y, int page) {
		int position = computePosition(
				(int) x, (int) y, page);
	
		if (position != -1) {
			// 是否压到了之前划词的块中
			ArrayList<BookDigests> book = getBookDigests(position, position);
			if (book.size() > 0) {
				return book.get(0);
			}
		}
		return null;
	}
	/**
	 * Digests whose inclusive range [position, position+count-1] overlaps [start, end], in list
	 * order; an empty list when the chapter has none.
	 */
	protected ArrayList<BookDigests> getBookDigests(int start, int end) {
		ArrayList<BookDigests> bookDigestlist = new ArrayList<BookDigests>();
		ArrayList<BookDigests> list = mSelectData.getBookDigestsList();
		if (list == null) {
			return bookDigestlist;
		}
		for (BookDigests book : list) {
			int position = book.getPosition();
			int[] intersect = computeIntersect(position, position + book.getCount() - 1, 
					start, end);
			if (intersect != null) {
				bookDigestlist.add(book);
			}
		}
		return bookDigestlist;
	}

	/**
	 * null for an unplaced digest (position -1).
	 */
	protected int[] computeIntersect(BookDigests book, int start, int end) {
		int position = book.getPosition();
		int count = book.getCount();
		if(position == -1){
			return null;
		}
		return computeIntersect(position, position + count - 1, start, end);
	}
	/**
	 * Tests only the last character: position 10, count 5 checks index 14 against [start, end].
	 */
	protected int[] computeIntersectLastChar(BookDigests book, int start, int end) {
		int position = book.getPosition();
		int count = book.getCount();
		if(position == -1){
			return null;
		}
		position = position + count - 1;
		return computeIntersect(position, position, start, end);
	}


	/*--------------------------逻辑处理 数据处理-----------------------*/

	/*--------------------------变量定义-----------------------*/
	// 长按monitor
	private LongPressRunnable mLongPressRunnable;
	private PointF mTouchDownPoint = new PointF();// 保存按下时触碰的点
	private PointF mCurrentTouchPoint = new PointF();// 保存当前触碰的点
	private Vibrator mVibrator;

	/*--------------------------变量定义-----------------------*/

	/*--------------------------内部类定义-----------------------*/
	private class LongPressRunnable implements Runnable {
		@Override
		public void run() {
			mHasLongPress = true;
			onLongPressCallBack(mCurrentTouchPoint.x, mCurrentTouchPoint.y);
		}
	}
	/*--------------------------内部类定义-----------------------*/
	private void removeLongPressCallback() {
		if (mLongPressRunnable == null) {
			return;
		}

		mHandler.removeCallbacks(mLongPressRunnable);
	
	}

	/**
	 * Replaces any pending check; e.g. a 400 ms system timeout with delay 200 gives 200 ms, and
	 * the result never drops below 150 ms.
	 */
	private void postCheckForLongClick(int delay) {
		LogUtil.i("TextSelect", "postCheckForLongClick");
		removeLongPressCallback();
		mLongPressRunnable = new LongPressRunnable();
		int timeout = ViewConfiguration.getLongPressTimeout();
		
		timeout -= delay;
		if (timeout < 150) {
			timeout = 150;
		}
		postDelayed(mLongPressRunnable, timeout);
	}

	private void postDelayed(Runnable r, long timeout) {
		mHandler.postDelayed(r, timeout);
	}
	
	protected void reLoadView(){
		if(mViewInformer != null){
			mViewInformer.reLoadView();
		}
	}

	protected abstract Context getContext();
	protected StringBuilder getData(){
		if(mViewInformer != null){
			return mViewInformer.getData();
		}
		return new StringBuilder();
	}
	protected int getCurrentPage(){
		return  mViewInformer != null ? mViewInformer.getCurrentPage(): -1;
	}

	public TouchSelectRect getTouchSelectCursor() {
		return mCurrentTouchSelectCursor;
	}

	public abstract void saveBookDigests(BookDigests digests);
	public abstract void updateBookDigests(BookDigests digests);
	public abstract void deleteBookDigests(BookDigests digests);
	/**
	 * The same range as the current highlight does nothing; otherwise a new digest with chapter -1
	 * and COLOR_HIGHLIGHT replaces it and the page is redrawn.
	 */
	public void updateHighlight(int position, int count) {
		if(mHighlight != null){
			int oldPosition = mHighlight.getPosition();
			int oldCount = mHighlight.getCount();
			if(position == oldPosition && count == oldCount) {
				return;
			}
		}
		mHighlight = new BookDigests(-1, position, count, "", COLOR_HIGHLIGHT, -1,
				-1L, 3, "", "");
		 reDraw();
	}
	/**
	 * Redraws even if no highlight was set.
	 */
	public void removeHighlight() {
		mHighlight = null;
		reDraw();
	}
}
