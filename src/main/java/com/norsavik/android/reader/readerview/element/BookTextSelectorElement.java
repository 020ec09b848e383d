/*
 * Turns touches on a reader page into text selection, taps on saved highlights and drags of the
 * selection's end handles, and draws the handles and a magnifier over the page. dispatchTouchEvent
 * first checks the press against the current page's saved highlights. A plain press that is held
 * starts a one-character selection, and touches that are neither go back to the reader view.
 * Character positions come from the current page's line and character rectangles:
 * computePositionWithCursor stores the rectangle of the character it found in currentCursor, and
 * setLeftCursor/setRightCursor read it afterwards. Popups open and close through an
 * OnPopWinSelectorListener, which by default is a BookDigestsPopWindow built over this element.
 */
package com.norsavik.android.reader.readerview.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.norsavik.android.reader.readerview.ReaderSettingParams;
import com.norsavik.android.reader.readerview.ResElement;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.norsavik.android.reader.readerview.bookreader.BookReaderView;
import com.norsavik.android.reader.readerview.bookreader.BookSettingParams;
import com.norsavik.android.reader.readerview.popwindow.BookDigestsPopWindow;
import com.norsavik.android.reader.readerview.popwindow.OnPopWinSelectorListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 核心类， 文本选择元件。 行控制等。
 */

public class BookTextSelectorElement extends ResElement {

    private Paint cursorPaint, zoomPaint;

    private Path zoomPath;
    /**
     * True while a selection with handles is active; dispatchTouchEvent then claims every event
     * and draw paints the handles.
     */
    private boolean isSelect;
    /**
     * Set on ACTION_DOWN and cleared by the first onPress call, so each gesture replays its down
     * event to the reader view at most once.
     */
    private boolean isDown = false;
    /**
     * Whether the current gesture is consumed here; together with isSelect it forms the return
     * value of dispatchTouchEvent.
     */
    private boolean hasConsume = false;

    private int zoomRadius; //放大镜半径

    private PointF mTouchDownPoint;

    /** 当前选区 */
    private BookDigests currentBookDigests;

    private BookSettingParams bookSettingParams;
    private Rect leftCursor; //左游标
    private Rect rightCursor; //右游标
    private Rect currentCursor; //默认游标大小

    /**
     * 0 means no saved highlight was pressed, 1 means a highlight's tip area was pressed, and 2
     * means a character inside a saved highlight was pressed. It is set by checkIsPressDigests and
     * read on ACTION_UP.
     */
    private int isBookDigestDown; //选中文字事件
    private int moveCursor; //移动游标事件 0:开始移动，1：移动左游标 2：移动右游标  -1：不移动
    private Handler handler = new Handler(Looper.getMainLooper());
    private LongPressRunnable longPressRunnable;
    private int moveSlop;
    private ViewConfiguration configuration;

    /**
     * Becomes true once the finger moves farther than moveSlop from the down point; a long press
     * then no longer creates a selection.
     */
    private boolean isPressInvalid;
    /**
     * Pages in reading order, indexed by bookReaderView.getCurrentIndex() to find the saved
     * highlights of the page on screen.
     */
    private List<BookPageData> pages;
    private PointF currentTouchPoint;
    private BookDigestsPopWindow bookDigestsPopWindow;
    private OnPopWinSelectorListener onPopWinSelectorListener;
    /**
     * Saved highlight hit by the last press. It is null when nothing was hit and is read by
     * onOpenEditView and deleteTouchDigest.
     */
    private BookDigests touchDigests; //点击笔记点

    private static final int SELECT_TEXT_CURSOR_COLOR = Color.parseColor("#eeff7800"); //游标颜色
    private static final int SELECT_ZOOM_BORDER_COLOR = Color.parseColor("#cccccc"); //放大镜边框颜色
    private static final int SELECT_HIGHLIGHT_COLOR = Color.parseColor("#66a87b1c"); //默认高亮色

    private BookReaderView bookReaderView;
    private Context context;

    public BookTextSelectorElement(BookReaderView bookReaderView, ReaderSettingParams bookSettingParams) {
        this.bookReaderView = bookReaderView;
        this.context = bookReaderView.getContext();
        // Must run before initTextSelectorElement, which reads bookSettingParams.pageWidth to size
        // the magnifier.
        update(bookSettingParams);
        initTextSelectorElement();
    }

    public void setBookPages(List<BookPageData> pages) {
        this.pages = pages;
    }

    private BookPageData getCurrentPage() {
        return bookReaderView.getCurrentPageData();
    }

    private void initTextSelectorElement() {
        configuration = ViewConfiguration.get(context);
        moveSlop = configuration.getScaledTouchSlop();
        isSelect = false;
        mTouchDownPoint = new PointF();
        currentTouchPoint = new PointF();
        cursorPaint = new Paint();
        cursorPaint.setColor(SELECT_TEXT_CURSOR_COLOR);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setAntiAlias(true);
        zoomPaint = new Paint();
        zoomPaint.setColor(SELECT_ZOOM_BORDER_COLOR);
        zoomPaint.setStrokeWidth(8f);
        zoomPaint.setStyle(Paint.Style.STROKE);
        zoomPaint.setAntiAlias(true);
        zoomPath = new Path();
        // The magnifier radius is 15% of the page width, so a 1080-pixel-wide page gives a radius
        // of 162.
        zoomRadius = (int) (bookSettingParams.pageWidth * 0.15f);
        currentCursor = new Rect();
        bookDigestsPopWindow = new BookDigestsPopWindow(context, this);
        setOnPopWinSelectorListener(bookDigestsPopWindow);
    }

    /**
     * 事件拦截及分发
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Stored on every event because the long-press runnable, the magnifier and the popup
        // anchors read the latest touch point rather than the down point.
        currentTouchPoint.set(event.getX(), event.getY());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isPressInvalid = false;
                hasConsume = true;
                isDown = true;
                mTouchDownPoint.set(event.getX(), event.getY());
                // This must run before the branch below, since it sets isBookDigestDown and
                // touchDigests for this press.
                checkIsPressDigests(event.getX(), event.getY());
                if (!isSelect) {
                    if (isBookDigestDown == 0) {
                        // The long-press timer is only armed when nothing is selected and the
                        // press missed every saved highlight.
                        postLongClickPerform(0);
                    }
                } else {
                    // While selecting, a press grabs the left handle, the right handle or neither
                    // (-1); neither ends the selection on ACTION_UP.
                    checkCurrentMoveCursor(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (PointF.length(event.getX() - mTouchDownPoint.x, event.getY()
                        - mTouchDownPoint.y) > moveSlop) {
                    isPressInvalid = true;
                }
                // Until the slop is exceeded, moves are ignored, so small jitter neither cancels
                // the long press nor scrolls the page.
                if (isPressInvalid) {
                    removeLongPressPerform();
                    if (isSelect) {
                        // The popup is hidden while a handle is dragged; ACTION_UP reopens it
                        // through onOpenDigestsView.
                        onCloseView();
                        onMove(event);
                    } else {
                        // With no selection, the move becomes a page gesture: onPress hands the
                        // original down event to the reader view.
                        onPress(event);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                hasConsume = false;
                removeLongPressPerform();
                if (isSelect) {
                    if (moveCursor == -1) {
                        setSelect(false);
                        hasConsume = true;
                    } else {
                        onOpenDigestsView(); //选择游标后，弹出修改气泡
                    }
                    moveCursor = -1;
                } else if (isBookDigestDown == 1) {
                    //点击笔记点
                    onOpenNoteView();
                    hasConsume = true;
                } else if (isBookDigestDown == 2) {
                    //选中文字时
                    onOpenEditView();
                    hasConsume = true;
                } else {
                    // A tap that hit no highlight and made no selection is passed to the reader
                    // view as a down event at the original point.
                    onPress(event);
                }
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                hasConsume = false;
                removeLongPressPerform();
                break;
        }
        return hasConsume || isSelect;
    }

    private void postLongClickPerform(int downDelay) {
        removeLongPressPerform();
        longPressRunnable = new LongPressRunnable();
        // The wait is the system long-press timeout minus downDelay, but never less than 150 ms.
        // For example, a 500 ms timeout with a downDelay of 400 gives 100, which is raised to 150.
        int longPressTimeout = ViewConfiguration.getLongPressTimeout() - downDelay;
        final int minPressTimeout = 150;
        if (longPressTimeout < minPressTimeout) longPressTimeout = minPressTimeout;
        handler.postDelayed(longPressRunnable, longPressTimeout);
    }

    private void removeLongPressPerform() {
        if (longPressRunnable == null) return;
        // The runnable is only removed from the queue; the field keeps its value, so repeated
        // calls do nothing extra.
        handler.removeCallbacks(longPressRunnable);
    }

    /**
     * 移动游标事件
     */
    private void onMove(MotionEvent event) {
        int currentCursorPos = computePositionWithCursor((int) event.getX(), (int) event.getY());

        // A finger off every line, or no grabbed handle, leaves the selection unchanged and only
        // redraws.
        if (currentCursorPos == -1 || moveCursor == -1) {
            invalidate();
            return;
        }

        switch (moveCursor) {
            // State 0 follows a fresh long press where both handles sit on one character. The drag
            // direction picks the handle: left of the start becomes 1, right becomes 2, and the
            // call repeats to apply the move.
            case 0:
                if (currentCursorPos < currentBookDigests.getPosition()) {
                    moveCursor = 1;
                    onMove(event);
                } else if (currentCursorPos > currentBookDigests.getPosition()) {
                    moveCursor = 2;
                    onMove(event);
                }
                break;
            case 1:
                // The left handle keeps the end fixed. For position 10 and count 5 the end is 15;
                // dragging to 12 gives position 12 and count 3. Positions at or past the end are
                // ignored, so the range never becomes empty.
                int end = currentBookDigests.getPosition() + currentBookDigests.getCount();
                if (currentCursorPos < end) {
                    currentBookDigests.setPosition(currentCursorPos);
                    currentBookDigests.setCount(end - currentCursorPos);
                    setLeftCursor();
                }
                break;
            case 2:
                int start = currentBookDigests.getPosition();
                if (currentCursorPos > currentBookDigests.getPosition()) {
                    // The count includes the character under the finger. Starting at 10 and
                    // dragging to 20 gives a count of 11. Drags onto or before the start are
                    // ignored.
                    currentBookDigests.setCount(currentCursorPos - start + 1);
                    setRightCursor();
                }
                break;
        }
        invalidate();
    }

    private void invalidate() {
        bookReaderView.flashCurrentPageSnapshot();
    }

    /**
     * 开始滑动，选择游标
     */
    private int checkCurrentMoveCursor(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Each handle is widened by three times its own width on each side, making the thin
        // handles easier to grab. The left handle is tried first, so it wins where the two areas
        // overlap.
        if (checkPointInRectWithEnlarge(x, y, leftCursor, 3)) {
            moveCursor = 1; //左游标
        } else if (checkPointInRectWithEnlarge(x, y, rightCursor, 3)) {
            moveCursor = 2; //右游标
        } else {
            moveCursor = -1; //点击其他位置
        }
        invalidate();
        return moveCursor;
    }

    protected boolean checkPointInRectWithEnlarge(int x, int y, Rect rect, int enlarge) {
        int offset = 10;//加宽检测点范围
        // The area grows by width*enlarge on each horizontal side and by a fixed 10 pixels
        // vertically. For an 8-pixel-wide rectangle with enlarge 3, the area becomes 56 pixels
        // wide and 20 pixels taller.
        Rect newRect = new Rect(rect.left - rect.width() * enlarge, rect.top - offset, rect.right + rect.width() * enlarge,
                rect.bottom + offset);
        return newRect.contains(x, y);
    }

    private void onPress(MotionEvent event) {
        if (isDown) {
            isDown = false;
            hasConsume = false;
            setBookDigestDown(0);
            // When the edit popup is open, a tap or drag outside it only closes the popup and is
            // consumed; otherwise the event goes to the reader view.
            if (bookDigestsPopWindow != null && bookDigestsPopWindow.isShowing()) {
                onCloseView(); //点击编辑气泡外部事件
                hasConsume = true;
            } else {
                // The copy is given ACTION_DOWN and the down coordinates so the reader view sees
                // the gesture begin where the finger first landed. It is recycled after use.
                MotionEvent mEvent = MotionEvent.obtain(event);
                mEvent.setAction(MotionEvent.ACTION_DOWN); //将触摸事件交给bookReaderView
                mEvent.setLocation(mTouchDownPoint.x, mTouchDownPoint.y);
                bookReaderView.onTouchEvent(mEvent);
                mEvent.recycle();
            }
        }
    }

    /**
     * 根据字符位置生成相应的默认游标矩形
     */
    private Rect computeCursorWithPosition(int position) {
        BookPageData bookPageData = getCurrentPage();

        if (bookPageData == null || bookPageData.getDataList().size() == 0) {
            return null;
        }
        BookLineData bookLineData = null;
        for (BookData bookData : bookPageData.getDataList()) {
            if (!(bookData instanceof BookLineData)) {
                continue;
            }
            bookLineData = (BookLineData) bookData;
            if (bookLineData.getStartPos() <= position && bookLineData.getEndPos() >= position) {
                break;
            } else {
                bookLineData = null;
            }
        }
        if (bookLineData == null) {
            return null;
        }
        return bookLineData.getCharArea().get(position);
    }

    /**
     * 通过坐标计算点击的字符位置
     */
    private int computePositionWithCursor(int x, int y) {
        BookPageData bookPageData = getCurrentPage();
        if (bookPageData == null || bookPageData.getDataList().size() == 0) {
            return -1;
        }
        BookLineData bookLineData = null;
        for (BookData bookData : bookPageData.getDataList()) {
            if (!(bookData instanceof BookLineData)) {
                continue;
            }
            bookLineData = (BookLineData) bookData;
            if (bookLineData.getLineArea().contains(x, y)) {
                break;
            } else {
                bookLineData = null;
            }
        }
        if (bookLineData == null) {
            return -1; //未找到
        }

        for (int i = 0; i < bookLineData.getCharArea().size(); i++) {
            int key = bookLineData.getCharArea().keyAt(i);
            Rect charRect = bookLineData.getCharArea().get(key);
            if ((i == 0 && x < charRect.left) ||
                    charRect.contains(x, y) ||
                    (i == bookLineData.getCharArea().size() - 1 && x >= charRect.right)) {
                currentCursor = charRect;
                return key;
            }
        }

        currentCursor = bookLineData.getCharArea().get(-1);
        return -1;
    }

    /**
     * 长按监听
     * 创建新的游标
     */
    private void onLongPress(float x, float y) {
        Log.e("devuser", "长按成功");
        // Fires only when there is no selection and the finger stayed within the slop; a point off
        // the text creates nothing.
        if (currentBookDigests == null && !isSelect && !isPressInvalid) {
            int position = computePositionWithCursor((int) x, (int) y);
            if (position != -1) {
                newCurrentBookDigests();
                currentBookDigests.setPosition(position);
                currentBookDigests.setCount(1);
                // Both handles are placed on the single pressed character; state 0 lets the first
                // drag decide which handle moves.
                moveCursor = 0;
                setLeftCursor();
                setRightCursor();
                setSelect(true);
            }
        }
    }

    /**
     * The listener hears only real changes of visibility. Clearing resets the handles, the range
     * and the popup, and every call requests a redraw.
     */
    public void setSelect(boolean select) {
        if (isSelect != select && bookReaderView.getOnBookViewListener() != null) {
            bookReaderView.getOnBookViewListener().onSelectorVisible(select);
        }
        isSelect = select;
        if (!isSelect) {
            moveCursor = -1;
            currentBookDigests = null;
            leftCursor = null;
            rightCursor = null;
            currentCursor = null;
            onCloseView();
        }
        invalidate();
    }

    public Rect getLeftCursor() {
        return leftCursor;
    }

    protected void onOpenDigestsView() {
        if (onPopWinSelectorListener != null) {
            // The digests popup is opened with zero coordinates, so placement is left to the
            // listener.
            onPopWinSelectorListener.onOpenDigestsView(0, 0);
        }
    }

    protected void onOpenEditView() {
        if (onPopWinSelectorListener != null) {
            float x = currentTouchPoint.x;
            float y = currentTouchPoint.y;
            // touchDigests is non-null here because this path runs only when isBookDigestDown is
            // 2. The popup is anchored at the top-left of the highlight's first character when it
            // is on the current page, and at the touch point otherwise.
            Rect rect = computeCursorWithPosition(touchDigests.getPosition());
            if (rect != null) {
                x = rect.left;
                y = rect.top;
            }
            onPopWinSelectorListener.onOpenEditView(x, y);
        }
    }

    protected void onOpenNoteView() {
        if (onPopWinSelectorListener != null)
            onPopWinSelectorListener.onOpenNoteView(currentTouchPoint.x, currentTouchPoint.y);
    }

    protected void onCloseView() {
        if (onPopWinSelectorListener != null) onPopWinSelectorListener.onCloseView();
    }

    /**
     * The cast requires a BookSettingParams instance; any other ReaderSettingParams throws
     * ClassCastException.
     */
    public void update(ReaderSettingParams readerSettingParams) {
        this.bookSettingParams = (BookSettingParams) readerSettingParams;
    }

    public int getWidth() {
        return bookSettingParams.pageWidth;
    }

    public void draw(Canvas canvas) {
        if (isSelect) {
            drawLeftCursor(canvas);
            drawRightCursor(canvas);
            drawMagnifier(canvas);
        }
    }

    public void drawMagnifier(Canvas canvas) {
        // No magnifier is drawn unless a handle is being dragged or was just created by a long
        // press.
        if (moveCursor == -1) return; //避免未选择移动游标的情况出现
        int centerX = (int) currentTouchPoint.x;
        int centerY = (int) currentTouchPoint.y;

        // Keeps the whole circle inside the page horizontally, with centerX between zoomRadius and
        // pageWidth - zoomRadius.
        if (centerX - zoomRadius < 0) {
            centerX = zoomRadius;
        } else if (centerX + zoomRadius > bookSettingParams.pageWidth) {
            centerX = bookSettingParams.pageWidth - zoomRadius;
        }

        // 放大镜圆心的纵坐标
        int zoomY;
        // Normally the lens sits two radii above the finger. If that would go past the top, the
        // source row is pinned to one radius and the lens moves to three radii, below the finger.
        // Near the bottom, the source row is pinned one radius above the page bottom.
        if (centerY - zoomRadius * 2 < 0) {
            centerY = zoomRadius;
            zoomY = centerY + zoomRadius * 2;
        } else if (centerY + zoomRadius > bookSettingParams.pageHeight) {
            centerY = bookSettingParams.pageHeight - zoomRadius;
            zoomY = centerY - zoomRadius * 2;
        } else {
            zoomY = centerY - zoomRadius * 2;
        }

        zoomPath.reset();
        zoomPath.addCircle(centerX, zoomY, zoomRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(zoomPath);
        // The cached page bitmap is drawn at unchanged scale, shifted by zoomY - centerY, so the
        // row at centerY shows inside the circle at zoomY. The clip limits it to the circle.
        canvas.drawBitmap(bookReaderView.getCurrentCacheBitmap(), 0, -centerY + zoomY, zoomPaint);
        canvas.drawCircle(centerX, zoomY, zoomRadius, zoomPaint);
        canvas.restore();
    }

    /**
     * 释放资源
     */
    public void destroy() {
        bookReaderView = null;
        context = null;
    }

    private void setLeftCursor() {
        if (currentCursor == null) {
            return;
        }
        if (leftCursor == null) {
            leftCursor = new Rect();
        }
        int bottom = currentCursor.bottom;
        int left = currentCursor.left;
        // The handle width is 40% of the character height. A 40-pixel character gives a
        // 16-pixel-wide handle, 56 pixels tall, centred on the character's left edge and rising 16
        // pixels above its top.
        int width = (int) ((currentCursor.bottom - currentCursor.top) * 0.4f);
        int height = (currentCursor.bottom - currentCursor.top) + width;
        leftCursor.set(left - width / 2, bottom - height, left + width / 2, bottom);
    }

    private void setRightCursor() {
        if (currentCursor == null) {
            return;
        }
        if (rightCursor == null) {
            rightCursor = new Rect();
        }
        // This mirrors the left handle: it is centred on the character's right edge and hangs from
        // the top down past the bottom by the same width.
        int top = currentCursor.top;
        int right = currentCursor.right;
        int width = (int) ((currentCursor.bottom - currentCursor.top) * 0.4f);
        int height = (currentCursor.bottom - currentCursor.top) + width;
        rightCursor.set(right - width / 2, top, right + width / 2, height + top);
    }

    private void drawLeftCursor(Canvas canvas) {
        float cx = leftCursor.centerX();
        // The knob radius is half the handle width, and the stroke is a third of the radius. The
        // knob sits at the top, with the stem running down to the text baseline.
        float radius = ((float) (leftCursor.right - leftCursor.left) / 2);
        float cy = leftCursor.top + radius;
        cursorPaint.setStrokeWidth(radius / 3);
        canvas.drawCircle(cx, cy, radius, cursorPaint);
        canvas.drawLine(cx, cy + radius, cx, leftCursor.bottom, cursorPaint);
    }

    private void drawRightCursor(Canvas canvas) {
        float cx = rightCursor.centerX();
        float radius = ((float) (rightCursor.right - rightCursor.left) / 2);
        // The right handle puts its knob at the bottom, with the stem coming from the character's
        // top.
        float cy = rightCursor.bottom - radius;
        cursorPaint.setStrokeWidth(radius / 3);
        canvas.drawCircle(cx, cy, radius, cursorPaint);
        canvas.drawLine(cx, rightCursor.top, cx, cy - radius, cursorPaint);
    }

    /**
     * Returns the page's saved highlights plus the selection in progress, so both are drawn. The
     * result is a new list, and the page's own list is not changed.
     */
    public List<BookDigests> getCurrentDigests(int index) {
        List<BookDigests> digests = new ArrayList<>();
        digests.addAll(getPageDigests(index));
        if (currentBookDigests != null) {
            digests.add(currentBookDigests);
        }
        return digests;
    }

    public List<BookDigests> getPageDigests(int index) {
        if (index >= 0 && index < pages.size()) {
            return pages.get(index).getBookDigestsList();
        }
        // An index outside the page list yields null rather than an empty list.
        return null;
    }

    public BookDigests getCurrentSelectDigests() {
        BookPageData bookPageData = pages.get(bookReaderView.getCurrentIndex());
        // This requires an active selection. The page content is indexed by character position, so
        // the selected text is taken as the substring from position up to position + count.
        currentBookDigests.setContent(bookPageData.getContent().substring(currentBookDigests.getPosition(), currentBookDigests.getPosition() + currentBookDigests.getCount()));
        return currentBookDigests;
    }

    public void saveCurrentSelectDigests() {
        // The selection moves into the current page's saved list. Only the in-progress reference
        // is cleared; isSelect and the handles stay as they are.
        getPageDigests(bookReaderView.getCurrentIndex()).add(currentBookDigests);
        currentBookDigests = null;
    }

    public void deleteTouchDigest() {
        bookReaderView.deleteDigests(touchDigests);
        touchDigests = null;
    }

    public boolean checkIsPressDigests(float x, float y) {
        touchDigests = null;
        // During a selection, presses are not checked against saved highlights, and
        // isBookDigestDown keeps its previous value.
        if (isSelect) return false;
        List<BookDigests> digests = getPageDigests(bookReaderView.getCurrentIndex());
        if (digests == null) return false;
        for (BookDigests digest : digests) {
            // Tip areas are tested before text ranges, so a press on a tip counts as a note tap
            // even over highlighted text.
            if (digest.getTipArea() != null && checkPointInRectWithEnlarge((int) x, (int) y, digest.getTipArea(), 3)) {
                touchDigests = digest;
                setBookDigestDown(1);
                return true;
            }
        }

        if (digests.size() >= 0) {
            // The character position is computed once and tested against each highlight in list
            // order; the first one containing it wins.
            int position = computePositionWithCursor((int) x, (int) y);
            for (BookDigests digest : digests) {
                if (position != -1) {
                    // The range check runs from position up to position + count, excluding the end.
                    if (position >= digest.getPosition() && position < digest.getPosition() + digest.getCount()) {
                        setBookDigestDown(2);
                        touchDigests = digest;
                        return true;
                    }
                }
            }
        }
        setBookDigestDown(0);
        return false;
    }

    public void setBookDigestDown(int bookDigestDown) {
        // The listener is told only when the value changes, receiving the new 0, 1 or 2.
        if (isBookDigestDown != bookDigestDown && bookReaderView.getOnBookViewListener() != null) {
            bookReaderView.getOnBookViewListener().onNotePopOpen(bookDigestDown);
        }
        isBookDigestDown = bookDigestDown;
    }

    protected void newCurrentBookDigests() {
        BookPageData bookPageData = getCurrentPage();
        if (bookPageData == null) {
            // A selection cannot be created without a current page, so this throws instead of
            // building a highlight with no book or chapter data.
            throw new NullPointerException("当前为空页面，无法生成笔记");
        }
        currentBookDigests = new BookDigests();
        // The new highlight gets an id of -1 and the default highlight colour; the book and
        // chapter fields are copied from the current page.
        currentBookDigests.setId(-1L);
        currentBookDigests.setAuthor(bookPageData.getAuthor());
        currentBookDigests.setBookId(bookPageData.getBookId());
        currentBookDigests.setBookName(bookPageData.getBookName());
        currentBookDigests.setChapterId(bookPageData.getChapterId());
        currentBookDigests.setChapterName(bookPageData.getChapterName());
        currentBookDigests.setBGColor(SELECT_HIGHLIGHT_COLOR);
        currentBookDigests.setUrl(bookPageData.getLogoUrl());
    }

    public BookDigests getTouchDigests() {
        return touchDigests;
    }

    /**
     * 长按Runnable
     */
    private class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            // Uses the latest touch point, but a move past the slop has already removed this
            // runnable, so the point stays near the down point.
            onLongPress(currentTouchPoint.x, currentTouchPoint.y);
        }
    }

    public void setOnPopWinSelectorListener(OnPopWinSelectorListener onPopWinSelectorListener) {
        this.onPopWinSelectorListener = onPopWinSelectorListener;
    }

    public BookReaderView getBookReaderView() {
        return bookReaderView;
    }
}
