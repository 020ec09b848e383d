/*
 * Lays out and draws chapter titles in two styles. A chapter's first page gets a large bold title
 * that may wrap, laid out with StaticLayout and followed by a rule. Other pages get a small
 * single-line title, cut to two-thirds of the page width with "...". firstChapterTitle holds the
 * raw title and chapterTitle holds the shortened one; setChapterTitle stores a new title and
 * reruns update(), which rebuilds the layout and every height, so getHeaderHeight always measures
 * the current title.
 */
package com.norsavik.android.reader.readerview.element;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.norsavik.android.reader.readerview.ReaderSettingParams;
import com.norsavik.android.reader.readerview.ResElement;
import com.norsavik.android.reader.readerview.bookreader.BookSettingParams;

public class BookHeaderElement extends ResElement {

    private BookSettingParams bookSettingParams;
    private String chapterTitle = "阅读器";
    private String firstChapterTitle = "阅读器";
    private TextPaint paint;
    private TextPaint firstPaint;
    private int textHeight;
    private int firstTextHeight;
    private int chapterTopSpace;
    private int chapterBottomSpace;
    private int lineSpace;
    private int firstChapterTopSpace;
    private int firstChapterBottomSpace;
    private int firstLineSpace;
    //章节标题大小
    private int textSize;
    private int firstTextSize;
    private int firstLines;
    private StaticLayout layout;

    public BookHeaderElement(BookSettingParams bookSettingParams) {
        paint = new TextPaint();
        paint.setAntiAlias(true);
        firstPaint = new TextPaint();
        firstPaint.setAntiAlias(true);
        firstLines = 1;
        update(bookSettingParams);
    }

    @Override
    public void update(ReaderSettingParams readerSettingParams) {
        bookSettingParams = (BookSettingParams) readerSettingParams;

        // Content width: the page width minus the left and right padding. It is used as both the
        // layout width and the ellipsize width.
        int width = bookSettingParams.pageWidth - bookSettingParams.paddingLeft - bookSettingParams.paddingRight;
        //章节标题设置-首章
        firstPaint.setColor(bookSettingParams.chapterColor);
        firstPaint.setFakeBoldText(true);
        // getTextSize leaves firstPaint at the chosen size, so it must run before the StaticLayout
        // is built with firstPaint.
        firstTextSize = getTextSize();
        // Line spacing multiplier 1.2 and END ellipsizing at the content width. Its line count
        // drives getFirstHeight.
        layout = new StaticLayout(firstChapterTitle, 0, firstChapterTitle.length(), firstPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, true, TextUtils.TruncateAt.END, width);
        firstLines = layout.getLineCount();
        firstTextHeight = getTextHeight(firstPaint);

        firstChapterTopSpace = bookSettingParams.chapterTopSpace;
        firstChapterBottomSpace = bookSettingParams.chapterBottomSpace;
        firstLineSpace = bookSettingParams.chapterLineSpace;

        //章节标题设置-非首章
        paint.setColor(bookSettingParams.chapterColor);
        paint.setFakeBoldText(false);
        textSize = bookSettingParams.chapterSmallSize;
        paint.setTextSize(textSize);
        // Runs after the small text size is set, because dealBookTitle measures with this paint.
        chapterTitle = dealBookTitle(firstChapterTitle);
        textHeight = getTextHeight(paint);
        // The small header takes only the chapter bottom space as its gap; its top and bottom
        // spaces are zero.
        lineSpace = bookSettingParams.chapterBottomSpace;
        chapterTopSpace = 0;
        chapterBottomSpace = 0;
    }

    /**
     * Stores the title, which may rebuild the layout, and then returns the height of the style
     * that was asked for.
     */
    public synchronized int getHeaderHeight(String chapterTitle, boolean isFirstChapter) {
        setChapterTitle(chapterTitle);
        if (isFirstChapter) {
            return getFirstHeight();
        } else {
            return getHeight();
        }
    }

    public synchronized int getHeaderHeight(boolean isFirstChapter) {
        if (isFirstChapter) {
            return getFirstHeight();
        } else {
            return getHeight();
        }
    }

    public void setChapterTitle(String chapterTitle) {
        // An unchanged title skips the rebuild of the layout and metrics.
        if (firstChapterTitle.equals(chapterTitle)){
            return;
        }
        firstChapterTitle = chapterTitle;
        this.chapterTitle = dealBookTitle(chapterTitle);
        update(bookSettingParams);
    }


    private String dealBookTitle(String chapterTitle) {
        if (TextUtils.isEmpty(chapterTitle))
            return "";

        // Integer division happens before the float conversion: pageWidth 900 gives a limit of
        // 600.
        float maxWidth = bookSettingParams.pageWidth * 2 / 3;

        float measureText = paint.measureText(chapterTitle);
        if (measureText > maxWidth) {
            String ellipsis = "...";
            // Space for the ellipsis is reserved first. With limit 600 and an ellipsis 30 wide,
            // breakText keeps the characters that fit in 570.
            maxWidth -= paint.measureText(ellipsis);
            int numOfChars = paint.breakText(chapterTitle, true, maxWidth, null);
            chapterTitle = chapterTitle.substring(0, numOfChars);
            chapterTitle += ellipsis;
        }
        return chapterTitle;
    }

    /**
     * Tries chapterBigSize, then chapterLargeSize, and accepts the first size at which the title
     * measures less than two content widths; otherwise it falls back to chapterMediumSize. With
     * width 800, a title 1700 wide (ratio 2.125) moves on to the next size.
     */
    private int getTextSize(){
        int width = bookSettingParams.pageWidth - bookSettingParams.paddingLeft - bookSettingParams.paddingRight;
        int textSize = bookSettingParams.chapterBigSize;
        firstPaint.setTextSize(textSize);
        if (firstPaint.measureText(firstChapterTitle)/width < 2 )
            return textSize;
        textSize = bookSettingParams.chapterLargeSize;
        firstPaint.setTextSize(textSize);
        if (firstPaint.measureText(firstChapterTitle)/width < 2 )
            return textSize;
        textSize = bookSettingParams.chapterMediumSize;
        firstPaint.setTextSize(textSize);
        return textSize;
    }

    @Override
    public int getHeight() {
        return textHeight + chapterTopSpace + chapterBottomSpace + lineSpace;
    }

    public int getFirstHeight() {
        // Wrapped title height plus its spacing: two lines of 60 with spaces 40, 20 and 10 give
        // 190.
        return firstTextHeight*firstLines + firstChapterTopSpace + firstChapterBottomSpace + firstLineSpace;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        //移动到当前绘制坐标
        canvas.translate(getX(), getY());
        canvas.drawText(chapterTitle, 0, getTextBaseLine(paint), paint);
        canvas.restore();
    }

    /**
     * The rule below the title sits at the title's height plus firstLineSpace and spans the
     * content width in the title color.
     */
    public void drawFirstPage(Canvas canvas){
        int width = bookSettingParams.pageWidth - bookSettingParams.paddingLeft - bookSettingParams.paddingRight;
        canvas.save();
        //移动到当前绘制坐标
        canvas.translate(getX(), getY());
        //绘制首章标题
        canvas.translate(0,firstChapterTopSpace);
        if (layout != null)
            layout.draw(canvas);
        //绘制现章标题下的线
        canvas.drawLine(0,firstTextHeight*firstLines+firstLineSpace,width,firstTextHeight*firstLines+firstLineSpace,firstPaint);
        canvas.restore();
    }

    @Override
    public void destroy() {

    }
}
