/*
 * Renders paginated book chapters and routes reading gestures. BookPageElement holds and draws the
 * cached pages, BookTextSelectorElement sees every touch first and draws the selection, and
 * BookSpeechElement draws speech progress and calls back through MSCListener. chapterIndexs
 * records which chapters are cached as previous, current and next. The three chapter-loading
 * methods keep it in step with the page cache, and onPageRequest and the goto methods compare it
 * with the page element's state to ask OnChapterChangeListener for neighbouring chapters. One
 * BookSettingParams instance is shared by the view and all three elements, so setting changes
 * reach them through update calls or cache refreshes.
 */
package com.norsavik.android.reader.readerview.bookreader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.norsavik.android.reader.readerview.BaseReaderView;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.norsavik.android.reader.readerview.bean.BookMark;
import com.norsavik.android.reader.readerview.element.BookChapterData;
import com.norsavik.android.reader.readerview.element.BookPageData;
import com.norsavik.android.reader.readerview.element.BookPageElement;
import com.norsavik.android.reader.readerview.element.BookSpeechElement;
import com.norsavik.android.reader.readerview.element.BookTextSelectorElement;

import java.util.List;

public class BookReaderView extends BaseReaderView implements
        BookSpeechElement.MSCListener {
    /**
     * 章节改变状态
     **/
    private OnChapterChangeListener onChapterChangeListener;

    /**
     * 内容观察者
     **/
    private OnBookViewListener onBookViewListener;

    /**
     * 内容元素
     **/
    private BookPageElement bookPageElements;

    /**
     * 内容选择元素
     **/
    private BookTextSelectorElement bookTextSelectorElement;

    /**
     * 语音阅读器
     **/
    private BookSpeechElement bookSpeechElement;

    /**
     * 中心区域是否被按下
     **/
    private boolean isCenterDown = false;

    /**
     * 判定为滑动的最小距离
     **/
    private int moveSlop;
    /**
     * Where the current gesture went down; reused for every gesture and read on MOVE to measure
     * the drag and to rebuild a DOWN at the origin.
     */
    private PointF touchDownPoint;

    /**
     * 内部章节对应的下标
     **/
    private int[] chapterIndexs;

    /**
     * 全局的设置参数
     **/
    private BookSettingParams settingParams;

    /**
     * Every constructor ends with initBookView, so settings and elements exist before any size or
     * touch callback.
     */
    public BookReaderView(Context context) {
        super(context);
        initBookView();
    }

    public BookReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBookView();
    }

    public BookReaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBookView();
    }


    public BookReaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initBookView();
    }


    /**
     * 初始化View
     **/
    private void initBookView() {
        // Settings are created first because initSettingParams and all three element constructors
        // read them.
        settingParams = new BookSettingParams();
        initSettingParams();
        bookPageElements = new BookPageElement(this, settingParams);
        bookTextSelectorElement = new BookTextSelectorElement(this,
                settingParams);
        bookPageElements
                .setupWithTextSelectorElement(bookTextSelectorElement);
        bookSpeechElement = new BookSpeechElement(this, settingParams);
        // The view registers itself so speech callbacks such as onTtsNeedMore turn pages here.
        bookSpeechElement.setMscListener(this);
        // Chapter numbers of the cached previous, current and next chapters; all three are equal
        // until a neighbour is added, e.g. [5,5,5].
        chapterIndexs = new int[3];
        // Platform touch slop in pixels; a press in the center area stays a tap until the finger
        // travels farther than this.
        moveSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        touchDownPoint = new PointF();
    }


    /**
     * 初始化设置参数
     **/
    public void initSettingParams() {
        // Applies window brightness, background colour and page-turn animation from settingParams;
        // call again after changing those settings.
        setAppBrightness();
        setBackgroundColor(settingParams.getBgColor());
        updateTurningAnim();
    }

    public void setTimeAndBattery(String time, int battery) {
        bookPageElements.setTimeAndBattery(time, battery);
        // Cached snapshots still show the old footer, so they are dropped and the current page is
        // redrawn.
        clearCache();
        flashCurrentPageSnapshot();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The selector sees each event before the page; when it consumes one, neither center-tap
        // handling nor page turning runs.
        if (bookTextSelectorElement != null
                && bookTextSelectorElement.dispatchTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reset on each DOWN so a flag left from an earlier gesture cannot fire a center
                // click.
                isCenterDown = false;
                touchDownPoint.set(event.getX(), event.getY());
                if (settingParams
                        .checkBookCenterArea(event.getX(), event.getY())) {
                    isCenterDown = true;
                } else {
                    // Outside the center area the base view handles the gesture from its DOWN
                    // onward.
                    return super.onTouchEvent(event);
                }
                // Consuming the center DOWN keeps the following MOVE and UP coming here while the
                // base view has not yet seen the gesture.
                return true;
            case MotionEvent.ACTION_UP:
                // A center click fires only if the finger never left the slop; with no listener
                // the UP goes to the base view and the flag stays set until the next DOWN.
                if (isCenterDown && getOnBookViewListener() != null) {
                    getOnBookViewListener().onBookViewCenterClick();
                    isCenterDown = false;
                    return true;
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // Straight-line distance from the down point, e.g. a move of (6, 8) px gives 10.
                float length = PointF.length(event.getX() - touchDownPoint.x,
                        event.getY() - touchDownPoint.y);
                if (isCenterDown) {
                    // Past the slop the press is a drag. The base view gets a DOWN at the original
                    // point and then this MOVE, so its drag starts where the finger really
                    // touched.
                    if (length > moveSlop) {
                        // 构造一个DOWN事件，用于触发系统级别的移动事件
                        isCenterDown = false;
                        MotionEvent event1 = MotionEvent.obtain(event);
                        event1.setAction(MotionEvent.ACTION_DOWN);
                        event1.setLocation(touchDownPoint.x, touchDownPoint.y);
                        super.onTouchEvent(event1);
                        // The copy from obtain is recycled; the real event is left untouched.
                        event1.recycle();
                        return super.onTouchEvent(event);
                    } else {
                        // Jitter inside the slop is swallowed so a tap is not treated as a drag.
                        return true;
                    }
                } else {
                    return super.onTouchEvent(event);
                }
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture must not later produce a center click.
                isCenterDown = false;
                return super.onTouchEvent(event);
            default:
                // Other actions, such as extra pointers, are consumed without reaching the base
                // view.
                return true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The inherited pageWidth and pageHeight are read after super.onSizeChanged and copied
        // into the shared settings before both elements update.
        settingParams.setPageWH(pageWidth, pageHeight);
        bookPageElements.update(settingParams);
        bookTextSelectorElement.update(settingParams);
    }

    /**
     * -----------------------------内容加载-----------------------------
     **/

    /**
     * 设置章节数据-章节数据可能有很多页
     */
    public void setBookChapterData(int bookChapterIndex,
                                   List<BookPageData> data, int offsetPageIndex) {
        // Replaces the whole page cache with one chapter, maps the chapter-relative offset to a
        // cache page index, and resets the window so all three slots name this chapter.
        bookPageElements.setChapterData(data);
        setCurrentPage(bookPageElements.getPageIndex(offsetPageIndex));
        chapterIndexs[0] = bookChapterIndex;
        chapterIndexs[1] = bookChapterIndex;
        chapterIndexs[2] = bookChapterIndex;
        clearCache();
        invalidate();
    }

    /**
     * 添加后向缓存的章节数据
     */
    public void addNextBookChapterData(int bookChapterIndex,
                                       List<BookPageData> data) {
        // Skips a chapter already cached as next, so a repeated prefetch does not append its pages
        // twice.
        if (chapterIndexs[2] == bookChapterIndex) {
            return;
        }
        bookPageElements.addNextChapterData(data);
        // Window shifts left: [5,5,5] with chapter 6 becomes [5,5,6], then chapter 7 gives
        // [5,6,7].
        chapterIndexs[0] = chapterIndexs[1];
        chapterIndexs[1] = chapterIndexs[2];
        chapterIndexs[2] = bookChapterIndex;
    }

    /**
     * 添加前向缓存的章节数据
     */
    public void addPreBookChapterData(int bookChapterIndex, List<BookPageData> data) {
        // Mirror of addNextBookChapterData: a repeat of the cached previous chapter is ignored.
        if (chapterIndexs[0] == bookChapterIndex) {
            return;
        }
        bookPageElements.addPreChapterData(data);
        // Window shifts right: [5,6,7] with chapter 4 becomes [4,5,6].
        chapterIndexs[2] = chapterIndexs[1];
        chapterIndexs[1] = chapterIndexs[0];
        chapterIndexs[0] = bookChapterIndex;
    }

    /**
     * 分页
     *
     * @param bookChapterData 分页数据
     */
    public List<BookPageData> splitChapterData(BookChapterData bookChapterData) {
        return bookPageElements.splitChapterData(bookChapterData);
    }

    /**
     * 切换到下一章
     */
    public void gotoNextChapter() {
        // When gotoRequestPage returns false for the next chapter's page, the chapter after the
        // last cached one is requested as manual with isEnd true; window [5,6,7] asks for 8.
        if (!gotoRequestPage(getNextChapterPageIndex())
                && onChapterChangeListener != null) {
            onChapterChangeListener.onNextChapter(true, chapterIndexs[2] + 1,
                    true);
        }
    }

    /**
     * 切换到上一章
     */
    public void gotoPreChapter() {
        if (!gotoRequestPage(getPreChapterPageIndex())
                && onChapterChangeListener != null) {
            // Same pattern backwards: when the previous chapter's page cannot be reached, window
            // [5,6,7] asks for 4 with isStart true.
            onChapterChangeListener.onPreChapter(true, chapterIndexs[0] - 1,
                    true);
        }
    }

    /**
     * 获取下一章在当前缓存页中索引
     */
    public int getNextChapterPageIndex() {
        return bookPageElements.getNextChapterPageIndex(currentPageIndex);
    }

    /**
     * 获取上一章在当前缓存页中索引
     */
    public int getPreChapterPageIndex() {
        return bookPageElements.getPreChapterPageIndex(currentPageIndex);
    }

    /**
     * 取消选中
     */
    public void closeSelector() {
        bookTextSelectorElement.setSelect(false);
    }

    /**
     * 获取到当前页面索引
     */
    public int getCurrentIndex() {
        // Converts the base view's global page index to a position in the cached pages list:
        // current page 12 with start 10 gives 2.
        return getCurrentPageIndex() - bookPageElements.getStartPageIndex();
    }

    /**
     * 获取当前页面数据
     */
    public BookPageData getCurrentPageData() {
        // Returns null when no pages are loaded or the position falls outside the cache.
        if (getCurrentIndex() >= 0 && bookPageElements.getPages() != null
                && getCurrentIndex() < bookPageElements.getPages().size()) {
            return bookPageElements.getPages()
                    .get(getCurrentIndex());
        }
        return null;
    }

    /**
     * 从缓存页中删除书签
     */
    public void deleteBookMark(BookMark bookMark) {
        // Removes the mark from every cached page; no snapshot is refreshed here.
        if (bookPageElements.getPages() == null
                || bookPageElements.getPages().size() <= 0) {
            return;
        }
        for (int i = 0; i < bookPageElements.getPages().size(); i++) {
            BookPageData pageData = bookPageElements.getPages()
                            .get(i);
            pageData.deleteBookMark(bookMark);
        }
    }

    public List<BookDigests> getCurrentDigests(int pageIndex) {
        return bookTextSelectorElement.getCurrentDigests(pageIndex);
    }

    public void deleteDigests(BookDigests bookDigests) {
        if (bookPageElements.getPages() == null
                || bookPageElements.getPages().size() <= 0) {
            return;
        }
        for (int i = 0; i < bookPageElements.getPages().size(); i++) {
            BookPageData pageData = bookPageElements.getPages()
                    .get(i);
            if (pageData.deleteBookDigests(bookDigests)) {
                // Only changed pages are redrawn; list position i maps back to a global index,
                // e.g. start 10 and i 3 refresh page 13.
                int pageIndex = bookPageElements.getStartPageIndex() + i;
                flashPageSnapshot(pageIndex);
            }
        }
    }

    public void updateDigests(BookDigests bookDigests) {
        if (bookPageElements.getPages() == null
                || bookPageElements.getPages().size() <= 0) {
            return;
        }
        for (int i = 0; i < bookPageElements.getPages().size(); i++) {
            BookPageData pageData = bookPageElements.getPages()
                    .get(i);
            // Same flow as deleteDigests: only pages reporting a change get their snapshot
            // refreshed.
            if (pageData.updateBookDigests(bookDigests)) {
                int pageIndex = bookPageElements.getStartPageIndex() + i;
                flashPageSnapshot(pageIndex);
            }
        }
    }

    /**
     * 设置缓存页的划线信息
     */
    public void setDigests(List<BookDigests> digestsList) {
        if (bookPageElements.getPages() == null
                || bookPageElements.getPages().size() <= 0) {
            return;
        }
        for (int i = 0; i < bookPageElements.getPages().size(); i++) {
            BookPageData pageData = bookPageElements.getPages()
                    .get(i);
            // Every cached page gets the same list, and only the current page's snapshot is
            // redrawn afterwards.
            pageData.setBookDigestsList(digestsList);
        }
        flashCurrentPageSnapshot();
    }

    /**
     * 通过拖动进度找到对应的页面索引 更新当前截图到新页面
     */
    public void setProgressIndex(int pageIndex) {
        // The page element maps the progress value, relative to the current page, to a target
        // index; nothing further happens if the jump fails.
        gotoRequestPage(bookPageElements.getChapterPageProgress(
                getCurrentPageIndex(), pageIndex));
    }

    /**
     * -----------------------------内容绘制-----------------------------
     **/
    @Override
    protected void drawPageContent(Canvas canvas, int pageIndex) {
        // Draw order sets layering: page text first, then the speech marker, then the selection on
        // top.
        bookPageElements.draw(canvas, pageIndex);
        bookSpeechElement.draw(canvas);
        bookTextSelectorElement.draw(canvas);
    }

    @Override
    public void onPageRequest(int direction, int requestPageIndex) {
        // The page element rates the requested index as -1, 0 or 1, and any other value does
        // nothing. For -1, isStart is true only before the cache start. For 1, isAfterEnd holds
        // when the index is at or past the end, e.g. end 30 and request 30.
        switch (bookPageElements.currentChapterState(requestPageIndex)) {
            case -1:
                boolean isBeforeStart = (requestPageIndex < bookPageElements
                        .getStartPageIndex());
                if (onChapterChangeListener != null) {
                    onChapterChangeListener.onPreChapter(false,
                            chapterIndexs[0] - 1, isBeforeStart);
                }
                break;
            case 0:
                // Equal middle and last slots mean no next chapter is cached yet, so it is
                // prefetched: [5,5,5] asks for 6, while [5,5,6] asks for nothing.
                if (chapterIndexs[1] == chapterIndexs[2]
                        && onChapterChangeListener != null) {
                    onChapterChangeListener.onNextChapter(false,
                            chapterIndexs[1] + 1, false);
                }
                break;
            case 1:
                boolean isAfterEnd = (requestPageIndex > bookPageElements
                        .getEndPageIndex() - 1);
                if (onChapterChangeListener != null) {
                    onChapterChangeListener.onNextChapter(false,
                            chapterIndexs[2] + 1, isAfterEnd);
                }
                break;
            default:
                break;
        }
    }

    public void start() {
        // start and stop only toggle the base view's animation flag.
        setNeedAnime(true);
    }

    public void stop() {
        setNeedAnime(false);
    }

    @Override
    public void destroy() {
        // Elements are destroyed and nulled after the base view. Only the speech methods and
        // onPageEndChanged check for null, so the rest of the view should not be used after
        // destroy.
        super.destroy();
        bookPageElements.destroy();
        bookPageElements = null;
        bookSpeechElement.destroy();
        bookSpeechElement = null;
        bookTextSelectorElement.destroy();
        bookTextSelectorElement = null;
    }

    @Override
    public void onPageStartChange(int nowIndex) {
        // Any selection is dropped when a turn begins, so it is not carried onto the next page.
        closeSelector();
    }

    @Override
    public void onPageEndChanged(int nowIndex) {
        if (onBookViewListener != null) {
            // Reports the cache-relative index from getCurrentIndex rather than the global page
            // index.
            onBookViewListener.onBookPageChanged(getCurrentIndex());
        }
        if (bookSpeechElement != null) {
            bookSpeechElement.resetPageContent();
        }
    }

    public OnChapterChangeListener getOnChapterChangeListener() {
        return onChapterChangeListener;
    }

    public void setOnChapterChangeListener(
            OnChapterChangeListener onChapterChangeListener) {
        this.onChapterChangeListener = onChapterChangeListener;
    }

    public OnBookViewListener getOnBookViewListener() {
        return onBookViewListener;
    }

    public void setOnBookViewListener(OnBookViewListener onBookViewListener) {
        this.onBookViewListener = onBookViewListener;
    }

    public BookSettingParams getSettingParams() {
        return settingParams;
    }

    public void setAppBrightness() {
        // The cast requires the view to live in an Activity context.
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        if (settingParams.isSystemBrightness()) {
            // A value of -1 hands brightness back to the system setting.
            localLayoutParams.screenBrightness = -1f;
        } else {
            int brightness = settingParams.getBrightness();
            // The stored 0–255 level is scaled to 0–1, with 0 or below raised to 1: 100 gives
            // about 0.39, and 0 gives about 0.004 instead of 0.
            if (brightness <= 0) {
                brightness = 1;
            }
            localLayoutParams.screenBrightness = brightness / 255.0f;
        }

        window.setAttributes(localLayoutParams);
    }

    public void updateFontSize(int currentIndex) {
        // Drops cached snapshots, moves to the given page and resets speech text before redrawing,
        // so speech follows the new page.
        clearCache();
        setCurrentPage(currentIndex);
        bookSpeechElement.resetPageContent();
        flashCurrentPageSnapshot();
    }

    public int reSplitFontSize() {
        // Pushes the current settings into the page element before re-splitting, so the new text
        // size applies; returns the index the page element reports.
        bookPageElements.update(settingParams);
        return bookPageElements.reSplitCurrentChapterData(getCurrentPageIndex());
    }

    public void updateTheme() {
        // The cache is cleared first so no snapshot keeps the old colours.
        clearCache();
        bookPageElements.update(settingParams);
        flashCurrentPageSnapshot();
    }

    public void updateTurningAnim() {
        // Copies the setting into the inherited animType and applies it with the second argument
        // true.
        animType = settingParams.getTurningAnimType();
        setAnimType(animType, true);
    }

    public int getReaderTheme() {
        return settingParams.getTheme();
    }

    public void setReaderTheme(int theme) {
        // setTheme persists the theme and recomputes the colours; updateTheme then redraws with
        // them.
        settingParams.setTheme(theme);
        updateTheme();
    }

    @Override
    public void onTtsPause() {

    }

    @Override
    public void onTtsProgress(int bytes, int word, int length) {

    }

    @Override
    public void onTtsResume() {
    }

    @Override
    public void onTtsDestroy() {
    }

    @Override
    public void onTtsError() {
    }

    @Override
    public void onTtsNeedMore() {
        // Speech ran out of text: advance one page, and if that fails request the chapter after
        // the cached next one, as gotoNextChapter does.
        if (!gotoRequestPage(getCurrentPageIndex() + 1)
                && onChapterChangeListener != null) {
            onChapterChangeListener.onNextChapter(true,
                    chapterIndexs[2] + 1, true);
        }
    }

    public void startTts() {
        // The speech methods check for null because destroy clears bookSpeechElement.
        if (bookSpeechElement != null) {
            bookSpeechElement.startTts();
        }
    }

    public void updateTtsParams() {
        if (bookSpeechElement != null) {
            bookSpeechElement.updateParamsAndReset();
        }
    }

    public void exitTts() {
        if (bookSpeechElement != null) {
            bookSpeechElement.exitTts();
        }
    }
}
