/*
 * Hosts the shelf and folder views and runs drag-and-drop between them, drawing an enlarged
 * snapshot of the dragged view above its children. startDrag renders the view into a bitmap 1.2
 * times its size. Touch events then move that bitmap, and a repeating 500 ms timer tries, in
 * order, auto-scroll, entering a drop target, dragging out of the folder and rearranging. On
 * release, hit-testing picks a DropTarget, and the result decides whether the bitmap animates back
 * before the source is told. mScroller serves only as a 0..1000 progress clock, shared by the
 * zoom-in and the return animation. init must run before any drag because it looks up the child
 * views.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.norsavik.android.sfreader.R;
import com.pelrotra.sfreader.shelf.RoundInterpolator;
import com.pelrotra.sfreader.shelf.ShelfManager;

import java.util.ArrayList;

public class DragLayer extends FrameLayout implements DragController {

	private static final String TAG = DragLayer.class.getSimpleName();
	
	private ActionHandler mActionHandler;
	
	private View mDragView;
	
	/**
	 * Bounds of the dragged view in this layer's coordinates, captured at drag start; the zoom-in
	 * starts from this size.
	 */
	private Rect mDragViewRect = new Rect();
	
	/**
	 * Where the enlarged bitmap currently sits; it moves with the finger and keeps its size.
	 */
	private Rect mDragBitmapRect = new Rect();
	
	/**
	 * Scratch copy of the previous bitmap or scale rect, joined with the new one so a single
	 * invalidate repaints both the area left and the area entered.
	 */
	private Rect mOldDragBitmapRect = new Rect();
	
	/**
	 * Offset from the finger to the bitmap's top-left, scaled by 1.2 so the touch point keeps the
	 * same relative spot inside the larger bitmap.
	 */
	private Point mOffsetFromPoint = new Point();
	
	private DragSource mDragSource;
	
	private DropTarget mLastDropTarget;
	
	/**
	 * Outcome of the last drop; SUSPEND means resumeFromDrop is left for a later caller to invoke.
	 */
	private DropTarget.ON_DROP_RESULT mDropSuccess;
	
	private Paint mRectPaint = new Paint();
	
	/**
	 * 放大时用来存储缩放的矩形
	 */
	private Rect mScaleRect = new Rect();
	
	/**
	 * Rect that dispatchDraw paints into; after an animation frame it is the same object as
	 * mScaleRect.
	 */
	private Rect mDrawRect = new Rect();
	
	private boolean mIsDragging;
	
	/**
	 * True while the bitmap animates back after a failed drop; during that time dispatchDraw skips
	 * the zoom-in step.
	 */
	private boolean mIsPositioning;
	
	private Bitmap mDragBitmap;

	private Canvas mDragBitmapCanvas;
	
	/**
	 * Last touch position in this layer's coordinates, updated after each event is handled, so the
	 * handler still sees the previous position when comparing.
	 */
	private float mLastX;
	
	private float mLastY;

	private Scroller mScroller;
	
	private CustomScrollView mScrollView;
	
	private CellLayout mCellLayout;
	
	private Folder mFolder;
	
	private CellLayout mFolderCellLayout;
	
	private CustomScrollView mFolderScrollView;
	
	private View mFolderContentContainer;

	/**
	 * Height of the band at the top and bottom of the visible scroll area in which a resting
	 * finger triggers auto-scroll.
	 */
	private int mAutoScrollSlop;

	/**
	 * Output buffer for hit-testing and coordinate conversion, reused by several methods.
	 */
	private int[] mDropCoordinates = new int[2];
	
	private Rect mTempRect = new Rect();

	private ArrayList<DragListener> mListeners = new ArrayList<DragController.DragListener>();
	
	private DragInfo mDragInfo;
	
	private Handler mStayHandler = new Handler();
	
	private Handler mPositionHandler = new Handler();
	
	public DragLayer(Context context) {
		super(context);
	}

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public boolean isPositioning(){
		return mIsPositioning;
	}
	
	public void setActionHandler(ActionHandler actionHandler){
		mActionHandler = actionHandler;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}
	
	/**
	 * Requires the children to be inflated; wires each CellLayout to its scroll view's scroll
	 * events and registers the shelf layout for drag start/end callbacks.
	 */
	public void init(){
		mAutoScrollSlop = getContext().getResources().getDimensionPixelSize(R.dimen.shelf_auto_scroll_slop);
		
		mScroller = new Scroller(getContext(), new RoundInterpolator());
		mScrollView = (CustomScrollView) findViewById(R.id.shelf_scrollview);
		mCellLayout = (CellLayout) findViewById(R.id.cell_layout);
		mScrollView.addOnScrollListener(mCellLayout);
		mListeners.add(mCellLayout);
		mFolder = (Folder) findViewById(R.id.shelf_folder);
		mFolder.setDragController(this);
		mFolderCellLayout = (CellLayout) mFolder.findViewById(R.id.folder_cell_layout);

		mFolderScrollView = (CustomScrollView) mFolder.findViewById(R.id.folder_scroll_view);
		mFolderScrollView.addOnScrollListener(mFolderCellLayout);
		mFolderContentContainer = mFolder.findViewById(R.id.folder_location_msg_container);
	}
	
	/**
	 * 开始拖动View
	 */
	@Override
	public void startDrag(View v, DragSource source, DragInfo dragInfo) {
		mIsDragging = true;
		mDragView = v;
		mDragSource = source;
		mDragInfo = dragInfo;
		// Cleared so the first stay tick can fire onDragEnter again for this drag.
		mLastDropTarget = null;
		mDropSuccess = DropTarget.ON_DROP_RESULT.FAIL;
		
		if(mActionHandler != null){
			mActionHandler.onAction(9, dragInfo);
		}
		
		// 做一个被拖动View的缩放比例的bitmap
		prepareDragBitamp(mDragView);
		
		// 拖动开始的一刻，记录拖动View的矩形，然后做从原来的纯矩形放大到拖动bitmap的动画
		prepareDragRect(mDragView);
		// prepareDragRect must run first, since the zoom starts from mDragViewRect and draws into
		// mDragBitmapRect.
		zoomInDragBitmap();
		
		detectFingerStay();
		
		for(DragListener l : mListeners){
			l.onDragStart(mDragView, mDragSource, mDragInfo);
		}
	}
	
	/**
	 * Calls onDragEnter only when no target is remembered yet; returns whether any accepting
	 * target lies under the point, which onStay treats as handled.
	 */
	private boolean detectDragEnter(int x, int y){
		DropTarget dropTarget = findDropTarget(this, x, y, mDropCoordinates);
		if(mLastDropTarget == null && dropTarget != null){
			mLastDropTarget = dropTarget;
			mLastDropTarget.onDragEnter(mDragSource, x, y, mDragInfo);
		}
		return dropTarget != null;
	}
	
	/**
	 * Runs on each move; fires onDragExit once the finger is off the remembered target or over a
	 * different one. Entering happens only on stay ticks.
	 */
	private void detectDragExit(int x, int y){
		DropTarget dropTarget = findDropTarget(this, x, y, mDropCoordinates);
		if(mLastDropTarget != null && dropTarget != mLastDropTarget){
			mLastDropTarget.onDragExit(mDragSource, x, y, mDragInfo);
			mLastDropTarget = null;
		}
	}
	
	/**
	 * Draws the view into a bitmap scaled by 1.2, e.g. 100x150 becomes 120x180. An existing bitmap
	 * of that size is reused; one of another size is recycled and replaced. A view with zero
	 * measured size leaves the old bitmap untouched.
	 */
	private void prepareDragBitamp(View dragView){
		int w = dragView.getMeasuredWidth();
		int h = dragView.getMeasuredHeight();

		if (w <= 0 || h <= 0) {
            return;
        }

        int bitmapW = (int) (w * 1.2F);
        int bitmapH = (int) (h * 1.2F);
        if (mDragBitmap == null  || mDragBitmap.getWidth() != bitmapW || mDragBitmap.getHeight() != bitmapH) {
            if(mDragBitmap != null){
            	mDragBitmap.recycle();
            }
            
            mDragBitmap = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
        }
        
        if(mDragBitmap != null){
        	if(mDragBitmapCanvas == null){
        		mDragBitmapCanvas = new Canvas();
        	}
        	
        	mDragBitmapCanvas.setBitmap(mDragBitmap);
        	mDragBitmapCanvas.setMatrix(null);
        	mDragBitmapCanvas.scale(1.2F, 1.2F);
        	// Clears leftovers from a previous drag, since the bitmap may be reused.
        	mDragBitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        dragView.draw(mDragBitmapCanvas);
	}

	/**
	 * Uses mLastX/mLastY from the touch that started the drag. Example: view left 200, touch x
	 * 230, so oX is -30, the offset is -36 and the bitmap left is 194; the touch sits 36 of 120
	 * pixels across, the same 30% as 30 of 100 in the view.
	 */
	private void prepareDragRect(View dragView){
		mDragViewRect.setEmpty();
		offsetDescendantRectToMyCoords(dragView, mDragViewRect);
		mDragViewRect.right = mDragViewRect.left + dragView.getMeasuredWidth();
		mDragViewRect.bottom = mDragViewRect.top + dragView.getMeasuredHeight();
		
		Log.d(TAG, "dragViewRect:" + mDragViewRect);
		
		final int oX = (int) (mDragViewRect.left - mLastX);
		final int oY = (int) (mDragViewRect.top - mLastY);
		
		mOffsetFromPoint.x = (int) (oX * 1.2F);
		mOffsetFromPoint.y = (int) (oY * 1.2F);
		
		int w = dragView.getMeasuredWidth();
		int h = dragView.getMeasuredHeight();
		
		int bitmapW = (int) (w * 1.2F);
        int bitmapH = (int) (h * 1.2F);
        
        mDragBitmapRect.left = (int) (mLastX + mOffsetFromPoint.x);
        mDragBitmapRect.right = mDragBitmapRect.left + bitmapW;
        mDragBitmapRect.top = (int) (mLastY + mOffsetFromPoint.y);
        mDragBitmapRect.bottom = mDragBitmapRect.top + bitmapH;
        
        mDrawRect.set(mDragBitmapRect);
        
	}
	
	private void zoomInDragBitmap(){
		mScaleRect.set(mDragViewRect);
		// Counts from 0 to 1000 over 500 ms; dispatchDraw maps this to a scale from 0.8333 (1/1.2,
		// the original view size) up to 1.0.
		mScroller.startScroll(0, 0, 1000, 0, 500);
		invalidate(mDragBitmapRect);
	}
	
	private void detectFingerStay(){
		mStayHandler.removeCallbacks(mStayRunnable);
		mStayHandler.postDelayed(mStayRunnable , 500L);
	}
	
	/**
	 * Reposts itself every 500 ms while the drag lasts; only drop removes it.
	 */
	private Runnable mStayRunnable = new Runnable() {
		
		@Override
		public void run() {
			onStay();
			mStayHandler.postDelayed(mStayRunnable , 500L);
		}
	};
	
	private void drop(float x, float y) {
		mIsDragging = false;
		
		mStayHandler.removeCallbacks(mStayRunnable);

		DropTarget dropTarget = findDropTarget(this, (int) x, (int) y, mDropCoordinates);
		mDropSuccess = DropTarget.ON_DROP_RESULT.FAIL;
		if (dropTarget != null) {
			// Exit is sent before the drop so the target can clear its hover state first.
			dropTarget.onDragExit(mDragSource, mDropCoordinates[0], mDropCoordinates[1], mDragInfo);
			mDropSuccess = dropTarget.onDrop(mDragSource, mDropCoordinates[0], mDropCoordinates[1], mDragInfo);
		}
		
		if(DropTarget.ON_DROP_RESULT.SUSPEND != mDropSuccess){
			resumeFromDrop();
		}
	}

	/**
	 * SUCCESS and RESTORE notify the source at once through stopPositioning. FAIL first animates
	 * the bitmap back and notifies the source when that animation ends. Listeners get onDragEnd
	 * right away in every case.
	 */
	public void resumeFromDrop(){
		switch(mDropSuccess){
		case SUCCESS:
			stopPositioning();
			break;
		case RESTORE:
			stopPositioning();
			break;
		case FAIL:
			startPositioning();
			break;
		}
		for(DragListener l : mListeners){
			l.onDragEnd();
		}
	}
	
	private void startPositioning(){
		mPositionHandler.removeCallbacks(mPositionRunnable);
		boolean postSuccess = mPositionHandler.post(mPositionRunnable);
		if(postSuccess){
            mIsPositioning = true;
            //开始回归动画
            mScroller.abortAnimation();
            // Runs the clock backwards from 1000 to 0 over 400 ms; doPositioning turns it into a
            // shrinking, fading-in move back to the view.
            mScroller.startScroll(1000, 0, -1000, 0, 400);
		} else {
			// If the frame loop cannot be posted, the drop is completed at once without animation.
			stopPositioning();
		}
	}
	
	/**
	 * Every path that ends a drop without SUSPEND reaches onDropCompleted through this method.
	 */
	private void stopPositioning(){
		mIsPositioning = false;
        mPositionHandler.removeCallbacks(mPositionRunnable);
        mScroller.abortAnimation();
        if(mDragSource != null){
			mDragSource.onDropCompleted(mDragView, mDropSuccess);
		}
		invalidate();
	}
	
	@Override
	public boolean isDragging() {
		return mIsDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(isDragging()){
			onDraggingMotionEvent(event);
		}
		
		mLastX = event.getX();
		mLastY = event.getY();
		
		if(isDragging()){
			//任何真正的拖动开始，后续的事件就全都给它了
			requestParentDisallowInterceptTouchEvent(true);
		}
		
		return isDragging() || super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(isDragging()){
			onDraggingMotionEvent(event);
		}
		
		mLastX = event.getX();
		mLastY = event.getY();
		return isDragging() || super.onTouchEvent(event);
	}
	
	private void onDraggingMotionEvent(MotionEvent event){
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		switch(action){
	    	case MotionEvent.ACTION_DOWN:
	    		// Restarts the stay timer on a new press.
	    		mStayHandler.removeCallbacks(mStayRunnable);
	    		mStayHandler.postDelayed(mStayRunnable , 500L);
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		// A move of more than 10 px from the previous event restarts the 500 ms stay
	    		// timer. Smaller jitter does not, so a finger that is roughly still still triggers
	    		// stay actions.
	    		if((Math.abs(mLastX - x) > 10.0F) || (Math.abs(mLastY - y) > 10.0F)){
	    			mStayHandler.removeCallbacks(mStayRunnable);
		    		mStayHandler.postDelayed(mStayRunnable , 500L);
	    		}
	    		if(isDragging()){
		    		mOldDragBitmapRect.set(mDragBitmapRect);
		    		mDragBitmapRect.offsetTo((int) x + mOffsetFromPoint.x, (int) y + mOffsetFromPoint.y);
		    		mDrawRect.set(mDragBitmapRect);
		    		mOldDragBitmapRect.union(mDragBitmapRect);
		    		invalidate(mOldDragBitmapRect);
		    		
		    		detectDragExit((int) x, (int) y);
		    	}
	    		break;
	    	// A cancelled gesture is handled like a release at its last position.
	    	case MotionEvent.ACTION_CANCEL:
	    	case MotionEvent.ACTION_UP:
	    		drop(x, y);
	    		invalidate();
	    		break;
		}
	}

	
	/**
	 * Each tick performs at most one action: the first step that reports success ends the chain.
	 */
	private void onStay(){
		Log.d(TAG, "onStay");
		//依次尝试自动滚动、文件夹扩大、拖出文件夹、重排
		if(performAutoScroll()){
			//do nothing
		}else if(performEnlargeFolder()){
			//do nothing
		}else if(performOutOfFolder(mDragInfo)){
			//do nothing
		}else if(performRearrangeGap()){
			//do nothing
		}
	}
	
	/**
	 * Applies only while the folder is open and the dragged item is a shelf item. The finger must
	 * be above the top of the folder's content container. On success the drag continues from the
	 * shelf's first cell (index 0), with the shelf layout as the new source. If the shelf is
	 * empty, the old drag info is kept.
	 */
	private boolean performOutOfFolder(Object dragInfo){
		if(mFolder.isFolderOpen() && (dragInfo instanceof DragInfo)){
			DragInfo info = (DragInfo) dragInfo;
			if(info.info instanceof ShelfManager.ShelfItemInfo){
				ShelfManager.ShelfItemInfo sii = (ShelfManager.ShelfItemInfo) info.info;
				// 在文件夹的上半部分才算拖出文件夹 (mFolderContentContainer与顶部的距离就是上半部分的分界线)
				mTempRect.setEmpty();
				int topDistanceInMyCoord = mFolderContentContainer.getTop();
				if(topDistanceInMyCoord > (int)mLastY ){
					if(ShelfManager.getInstance().dragOutOfFolder(sii.contentInfo.contentID, sii.itemType)){
						closeFolder();
						// 拖出去后 原来的拖动View转移到shelf的第一个图标处
						if(mCellLayout.getCellCount() > 0){
							mDragView = mCellLayout.updateDragView(0);
							if(mDragView != null){
								mDragView.setVisibility(View.INVISIBLE);
							}
							mDragInfo = new DragInfo();
							mDragInfo.index = 0;
							mDragInfo.info = (mDragView != null) ? mDragView.getTag() : null;
						}
						mDragSource = mCellLayout;
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private boolean performAutoScroll(){
		boolean ret = false;
		boolean shelfOpen = mFolder.isFolderOpen();
		// While the folder is open, the folder's scroll view is scrolled instead of the shelf's.
		CustomScrollView csv = (shelfOpen ? mFolderScrollView : mScrollView);
		try{
			int currScrollY = csv.getScrollY();
			View child = csv.getChildAt(0);
			int myHeight = child.getHeight();
			int scrollviewHeight = csv.getHeight();
			boolean canScrollDown = (currScrollY + scrollviewHeight < myHeight);
			boolean canScrollUp = (currScrollY > 0);
		
			// Converts the finger's y into the coordinates of the folder content container or of
			// the scroll view, so it can be compared with the scroll view height.
			offsetParentCoordToChildCoord(this, shelfOpen ? mFolderContentContainer : csv, 0 , (int)mLastY, mDropCoordinates);
			float offsetY = mDropCoordinates[1];
	
			// Example: height 800 and slop 60; a finger at y 770 is past 740, so the view scrolls
			// down one shelf cell height if content remains below.
			if(offsetY > csv.getHeight() - mAutoScrollSlop && canScrollDown){
				int scrollRange = mCellLayout.getCellHeight();
				csv.smoothScrollBy(0, scrollRange);
				ret = true;
			}else if(offsetY < mAutoScrollSlop && canScrollUp){
				int scrollRange = mCellLayout.getCellHeight();
				csv.smoothScrollBy(0, -scrollRange);
				ret = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	private boolean performRearrangeGap(){
		boolean ret = false;
		if(mDragInfo != null){
			//重排要区分下正在操作的容器，不然有可能主壳跑到文件夹里了。
			CellLayout cl = mFolder.isFolderOpen() ? mFolderCellLayout : mCellLayout;
			try{
				offsetParentCoordToChildCoord(this, cl , (int)mLastX, (int)mLastY, mDropCoordinates);
				int index = cl.rearrangeGap(mDragInfo.index, mDragSource, mDropCoordinates[0], mDropCoordinates[1], null);
				
				// rearrangeGap returns -1 when nothing moved; otherwise the new index is kept so
				// later ticks and the drop use the current slot.
				if(index > -1){
					mDragInfo.index = index;
					ret = true;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	private boolean performEnlargeFolder(){
		boolean ret = detectDragEnter((int) mLastX, (int) mLastY);
		return ret;
	}
	
	@Override
    protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		//放大动画
		if(!isPositioning() && mScroller.computeScrollOffset()){
			float ratio = (mScroller.getCurrX() * 1.0f) / 1000.0F;
			
			int alpha = (int) (128.0F + 127.0F * (1.0F - ratio));
			mRectPaint.setAlpha(alpha);
			
			ratio = 0.8333333F + 0.16666669F * ratio;
			
			mScaleRect.set(mDragBitmapRect);
			scaleRect(mScaleRect, ratio);
			
			mDrawRect = mScaleRect;
			invalidate(mDragBitmapRect);
		}
		//绘制拖动或回归中的bitmap
		if(isDragging() || isPositioning()){
			if(mDragBitmap != null){
	        	canvas.drawBitmap(mDragBitmap, null, mDrawRect, mRectPaint);
	        }else{
	        	canvas.drawRect(mDrawRect, mRectPaint);
	        }
		}
	}
	
	/**
	 * Scales the rect about its center. Example: width 120 at rate 0.8333 gives minusW -10, so
	 * left moves in by 10 and the width becomes 100.
	 */
	private void scaleRect(Rect inout, float rate){
		int w = inout.width();
		int h = inout.height();
		float minusW = (w * rate) - w;
		float minusH = (h * rate) - h;
		minusW /= 2;
		minusH /= 2;
		inout.left = (int) (inout.left - minusW);
		inout.right = (int) (inout.left + (w * rate));
		inout.top = (int) (inout.top - minusH);
		inout.bottom = (int) (inout.top + (h * rate));
	}
	
	/**
	 * 将x,y坐标转换成在container中的坐标，再通过这一坐标查找drop targets得到具体的DropTarget
	 * @param container
	 * @param x
	 * @param y
	 * @return DropTarget
	 */
	private DropTarget findDropTarget(ViewGroup container, int x, int y, int[] dropCoordinates){
		// Children are checked from the last drawn (top-most) down, and only visible ones.
		// ViewGroups are searched first for a deeper target, skipping the shelf layout while the
		// folder is open. A hit DropTarget that refuses ends the whole search with null, so views
		// beneath it are not tried.
		Rect r = mTempRect;
		final int count = container.getChildCount();
	    final int scrolledX = x + container.getScrollX();
	    final int scrolledY = y + container.getScrollY();

	    View ignoreView = null;
	    //如果文件夹可见，排除主壳，直接寻找文件夹
	    if(mFolder.isFolderOpen()){
	    	ignoreView = mCellLayout;
	    }
	    
	    for (int i = count - 1; i >= 0; i--) {
	        final View child = container.getChildAt(i);
	        if (child.getVisibility() == View.VISIBLE) {
	            child.getHitRect(r);
	            if (r.contains(scrolledX, scrolledY)) {
	            	DropTarget newDropTarget = null;
	            	//如果在文件夹开启的状态下，就不查找主壳了
	            	if((child instanceof ViewGroup) && (child != ignoreView)) {
	            		x = scrolledX - child.getLeft();
	            		y = scrolledY - child.getTop();
	            		newDropTarget = findDropTarget((ViewGroup) child, x, y, dropCoordinates);
	            	}
	                
	            	//没有再向里找了，并且child确实是个DropTarget，或者直接return出去
	                if(newDropTarget != null){
	                	return newDropTarget;
	                }else if(child instanceof DropTarget){
	                	// The reported coordinates are whatever x,y hold at this point: the
	                	// child's own coordinates if it is a ViewGroup that was descended into,
	                	// otherwise the container's.
	                	if(((DropTarget)child).acceptDrop(mDragSource, x, y, mDragInfo)){
	                		dropCoordinates[0] = x;
	                	    dropCoordinates[1] = y;
	                	    return (DropTarget) child;	                		
	                	}else{
	                		return null;
	                	}
	                }
	            }
	        }
	    }
	    
	    return null;
	}

	/**
	 * 将x,y坐标转换成在target坐标系中的坐标，并填充至coordinates
	 * @param container
	 * @param target
	 * @param x
	 * @param y
	 * @param coordinates
	 */
	private void offsetParentCoordToChildCoord(ViewGroup container, View target, int x, int y, int[] coordinates){
		// Unlike findDropTarget, this follows every overlapping child, whatever its visibility. If
		// the target is not under the point, coordinates keep their previous values.
		Rect r = mTempRect;
		final int count = container.getChildCount();
	    final int scrolledX = x + container.getScrollX();
	    final int scrolledY = y + container.getScrollY();

	    for (int i = count - 1; i >= 0; i--) {
	        final View child = container.getChildAt(i);
            child.getHitRect(r);
            if (r.contains(scrolledX, scrolledY)) {
            	if(child instanceof ViewGroup){
            		x = scrolledX - child.getLeft();
            		y = scrolledY - child.getTop();
            		offsetParentCoordToChildCoord((ViewGroup) child, target, x, y, coordinates);
            	}
            	
            	if(child == target){
            		coordinates[0] = x;
                	coordinates[1] = y;
            	}
            }
	    }
	    
	}
	
	/**
	 * Acts as a frame loop: each run advances the return animation and reposts itself while
	 * positioning is still true.
	 */
	private Runnable mPositionRunnable = new Runnable() {
		
		@Override
		public void run() {
			doPositioning();
			
			if(isPositioning()){
				mPositionHandler.removeCallbacks(mPositionRunnable);
				boolean posSuccess = mPositionHandler.post(mPositionRunnable);
				if(!posSuccess){
					stopPositioning();
				}
			}
		}
	}; 
	
	/**
	 * Interpolates between the view's current layout position and the bitmap's last position.
	 * Example: view left 200, bitmap left 500 and ratio 0.25 give moveLeft 275. As ratio falls to
	 * 0, the rect shrinks to the view size and alpha rises to 255. When the clock finishes, the
	 * drop is completed.
	 */
	private void doPositioning(){
		if(isPositioning()){
			if(mScroller.computeScrollOffset()){
				try{
					float ratio = (mScroller.getCurrX() * 1.0f) / 1000.0F;
					int alpha = (int) (128.0F + 127.0F * (1.0F - ratio));
					mRectPaint.setAlpha(alpha);
					
					float scaleRatio = 0.8333333F + 0.16666669F * ratio;
					
					//保存上次的mScaleRect
					mOldDragBitmapRect.set(mScaleRect);

					// 按照拖动bitmap的大小算出新矩形，与上次的矩形合并后刷新
					mScaleRect.set(mDragBitmapRect);
					scaleRect(mScaleRect, scaleRatio);
					
					if(mDragView != null){
						mTempRect.setEmpty();
						offsetDescendantRectToMyCoords(mDragView, mTempRect);
						
						int moveLeft = mTempRect.left + Math.round((mDragBitmapRect.left - mTempRect.left) * ratio);
						int moveTop = mTempRect.top + Math.round((mDragBitmapRect.top - mTempRect.top) * ratio);
						mScaleRect.offsetTo(moveLeft, moveTop);
					}
					mDrawRect = mScaleRect;
					mOldDragBitmapRect.union(mScaleRect);
					invalidate(mOldDragBitmapRect);
				}catch(Exception e){
					e.printStackTrace();
					stopPositioning();
				}
			}else{
				stopPositioning();
			}
		}
	}
	
	/**
	 * Keeps ancestors such as scroll containers from taking over the gesture once a drag is under
	 * way.
	 */
	private void requestParentDisallowInterceptTouchEvent(boolean disallow){
    	ViewParent parent = getParent();
    	if(parent != null){
    		parent.requestDisallowInterceptTouchEvent(disallow);
    	}
    }
	
	public void closeFolder(){
		mFolder.closeFolder();
	}
}
