/*
 * Lays shelf items out as a grid whose column count follows the available width, with an optional
 * add cell placed after the last item. A child view exists only for cells near the visible part of
 * the scroll view. saveMemory detaches the other cells' views into a scrap list, and the adapter
 * reuses them for cells that scroll into view. Scroll callbacks supply the offset and state that
 * saveMemory and onLayout depend on. Clicks turn item types into numbered actions for the
 * ActionHandler, and long clicks start a drag through the DragController. The adapter and scroll
 * view must be set before the first layout pass, because saveMemory uses both without a null
 * check.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.support.design.R;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.quavivex.android.sfreader.util.PreferencesUtil;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.pelrotra.sfreader.shelf.ShelfManager;

import java.util.ArrayList;
import java.util.List;

public class CellLayout extends ViewGroup implements View.OnClickListener, View.OnLongClickListener,
        CustomScrollView.OnScrollListener, CustomScrollView.OnScrollStateListener, DragController.DragListener,
        DragSource {

    private static final String TAG = "ShelfCellLayout";

    /**
     * Starts at 3, is recomputed from the width in every onMeasure, and falls back to 3 whenever
     * the computed value is not positive.
     */
    private int mColumns = 3;

    /**
     * Exact measure specs for one cell, built in init and used whenever a child view is measured.
     */
    private int mSpecW;
    private int mSpecH;
    private Rect mTempRect = new Rect();

    private BookCellAdapter mAdapter;
    /**
     * Holds one ViewHolder per shelf item, in display order; a holder's child is null while its
     * cell has no attached view.
     */
    private List<ViewHolder> mChildrenList = new ArrayList<ViewHolder>();
    /**
     * Views detached by recycleView wait here for obtainView to reuse them; they are only removed
     * from the layout for good in clearScrap.
     */
    private List<View> mScrapViews = new ArrayList<View>();
    /**
     * One-element out-parameter that obtainView sets to tell its caller whether the returned view
     * came from the scrap list.
     */
    private boolean[] mIsScrap = new boolean[1];

    private int mCellMarginHorizontal;
    private int mCellMarginVertical;
    private int mCellHeight;
    private int mCellWidth;
    private int mAddCellHeight;

    private View mAddView;

    private ActionHandler mActionHandler;

    private String mFolderId;

    private View mScrollView;
    /**
     * Scroll offset from the last scroll callback; saveMemory subtracts it to move cell rects into
     * the scroll view's visible space.
     */
    private int mLastScrollY;
    /**
     * Lets one onLayout pass run while scrolling is not idle; onLayout clears it as soon as it
     * proceeds.
     */
    private boolean mEnableLayoutOnce;
    private DragController mDragController;
    /**
     * The view being dragged; saveMemory never recycles it, so it stays attached for the whole
     * drag.
     */
    private View mDragView;
    private CustomScrollView.SCROLL_STATE mState = CustomScrollView.SCROLL_STATE.IDLE;
    /**
     * Last adjusted offset from the scroll view; the first cell's location is captured only while
     * this is zero.
     */
    private int mAdjustedY;
    private int[] mInnerFirstLocation = new int[2];
    /**
     * Once captured, this points at the same array as mInnerFirstLocation, so later captures
     * update it in place.
     */
    public int[] mFirstLocation;

    /**
     * None of the constructors calls init; cell sizes, specs and the add view are set up only in
     * onFinishInflate.
     */
    public CellLayout(Context context) {
        super(context);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {
        Resources res = getContext().getResources();

        mCellMarginVertical = res.getDimensionPixelSize(2131230846);
        mCellMarginHorizontal = res.getDimensionPixelSize(2131230845);

        mCellHeight = res.getDimensionPixelSize(2131230843);
        mCellWidth = res.getDimensionPixelSize(2131230844);

        mAddCellHeight = res.getDimensionPixelSize(2131230842);

        // Looked up among the inflated children, which is why init has to run after inflation has
        // finished.
        mAddView = this.findViewById(R.id.add);
        if (mAddView instanceof ImageView) {
            ImageView imageView = (ImageView) mAddView;
            imageView.setImageDrawable(getResources().getDrawable(2130837730));
        }
        if (mAddView != null) {
            mAddView.setOnClickListener(this);
        }

        mSpecW = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
        mSpecH = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
    }

    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    public void setActionHandler(ActionHandler actionHandler) {
        mActionHandler = actionHandler;
    }

    public void setScrollView(View view) {
        mScrollView = view;
    }

    public void setAdapter(BookCellAdapter adapter) {
        mAdapter = adapter;
    }

    public void setFolderId(String folderId) {
        mFolderId = folderId;
    }

    public String getFolderId() {
        return mFolderId;
    }

    /**
     * Rows count every item plus the add cell. For example, a width of 1080 with cells of 300 and
     * a margin of 30 gives 1080 / 330 = 3 columns, and 7 items plus the add cell give (8 + 2) / 3
     * = 3 rows. The height is the top margin plus 3 row pitches. If that is shorter than the
     * parent, it grows to fill the parent. Item views are measured in saveMemory, not here.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAddView != null && mAddView.getParent() != null) {
            mAddView.measure(mSpecW, MeasureSpec.makeMeasureSpec(mAddCellHeight,
                    MeasureSpec.EXACTLY));
        }

        int cellWidth = mCellWidth;
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (cellWidth != 0 && parentWidth != 0) {
            mColumns = parentWidth / (cellWidth + mCellMarginHorizontal);
        }
        if (mColumns <= 0) {
            mColumns = 3;
        }

        int itemCount = mChildrenList.size() + (mAddView != null ? 1 : 0);
        int rows = (itemCount + mColumns - 1) / mColumns;
        int height = mCellMarginVertical + getCellHeight() * rows;

        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (height < MeasureSpec.getSize(heightMeasureSpec)) {
            height = parentHeight;
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Skipped while a scroll is in progress unless a one-off layout was allowed. Recycled cells
     * with no view are skipped. Each child is centred in a cell that is width / columns wide; for
     * example, 1080 / 3 = 360 with a child of 300 puts column 1 at 360 + 30 = 390.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d(TAG, "onLayout");
        if (mState != CustomScrollView.SCROLL_STATE.IDLE && !mEnableLayoutOnce) {
            return;
        }

        mEnableLayoutOnce = false;
        boolean hasAddView = mAddView != null;
        int childrenCount = mChildrenList.size();
        int count = childrenCount + (hasAddView ? 1 : 0);
        for (int i = 0; i < count; i++) {
            View child;
            // The add view always takes the slot after the last item.
            if (hasAddView && i == count - 1) {
                child = mAddView;
            } else {
                ViewHolder childHolder = mChildrenList.get(i);
                child = childHolder.child;
            }
            if (child == null) {
                continue;
            }
            int row = i / mColumns;
            int column = i % mColumns;
            int parentW = r - l;
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            int cellW = parentW / mColumns;
            int cellH = getCellHeight();
            int childLeft = (cellW * column) + (cellW - childW) / 2;
            int childRight = childLeft + childW;
            int childTop = getPaddingTop() + mCellMarginVertical + (cellH * row);
            int childBottom = childTop + childH;
            child.layout(childLeft, childTop, childRight, childBottom);
            // Records the window position of the first cell's cover view while the list is
            // unscrolled, using the second cell instead when the first item has type 4.
            if (childrenCount > 0 && mAdjustedY == 0 && i == 0) {
                ShelfManager.ShelfItemInfo locationTag = (ShelfManager.ShelfItemInfo) mChildrenList.get(i).tag;
                // For an item of type 4 in the first cell, take the location from the next cell
                if (locationTag != null && locationTag.itemType == 4) {
                    if (i + 1 < childrenCount) {
                        child = mChildrenList.get(i + 1).child;
                    }
                }
                if (child != null) {
                    View cover = child.findViewById(2131624201);
                    if (cover != null) {
                        cover.getLocationInWindow(mInnerFirstLocation);
                        mInnerFirstLocation[1] += mAdjustedY;
                        mFirstLocation = mInnerFirstLocation;
                    }
                }
            }
        }

        // Runs after placing children, so the set of attached cells matches the current scroll
        // position.
        saveMemory();
    }

    /**
     * Moves every attached item view into the scrap list and then drops all holders, which leaves
     * the layout with no item cells.
     */
    public void reset() {
        for (ViewHolder vh : mChildrenList) {
            if (vh.child != null) {
                recycleView(vh.child);
                vh.child = null;
                vh.tag = null;
            }
        }
        mChildrenList.clear();
    }

    public int getCellCount() {
        return mChildrenList.size();
    }

    /**
     * Returns null for any position outside the holder list instead of throwing.
     */
    public ViewHolder getCell(int pos) {
        if (pos < 0 || pos > mChildrenList.size() - 1) {
            return null;
        }
        return mChildrenList.get(pos);
    }

    /**
     * Returns false, so nothing is consumed, when there is no controller, a drag is already
     * running, the tag is not a shelf item, or the item is not editable. Otherwise it hides the
     * pressed view, hands it to the controller and keeps it as mDragView so that scrolling cannot
     * recycle it.
     */
    @Override
    public boolean onLongClick(View view) {
        if (mDragController == null || mDragController.isDragging()) {
            return false;
        }
        Object tag = view.getTag();
        if (!(tag instanceof ShelfManager.ShelfItemInfo)) {
            return false;
        }
        ShelfManager.ShelfItemInfo info = (ShelfManager.ShelfItemInfo) tag;
        if (!info.isEditable()) {
            return false;
        }

        int pos = info.itemPositionInContainer;
        DragController.DragInfo dragInfo = new DragController.DragInfo();
        dragInfo.index = pos;
        dragInfo.info = tag;

        if (view instanceof ItemView) {
            ItemView iv = (ItemView) view;
            iv.setInDragMode();
        }

        mDragController.startDrag(view, this, dragInfo);
        view.setVisibility(View.INVISIBLE);
        mDragView = view;

        // The flag is stored before the toast appears, so the long-press hint shows only once per
        // stored preference.
        if(!PreferencesUtil.getInstance(getContext()).getHasShownShelfLongPressGuide()){
            PreferencesUtil.getInstance(getContext()).setHasShownShelfLongPressGuide(true);
            ToastUtil.showLongToast(getContext(), 2131165483);
        }
        return true;
    }

    /**
     * FAIL simply shows the view again. RESTORE shows it and plays a 300 ms fade-in with a scale
     * from half size around its centre. Any other result leaves the view's visibility unchanged.
     */
    @Override
    public void onDropCompleted(View target, DropTarget.ON_DROP_RESULT result) {
        mDragView = null;
        if (target != null) {
            if (result == DropTarget.ON_DROP_RESULT.FAIL) {
                target.setVisibility(View.VISIBLE);
            } else if (result == DropTarget.ON_DROP_RESULT.RESTORE) {
                target.setVisibility(View.VISIBLE);

                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setDuration(300);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0.f,1.f);
                alphaAnimation.setDuration(300);

                ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.f, 0.5f, 1.f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
                scaleAnimation.setDuration(300);

                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(scaleAnimation);

                target.startAnimation(animationSet);
            }
            if(target instanceof ItemView) {
                ItemView itemView = (ItemView) target;
                itemView.setInDragMode();
            }
        }
    }

    /**
     * Turns a point into a cell index through row = y / row pitch and column = x / (width /
     * columns). For example, x 500 and y 700 with width 1080, 3 columns and a pitch of 330 give
     * row 2, column 1, so the target is 7. The result is -1 when there are no cells, the index
     * does not change, or anything throws, such as a division by zero when the width is below the
     * column count. Otherwise it is ShelfManager's result.
     */
    public int rearrangeGap(int from, DragSource source, int x, int y,
                             Object dragInfo) {
        int result = -1;
        try {
            int cellCount = getCellCount();
            if (cellCount > 0) {
                int to = 0;
                int cellHeight = getCellHeight();
                int row = y / cellHeight;
                int cellWidth = getWidth() / mColumns;
                int column = x / cellWidth;
                to = row * mColumns + column;

                if (from != to) {
                    result = ShelfManager.getInstance().rearrangeShelfItems(
                            mFolderId, from, to, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Row pitch: one cell height plus the vertical margin. onMeasure, onLayout, getCellRect and
     * rearrangeGap all use it.
     */
    public int getCellHeight() {
        return mCellHeight + mCellMarginVertical;
    }

    /**
     * Types 0 to 3 map to actions 3, 5, 2 and 8, and other types are ignored. The add view sends
     * action 1 with no payload. A view whose tag is an ItemView sends action 4 with that
     * ItemView's shelf item.
     */
    @Override
    public void onClick(View v) {
        Object tag =  v.getTag();
        if (tag instanceof ShelfManager.ShelfItemInfo) {
            ShelfManager.ShelfItemInfo info = (ShelfManager.ShelfItemInfo) tag;
            switch (info.itemType) {
                case 0: {
                    openBook(info);
                }
                break;
                case 1: {
                    openPackage(info);
                }
                break;
                case 2:
                    openFolder(info);
                    break;
                case 3:
                    openSeries(info);
                    break;
            }
        } else if (mAddView == v) {
            openAddOptions();
        } else if (tag instanceof ItemView) {
            ItemView itemView = (ItemView) tag;
            Object obj = itemView.getTag();
            if(obj instanceof ShelfManager.ShelfItemInfo){
                ShelfManager.ShelfItemInfo info = (ShelfManager.ShelfItemInfo) obj;
                openDownloadList(info);
            }
        }
    }

    /**
     * Each open method forwards one action code and does nothing when no handler has been set.
     */
    private void openFolder(ShelfManager.ShelfItemInfo info) {
        if (mActionHandler != null) {
            mActionHandler.onAction(2, info);
        }
    }

    private void openAddOptions() {
        if (mActionHandler != null) {
            mActionHandler.onAction(1, null);
        }
    }

    private void openBook(ShelfManager.ShelfItemInfo info) {
        if (mActionHandler != null) {
            mActionHandler.onAction(3, info);
        }
    }

    private void openPackage(ShelfManager.ShelfItemInfo info) {
        if (mActionHandler != null) {
            mActionHandler.onAction(5, info);
        }
    }

    private void openSeries(ShelfManager.ShelfItemInfo info) {
        if (mActionHandler != null) {
            mActionHandler.onAction(8, info);
        }
    }

    private void openDownloadList(ShelfManager.ShelfItemInfo info) {
        if (mActionHandler != null) {
            mActionHandler.onAction(4, info);
        }
    }

    /**
     * init runs here so that the add view child can be found by id.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * The fade-in plays only when part of the add view is actually on screen; otherwise the view
     * just becomes visible.
     */
    private void showAddView() {
        if (mAddView != null) {
            mAddView.setVisibility(View.VISIBLE);
            if (mAddView.getLocalVisibleRect(mTempRect)) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.f,1.f);
                alphaAnimation.setDuration(500);
                mAddView.setAnimation(alphaAnimation);
            }
        }
    }

    /**
     * Mirrors showAddView with a 500 ms fade-out, and the add view keeps its slot because it is
     * made invisible, not gone.
     */
    private void hideAddView() {
        if (mAddView != null) {
            mAddView.setVisibility(View.INVISIBLE);
            if (mAddView.getLocalVisibleRect(mTempRect)) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.f,0.f);
                alphaAnimation.setDuration(500);
                mAddView.setAnimation(alphaAnimation);
            }
        }
    }

    /**
     * The add cell is hidden for the whole drag and shown again in onDragEnd.
     */
    @Override
    public void onDragStart(View dragView, DragSource source, Object info) {
        hideAddView();
    }

    @Override
    public void onDragEnd() {
        showAddView();
    }

    /**
     * The first argument is stored as the offset that saveMemory subtracts, and cells are attached
     * or recycled right away for the new position.
     */
    @Override
    public void onCustomScrollViewScroll(int dScrollY, int oldScrollY, int adjustedY) {
        mLastScrollY = dScrollY;
        mAdjustedY = adjustedY;
        saveMemory();
    }

    /**
     * Any state other than IDLE makes onLayout return early.
     */
    @Override
    public void onScrollStateChange(CustomScrollView.SCROLL_STATE state) {
        mState = state;
    }

    /**
     * Scratch rects reused by saveMemory on every scroll: mTemp holds the shifted cell, and mTemp2
     * holds the window.
     */
    private Rect mTemp = new Rect();
    private Rect mTemp2 = new Rect();
    /**
     * Created on the thread that builds the view and used only to post the delayed UI refresh.
     */
    private Handler mHandler = new Handler();

    /**
     * Recycles the cells outside the visible area of the scroll view and
     * creates the views for the cells that come into it.
     */
    private void saveMemory() {
        long ss = System.currentTimeMillis();

        int count = mChildrenList.size();

        // The window is the scroll view's visible height starting at 0 and spanning this layout's
        // width, widened by half a row pitch above and below. For example, with a pitch of 330,
        // cells within 165 px of the visible edges still count as visible.
        mScrollView.getGlobalVisibleRect(mTemp2);
        mTemp2.offset(0, -mTemp2.top);
        mTemp2.left = 0;
        mTemp2.right = getWidth();
        mTemp2.top -= getCellHeight() / 2;
        mTemp2.bottom += getCellHeight() / 2;

        for (int i = 0; i < count; i++) {
            ViewHolder childHolder = mChildrenList.get(i);

            getCellRect(i, mTempRect);
            mTemp.set(mTempRect);
            // Moves a cell into the scroll view's visible space. For example, a cell top of 1000
            // with getTop 0 and a scroll of 800 lands at 200.
            mTemp.offset(0, getTop() - mLastScrollY);

            if (!Rect.intersects(mTemp2, mTemp)) {
                View child = childHolder.child;
                if (child == null || child == mDragView) {
                    continue;
                }
                recycleView(child);
                childHolder.child = null;

                if (child instanceof ItemView) {
                    ItemView iv = (ItemView) child;
                    iv.releaseRes();
                }
            }
        }

        // The second pass runs after every off-screen view has gone to scrap, so new cells can
        // reuse those views instead of inflating fresh ones.
        for (int i = 0; i < count; i++) {
            ViewHolder childHolder = mChildrenList.get(i);

            getCellRect(i, mTempRect);
            mTemp.set(mTempRect);
            mTemp.offset(0, getTop() - mLastScrollY);

            if (Rect.intersects(mTemp2, mTemp)) {
                View child = childHolder.child;
                boolean needUpdateUI = false;
                if (child == null) {
                    child = obtainView(i, mIsScrap);

                    setChildListener(child);

                    childHolder.child = child;

                    if (mIsScrap[0]) {
                        // A scrap view was only detached, so it is re-attached. A new view is
                        // added without requesting another layout, which avoids a nested layout
                        // pass.
                        attachViewToParent(child, -1, child.getLayoutParams());
                        // A reused view still shows its previous item, so it is marked for a
                        // refresh that runs 100 ms later.
                        childHolder.needUpdateUI = true;
                        needUpdateUI = true;
                    } else {
                        addViewInLayout(child, -1, child.getLayoutParams(), true);
                    }

                    child.measure(mSpecW, mSpecH);
                    child.layout(mTempRect.left, mTempRect.top, mTempRect.right, mTempRect.bottom);
                }

                // Resources are applied to every visible ItemView, including those that were
                // already attached.
                if (child instanceof ItemView) {
                    ItemView iv = (ItemView) child;
                    iv.applyRes();
                }
                if (needUpdateUI) {
                    // One pass can queue several posts; after the first run clears the flags, the
                    // others find nothing to refresh.
                    mHandler.postDelayed(mUpdateUIRunnable, 100);
                }
            }
        }
    }

    private Runnable mUpdateUIRunnable = new Runnable() {
        @Override
        public void run() {
            updateAllCellIfNecessary();
        }
    };

    private void setChildListener(View child) {
        child.setOnLongClickListener(this);
        child.setOnClickListener(this);
    }

    /**
     * Takes the oldest scrap view, if there is one, and lets the adapter reuse it or inflate a new
     * one. isScrap[0] is true only when a non-null scrap view was taken.
     */
    private View obtainView(int pos, boolean[] isScrap) {
        View convertView = null;
        isScrap[0] = false;
        if (mScrapViews.size() > 0) {
            convertView = mScrapViews.remove(0);
            if (convertView != null) {
                isScrap[0] = true;
            }
        }
        convertView = mAdapter.getView(convertView, pos);
        if (convertView instanceof ItemView) {
            ((ItemView) convertView).stopAnimation();
        }

        return convertView;
    }

    /**
     * The view is detached, not removed, so it stays owned by this layout until clearScrap. Making
     * it visible again undoes the hiding from a drag before the view is reused.
     */
    private void recycleView(View child) {
        mScrapViews.add(child);
        detachViewFromParent(child);
        child.clearAnimation();
        child.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes each ItemView whose holder is flagged and clears every flag it finds; it always
     * returns false.
     */
    public boolean updateAllCellIfNecessary() {
        for (ViewHolder vh : mChildrenList) {
            if (vh.needUpdateUI) {
                if (vh.child instanceof ItemView) {
                    ItemView iv = (ItemView) vh.child;
                    iv.updateUIAccordingToTag();
                }
                vh.needUpdateUI = false;
            }
        }

        return false;
    }

    /**
     * Makes sure the cell at pos has an attached, measured and laid-out view, then marks it as the
     * drag view so saveMemory keeps it. An empty list returns null, and any other out-of-range pos
     * throws from ArrayList.get.
     */
    public View updateDragView(int pos) {
        if (mChildrenList.size() == 0) {
            return null;
        }
        ViewHolder vh = mChildrenList.get(pos);
        if (vh == null) {
            return null;
        }

        if (vh.child == null) {
            vh.child = obtainView(pos, mIsScrap);

            setChildListener(vh.child);

            if (mIsScrap[0]) {
                attachViewToParent(vh.child, -1, vh.child.getLayoutParams());
            } else {
                addViewInLayout(vh.child, -1, vh.child.getLayoutParams(), true);
            }
            vh.child.measure(mSpecW, mSpecH);
            getCellRect(pos, mTempRect);
            vh.child.layout(mTempRect.left, mTempRect.top, mTempRect.right, mTempRect.bottom);
        }
        mDragView = vh.child;

        return vh.child;
    }

    /**
     * Uses the same placement as onLayout but with the configured cell size and this layout's
     * measured width. For example, index 4 in 3 columns is row 1, column 1, and its top is the
     * padding plus the margin plus one row pitch.
     */
    private void getCellRect(int index, Rect out) {
        int pos = index;
        int row = pos / mColumns;
        int column = pos % mColumns;
        int parentW = getMeasuredWidth();
        int childW = mCellWidth;
        int childH = mCellHeight;
        int cellW = parentW / mColumns;
        int cellH = getCellHeight();
        int left = (cellW * column) + (cellW - childW) / 2;
        int right = left + childW;
        int top = getPaddingTop() + mCellMarginVertical + (cellH * row);
        int bottom = top + childH;

        out.set(left, top, right, bottom);
    }

    /**
     * reset first puts every attached view into scrap, then clearScrap removes them all, and any
     * pending refresh is cancelled.
     */
    @Override
    protected void onDetachedFromWindow() {
        reset();
        clearScrap();
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mUpdateUIRunnable);
    }

    /**
     * removeDetachedView finishes the removal of views that recycleView only detached.
     */
    private void clearScrap() {
        for (View scrap : mScrapViews) {
            removeDetachedView(scrap, false);
        }
        mScrapViews.clear();
    }

    /**
     * Per-item record: tag is the item data the adapter puts on a view, child is null while the
     * cell is recycled, and needUpdateUI marks a reused view that is waiting for a refresh.
     */
    public static class ViewHolder {
        public View child;
        public Object tag;
        public boolean needUpdateUI;
    }
}
