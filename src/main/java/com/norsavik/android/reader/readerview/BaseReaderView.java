/*
 * Abstract paging view that shows one page from the range [startPage, endPage) and moves between
 * pages either at once or through a PageAnimController made by setAnimType. Subclasses draw pages
 * in drawPageContent, and optionally the cover in drawCover. drawPage records each page once into
 * a PageSnapshot held in a three-slot PageSnapshotCache, then replays that snapshot on later
 * draws. A page change first sets requestPageIndex; then onStartAnim and onStopAnim either commit
 * it to currentPageIndex or roll it back, calling onPageStartChange and onPageEndChanged.
 * setAnimType must run before any touch or animated page change, since those paths use the
 * controller directly.
 */
package com.norsavik.android.reader.readerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norsavik.android.reader.utils.ReaderInfoUtils;
import com.quavivex.android.sfreader.widgets.text.PageAnimController;

/**
 * 阅读基础核心类
 * <p>
 */

public abstract class BaseReaderView extends View implements PageAnimController.PageCarver {

    /**
     * Sentinel index for the cover. drawPage tests for it before the range check, so the cover is
     * drawn through drawCover even though the value lies below any normal startPage.
     */
    protected final int DEFAULT_COVER_PAGE_INDEX = Integer.MIN_VALUE + 1;

    /**
     * Type id passed to PageAnimController.create; setAnimType compares against it to avoid
     * rebuilding the same controller.
     */
    protected int animType = 1;

    /**
     * Null until setAnimType runs; onDraw handles that case, touch and animated page changes do
     * not.
     */
    private PageAnimController pageAnimController;
    private PageSnapshotCache pageSnapshotCache;

    protected int pageWidth;
    protected int pageHeight;

    /**
     * The page on screen. requestPageIndex is the target of a pending change and equals
     * currentPageIndex when idle or after a failed animation.
     */
    protected int currentPageIndex;
    private int requestPageIndex;

    /**
     * Inclusive lower bound of valid page indices.
     */
    private int startPage;

    /**
     * Exclusive upper bound. With both bounds at their default 0 the range is empty, so drawPage
     * draws nothing until setPageRange or the setters run.
     */
    private int endPage;

    /**
     * When false, page changes skip the controller and commit immediately.
     */
    private boolean needAnime = true;

    public BaseReaderView(Context context) {
        super(context);
        initView();
    }

    public BaseReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public BaseReaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        //低于 KITKAT 时使用软件绘制
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // -1 means no page shown yet. The cache holds at most three recorded pages and evicts the
        // least recently used one.
        currentPageIndex = -1;
        requestPageIndex = -1;
        pageSnapshotCache = new PageSnapshotCache(3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Snapshots are recorded at this size, and the cache is not cleared here, so pages already
        // recorded keep the old size until flashPageSnapshot or clearCache.
        pageWidth = getMeasuredWidth();
        pageHeight = getMeasuredHeight();
    }


    /**
     * 没有动画 直接显示
     */
    public void setCurrentPage(int pageIndex) {
        // Setting both indices leaves no change pending. Neither onPageStartChange nor
        // onPageEndChanged fires, and postInvalidate lets this run off the UI thread.
        currentPageIndex = pageIndex;
        requestPageIndex = currentPageIndex;
        postInvalidate();
    }

    /**
     * 表示页面的过渡 供子类刷新页面
     */
    public void startPageAnime(int startPage, int pageIndex) {
        // The two-argument form always animates forward. With animation off, the start and stop
        // callbacks run back to back and commit whatever requestPageIndex holds; the arguments are
        // unused on that path, so callers set requestPageIndex first.
        if (needAnime) {
            pageAnimController.startAnim(startPage, pageIndex, true, BaseReaderView.this);
        } else {
            onStartAnim(false);
            onStopAnim(false);
        }
    }

    /**
     * 指定翻页方向的页面过渡
     */
    public void startPageAnime(int startPage, int pageIndex, boolean next) {
        // Same as the two-argument form, but the direction comes from next.
        if (needAnime) {
            pageAnimController.startAnim(startPage, pageIndex, next, BaseReaderView.this);
        } else {
            onStartAnim(false);
            onStopAnim(false);
        }
    }

    public void setAnimType(int animType, boolean alwaysCreate) {
        // Rebuilds when there is no controller, the type changed, or alwaysCreate is set. The old
        // controller is stopped against this view before it is replaced.
        if (pageAnimController == null || this.animType != animType || alwaysCreate) {
            this.animType = animType;
            if (pageAnimController != null) {
                pageAnimController.stopAnim(BaseReaderView.this);
            }
            pageAnimController = PageAnimController.create(getContext(), animType);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The controller draws when it has something to show and returns true. Otherwise, or with
        // no controller, the current page is replayed statically.
        if (pageAnimController == null || !pageAnimController.dispatchDrawPage(canvas, BaseReaderView.this)) {
            drawPage(canvas, currentPageIndex);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the controller and true is returned, so this view receives the whole
        // gesture.
        pageAnimController.dispatchTouchEvent(event, BaseReaderView.this);
        return true;
    }

    public void flashPageSnapshot(int pageIndex) {
        // Only a page already in the cache is re-recorded, and the lookup also makes it most
        // recent. An uncached page gets recorded later by drawPage. The view is invalidated either
        // way.
        PageSnapshot pageSnapshot = pageSnapshotCache.getPageSnapshot(pageIndex);
        if (pageSnapshot != null) {
            Canvas canvas = pageSnapshot.beginRecording(pageWidth, pageHeight);
            drawPageContent(canvas, pageIndex);
        }
        invalidate();
    }

    public void flashCurrentPageSnapshot() {
        flashPageSnapshot(currentPageIndex);
    }

    protected abstract void drawPageContent(Canvas canvas, int pageIndex);

    protected void drawCover(Canvas canvas) {
    }

    public abstract void onPageEndChanged(int pageIndex);

    public abstract void onPageStartChange(int pageIndex);

    public abstract void onPageRequest(int startPage, int pageIndex);

    public boolean gotoRequestPage(int pageIndex) {
        // Valid range is [startPage, endPage). Example: current 3 and target 7 gives next = true,
        // target 1 gives false; the same page returns true without animating.
        if (pageIndex >= endPage || pageIndex < startPage) {
            return false;
        }
        if (pageIndex == currentPageIndex) {
            return true;
        }
        boolean next = currentPageIndex < pageIndex;
        requestPageIndex = pageIndex;
        startPageAnime(currentPageIndex, requestPageIndex, next);
        return true;
    }

    public void autoNextPageAnimate() {
        // Example: current 9 with endPage 10 gives 10, which fails the bound, so the method
        // returns without animating.
        requestPageIndex = currentPageIndex + 1;
        if (requestPageIndex >= endPage) {
            return;
        }
        startPageAnime(currentPageIndex, requestPageIndex);
    }

    public void autoPrePageAnimate() {
        // Backward counterpart; passes next = false so the animation runs in reverse.
        requestPageIndex = currentPageIndex - 1;
        if (requestPageIndex < startPage) {
            return;
        }
        startPageAnime(currentPageIndex, requestPageIndex, false);
    }

    public void destroy() {
        // Releases every cached snapshot; later draws record fresh ones.
        clearCache();
    }

    public void clearCache() {
        pageSnapshotCache.destroy();
    }

    public Bitmap getCurrentCacheBitmap() {
        return getCacheBitmap(currentPageIndex);
    }

    public Bitmap getCacheBitmap(int pageIndex) {
        // The lookup also marks the page most recently used. Returns null when the page is not
        // cached or its snapshot holds no bitmap.
        PageSnapshot pageSnapshot = pageSnapshotCache.getPageSnapshot(pageIndex);
        if (pageSnapshot == null || pageSnapshot.getBitmap() == null) {
            return null;
        }
        return pageSnapshot.getBitmap();
    }

    @Override
    public void drawPage(Canvas canvas, int pageIndex) {
        // Cover branch comes first because its sentinel lies outside any normal range and it is
        // drawn by drawCover.
        if (pageIndex == DEFAULT_COVER_PAGE_INDEX) {
            PageSnapshot pageSnapshot = pageSnapshotCache.getPageSnapshot(pageIndex);
            if (pageSnapshot == null) {
                pageSnapshot = pageSnapshotCache.generatePageSnapshot(pageIndex);
                Canvas recordCanvas = pageSnapshot.beginRecording(pageWidth, pageHeight);
                drawCover(recordCanvas);
                pageSnapshot.draw(canvas);
            } else {
                pageSnapshot.draw(canvas);
            }

            return;
        }
        // Pages outside [startPage, endPage) draw nothing and leave the canvas unchanged.
        if (pageIndex < startPage || pageIndex >= endPage) return;
        PageSnapshot pageSnapshot = pageSnapshotCache.getPageSnapshot(pageIndex);
        // On a cache miss, take a slot (reusing the least recently used one when full), record the
        // content once, then replay it. Later draws only replay.
        if (pageSnapshot == null) {
            pageSnapshot = pageSnapshotCache.generatePageSnapshot(pageIndex);
            Canvas recordCanvas = pageSnapshot.beginRecording(pageWidth, pageHeight);
            drawPageContent(recordCanvas, pageIndex);
            pageSnapshot.draw(canvas);
        } else {
            pageSnapshot.draw(canvas);
        }

    }

    @Override
    public Integer requestPrePage() {
        // onPageRequest fires before the bound check, so the subclass hears of requests past
        // either end. null means there is no page there; otherwise the index becomes the pending
        // request.
        int pre = currentPageIndex - 1;
        onPageRequest(currentPageIndex, pre);
        if (pre >= endPage || pre < startPage) {
            return null;
        }
        requestPageIndex = pre;
        return pre;
    }

    @Override
    public Integer requestNextPage() {
        int next = currentPageIndex + 1;
        // Forward counterpart of requestPrePage, with the same notify-then-check order.
        onPageRequest(currentPageIndex, next);
        if (next >= endPage || next < startPage) {
            return null;
        }
        requestPageIndex = next;
        return next;
    }

    @Override
    public void requestInvalidate() {
        invalidate();
    }

    @Override
    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    @Override
    public int getContentWidth() {
        // Content and screen sizes both report the view's page size.
        return pageWidth;
    }

    @Override
    public int getContentHeight() {
        return pageHeight;
    }

    @Override
    public int getScreenWidth() {
        return pageWidth;
    }

    @Override
    public int getScreenHeight() {
        return pageHeight;
    }

    @Override
    public int getPageBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public void onStartAnim(boolean isFailure) {
        // On success the subclass learns the target page as the transition begins.
        if (!isFailure) {
            onPageStartChange(requestPageIndex);
        }
    }

    @Override
    public void onStopAnim(boolean isFailure) {
        // Success commits the pending index and notifies the subclass. Failure rolls
        // requestPageIndex back, so the view stays on currentPageIndex.
        if (!isFailure) {
            currentPageIndex = requestPageIndex;
            onPageEndChanged(currentPageIndex);
        } else {
            requestPageIndex = currentPageIndex;
        }
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getEndPage() {
        return endPage;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }

    /**
     * endIndex is exclusive, as in every bound check here.
     */
    public void setPageRange(int startIndex, int endIndex) {
        this.startPage = startIndex;
        this.endPage = endIndex;
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY takes the spec size. AT_MOST caps the screen width at the spec, e.g. spec 800
        // with screen 1080 gives 800. UNSPECIFIED uses the full screen width.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int screenWidth = ReaderInfoUtils.getScreenWidth();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(screenWidth, specSize);
            } else {
                result = screenWidth;
            }
        }

        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Same three cases as measureWidth, using the screen height.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int screenHeight = ReaderInfoUtils.getScreenHeight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(screenHeight, specSize);
            } else {
                result = screenHeight;
            }
        }

        return result;
    }

    /**
     * When false, startPageAnime commits page changes at once through onStartAnim and onStopAnim.
     */
    public void setNeedAnime(boolean needAnime) {
        this.needAnime = needAnime;
    }
}
