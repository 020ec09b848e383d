/*
 * Lays out chapters into pages and draws them. splitChapterData breaks each text item into lines
 * by measured width and starts a new page whenever the next line or image would not fit. It then
 * stamps each page with its index, the chapter page count, its bookmarks, its digests and the
 * chapter content. The pages list is a window of consecutive chapters: list index i is global page
 * number startPageIndex + i. The current chapter occupies list range [currentChapterStartIndex,
 * currentChapterEndIndex). setChapterData resets the window, the two add methods extend it at
 * either end, and each reports the new range to the reader view. draw maps a global page number to
 * a list entry and paints it.
 */
package com.norsavik.android.reader.readerview.element;

import android.graphics.Canvas;

import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.readerview.ReaderSettingParams;
import com.norsavik.android.reader.readerview.ResElement;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.norsavik.android.reader.readerview.bean.BookMark;
import com.norsavik.android.reader.readerview.bookreader.BookReaderView;
import com.norsavik.android.reader.readerview.bookreader.BookSettingParams;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class BookPageElement extends ResElement{

    /**
     * Receives page ranges and supplies digests and cache bitmaps while drawing; set to null by
     * destroy.
     */
    private BookReaderView bookReaderView;
    private BookSettingParams bookSettingParams;

    /**
     * Page size minus padding; recomputed by initPageElement whenever settings change.
     */
    private int pageWidth;                //页面宽度
    private int pageHeight;               //页面高度
    private int paragraphSpacing;         //段落间距

    /**
     * Global number of the first loaded page and one past the last. After every mutation,
     * endPageIndex - startPageIndex equals pages.size(). startPageIndex goes negative as earlier
     * chapters are prepended.
     */
    private int startPageIndex;
    private int endPageIndex;
    /**
     * List indexes (not global numbers) bounding the current chapter, end exclusive.
     */
    private int currentChapterStartIndex;
    private int currentChapterEndIndex;

    /**
     * Set by draw(Canvas, int) just before draw(Canvas) reads it.
     */
    private int drawPageIndex;

    private BookHeaderElement bookHeaderElement;
    private BookFooterElement bookFooterElement;
    private BookLineElement bookLineElement;
    private BookImageElement bookImageElement;

    /**
     * Handed to the text selector by setupWithTextSelectorElement.
     */
    private List<BookPageData> pages;

    public BookPageElement(BookReaderView bookReaderView, BookSettingParams bookSettingParams)
    {
        this.bookReaderView = bookReaderView;
        this.bookSettingParams = bookSettingParams;

        bookHeaderElement = new BookHeaderElement(bookSettingParams);
        bookFooterElement = new BookFooterElement(bookSettingParams);
        bookLineElement = new BookLineElement(bookSettingParams);
        bookImageElement = new BookImageElement(bookReaderView,bookSettingParams);

        // Sizes must exist before any call to splitChapterData or getTextHeight.
        initPageElement();

        pages = new ArrayList<BookPageData>();
        startPageIndex = 0;
        endPageIndex = 0;
    }

    public void setupWithTextSelectorElement(BookTextSelectorElement element)
    {
        element.setBookPages(pages);
    }

    private void initPageElement()
    {
        pageWidth = bookSettingParams.pageWidth - bookSettingParams.paddingLeft - bookSettingParams.paddingRight;
        pageHeight = bookSettingParams.pageHeight - bookSettingParams.paddingTop - bookSettingParams.paddingBottom;
        paragraphSpacing = bookSettingParams.getParagraphSpace();
    }

    /**
     * Inserts the previous chapter in front. When pages hold a chapter before the current one, any
     * pages after the current one are dropped and the old previous chapter becomes current:
     * [prev][cur] plus the new pages gives [new][prev][cur], with current = [new.size, new.size +
     * prev.size). When nothing precedes the current chapter, it stays current and only shifts by
     * listData.size().
     */
    public synchronized void addPreChapterData(List<BookPageData> listData)
    {
        int oldCount = 0;
        int pageCount = pages.size();
        if(currentChapterStartIndex != 0)
        {
            // A chapter after the current one is trimmed first, so only the new pages, the old
            // previous chapter and the old current chapter remain.
            if(currentChapterEndIndex != pageCount)
                corChapterEndKeepPage();
            oldCount = currentChapterEndIndex - currentChapterStartIndex;
        }

        currentChapterStartIndex = listData.size();
        // Example: [prev 5][cur 8][next 6], with start 5 and end 13. The trim leaves 13 pages and
        // oldCount becomes 8. Adding 4 pages gives start 4 and end 13 - 8 + 4 = 9.
        currentChapterEndIndex = currentChapterEndIndex - oldCount + listData.size();

        // Lowering startPageIndex by the prepended count keeps every existing page at its global
        // number, e.g. 0 becomes -4.
        startPageIndex = startPageIndex - listData.size();
        pages.addAll(0, listData);

        bookReaderView.setPageRange(startPageIndex, endPageIndex);
    }

    public synchronized void addNextChapterData(List<BookPageData> listData)
    {
        int pageCount = pages.size();
        // A chapter already follows the current one, so the leading chapter is dropped and the
        // following chapter becomes current.
        if(currentChapterEndIndex != pageCount)
        {
            if(currentChapterStartIndex != 0)
            {
                corChapterStartKeepPage();
            }
            // After the trim, the old current chapter sits at [0, end - start), so the following
            // chapter starts there. Example: [prev 5][cur 8][next 6] with start 5 and end 13
            // becomes start 8 and end 14 on a 14-page list.
            currentChapterStartIndex = currentChapterEndIndex - currentChapterStartIndex;
            currentChapterEndIndex = pages.size();
        }

        // Appending leaves existing global numbers unchanged, so only the end moves.
        endPageIndex = endPageIndex + listData.size();
        pages.addAll(listData);
        bookReaderView.setPageRange(startPageIndex, endPageIndex);
    }

    /**
     * Replaces the window with one chapter, which becomes current, numbered from 0.
     */
    public synchronized void setChapterData(List<BookPageData> listData)
    {
        pages.clear();
        pages.addAll(listData);
        currentChapterStartIndex = 0;
        currentChapterEndIndex = pages.size();

        startPageIndex = 0;
        endPageIndex = pages.size();
        bookReaderView.setPageRange(startPageIndex, endPageIndex);
    }

    //计算除去页脚高度以外的文本部分剩余高度
    public int getTextHeight(int extraHeight)
    {
        return getHeight() - bookFooterElement.getHeight() - extraHeight;
    }

    //分割章节数据进行分页
    public List<BookPageData> splitChapterData(BookChapterData chapterData)
    {
        List<BookPageData> pageList = new ArrayList<BookPageData>();//分页列表
        int startX = 0, startY = 0;//段落的x坐标、段落的y坐标
        String chapterName = chapterData.getChapterName();
        // The true flag asks for the first-page header height; continuation pages use
        // getHeaderHeight(false).
        int headerHeight = bookHeaderElement.getHeaderHeight(chapterName, true);
        BookPageData bookPageData = newPageData(chapterData, true);
        bookPageData.setStartPos(0);
        startX += bookSettingParams.paddingLeft ;
        startY += bookSettingParams.paddingTop ;
        for (BookData data : chapterData.getDataList()) {
            if (data instanceof BookTextData) {
                BookTextData textData = (BookTextData) data;
                int index = 0;
                //获取文本段落
                String paragraph = chapterData.getContent().substring(textData.getStartPos(), textData.getEndPos());
                int paragraphLen = paragraph.length();

                boolean firstLineInParagraph = true;//段首行
                while (index < paragraphLen) {
                    // 获取一行所容纳的文字长度
                    int measureTextWidth = bookLineElement.getPaint().breakText(paragraph.substring(index), true, pageWidth - bookLineElement.getExtraWidth(firstLineInParagraph), null);
                    BookLineData lineData = new BookLineData(paragraph.substring(index, index + measureTextWidth),textData.getStartPos()+index,textData.getStartPos()+index+measureTextWidth);
                    lineData.setHasExtraSpace(firstLineInParagraph);
                    index += measureTextWidth;

                    // 判断高度是否可容纳（不含上边距）
                    if (startY - bookSettingParams.paddingTop + bookLineElement.getHeight() >= getTextHeight(headerHeight))
                    {
                        //增加页面
                        pageList.add(bookPageData);

                        headerHeight = bookHeaderElement.getHeaderHeight(false);
                        bookPageData = newPageData(chapterData, false);
                        // The new page starts at the offset of the line that did not fit.
                        bookPageData.setStartPos(lineData.getStartPos());

                        startX = 0;
                        startY = 0;
                        startX += bookSettingParams.paddingLeft;
                        startY += bookSettingParams.paddingTop;
                    }

                    // 设置行坐标
                    lineData.setPosition(startX + (int) bookLineElement.getExtraWidth(firstLineInParagraph), startY + headerHeight);
                    // 换行
                    startY += bookLineElement.getHeight();
                    firstLineInParagraph = false;
                    // Marks the last line of the paragraph.
                    lineData.setEndPar(index >= paragraphLen);
                    lineData.setLineArea(bookLineElement.getLineArea(lineData));
                    lineData.setCharArea(bookLineElement.getCharArea(lineData));

                    // 添加文本行数据到页数据中
                    bookPageData.addBookData(lineData);
                    // Updated per line, so the page ends at the end offset of its last line.
                    bookPageData.setEndPos(lineData.getEndPos());
                }
                //段落间空行
                startY += paragraphSpacing;
            } else if (data instanceof BookImageData) {
                BookImageData imageData = (BookImageData) data;
                // Element 1 of the returned array is the height used for fitting; all three
                // elements go to setDrawArea.
                int[] arrayHeight = bookImageElement.getScaledImageHeight(imageData.getWidth(), imageData.getHeight(), getTextHeight(headerHeight));
                //如果图片显示不完，则从新的一页开始
                if (startY - bookSettingParams.paddingTop + arrayHeight[1] > getTextHeight(headerHeight))
                {
                    //增加页面
                    pageList.add(bookPageData);

                    headerHeight = bookHeaderElement.getHeaderHeight(false);
                    // Images carry no text offsets, so a page opened by an image starts and ends
                    // at the previous page's end offset.
                    int posData = bookPageData.getEndPos();
                    bookPageData = newPageData(chapterData, false);

                    bookPageData.setStartPos(posData);
                    bookPageData.setEndPos(posData);
                    startX = 0;
                    startY = 0;
                    startX += bookSettingParams.paddingLeft;
                    startY += bookSettingParams.paddingTop;
                }
                imageData.setPosition(startX, startY + headerHeight);
                imageData.setDrawArea(arrayHeight[0],arrayHeight[1],arrayHeight[2]);
                bookPageData.addBookData(imageData);
                //下一个段
                startY += arrayHeight[1] + paragraphSpacing;
            }
        }
        // The last page is kept only if it holds items; a chapter with no items yields an empty
        // list.
        if (bookPageData.getDataList().size() > 0) pageList.add(bookPageData);
        // Fetched once per chapter; each page filters them to its own range.
        List<BookDigests> digestsList = BookDigestsAndNoteManager.getInstance().getChapterDigests(chapterData.getBookId(),(int)chapterData.getChapterId());
        List<BookMark> markList = BookDigestsAndNoteManager.getInstance().getBookMarks(chapterData.getBookId(), chapterData.getChapterId());
        // Runs after layout because the page count and each page's final range are only known now.
        for(int i = 0;i < pageList.size();i++)
        {
            BookPageData page = pageList.get(i);
            page.setPageIndex(i);
            page.setPageNums(pageList.size());
            page.setBookDigestsList(digestsList);
            page.setBookMarks(markList);
            page.setContent(chapterData.getContent());
        }
        return pageList;
    }

    private BookPageData newPageData(BookChapterData chapterData, boolean firstPageOfChapter)
    {
        BookPageData pageData = new BookPageData();
        pageData.setBookId(chapterData.getBookId());
        pageData.setBookName(chapterData.getBookName());
        // The chapter id is narrowed to int here and in the digest lookup above.
        pageData.setChapterId((int)chapterData.getChapterId());
        pageData.setChapterName(chapterData.getChapterName());
        pageData.setAuthor(chapterData.getAuthor());
        pageData.setLogoUrl(chapterData.getLogoUrl());
        pageData.setChapterIndex(chapterData.getChapterIndex());
        pageData.setChapterFirstPage(firstPageOfChapter);
        pageData.setBookChapterData(chapterData);
        return pageData;
    }

    @Override
    public void update(ReaderSettingParams settingParams)
    {
        // Only sizes and children are refreshed; pages already laid out keep their old geometry
        // until reSplitCurrentChapterData runs.
        bookSettingParams = (BookSettingParams) settingParams;

        bookHeaderElement.update(bookSettingParams);
        bookFooterElement.update(bookSettingParams);
        bookLineElement.update(bookSettingParams);
        bookImageElement.update(bookSettingParams);

        initPageElement();
    }

    @Override
    public int getHeight()
    {
        return pageHeight;
    }

    public void draw(Canvas canvas, int pageIndex)
    {
        drawPageIndex = pageIndex;
        draw(canvas);
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Converts the global number to a list index; numbers outside the window draw nothing, not
        // even the background. With startPageIndex -4, page 2 is index 6.
        int index = drawPageIndex - startPageIndex;
        if(index < 0 || index >= pages.size()) return;
        BookPageData bookPage = pages.get(index);
        int startX = 0, startY = 0;
        startX += bookSettingParams.paddingLeft;
        startY += bookSettingParams.paddingTop;

        if(bookPage == null)
        {
            return ;
        }

        //绘制背景色
        canvas.drawColor(bookSettingParams.getBgColor());

        //绘制页眉
        bookHeaderElement.setChapterTitle(bookPage.getChapterName());
        bookHeaderElement.setX(startX);
        bookHeaderElement.setY(startY);
        // The first-page header matches the first-page height used during layout.
        if(bookPage.isChapterFirstPage())
            bookHeaderElement.drawFirstPage(canvas);
        else
            bookHeaderElement.draw(canvas);

        //绘制页脚
        bookFooterElement.setProgress(bookPage.getPageIndex(), bookPage.getPageNums());
        bookFooterElement.setX(startX);
        // Footer sits at the bottom of the padded content area.
        bookFooterElement.setY(startY + getHeight() - bookFooterElement.getHeight());
        bookFooterElement.draw(canvas);

        //绘制正文数据
        for (int i = 0; i < bookPage.getDataList().size(); i++)
        {
            BookData data = bookPage.getDataList().get(i);

            if (data instanceof BookLineData)
            {
                BookLineData lineData = (BookLineData) data;
                bookLineElement.setLineText(lineData.getContent());
                bookLineElement.setX(lineData.getPosition().x);
                bookLineElement.setY(lineData.getPosition().y);

                // Digests are looked up by list index, while the image bitmap below is looked up
                // by the global number drawPageIndex.
                List<BookDigests> digestsList = bookReaderView.getCurrentDigests(index);
                bookLineElement.drawWithDigests(canvas,lineData,digestsList);
            }
            else if (data instanceof BookImageData)
            {
                BookImageData imageData = (BookImageData) data;
                bookImageElement.setX(imageData.getPosition().x);
                bookImageElement.setY(imageData.getPosition().y);
                //同步绘制
                bookImageElement.syncDrawWithinBitmap(canvas, imageData, bookReaderView.getCacheBitmap(drawPageIndex));
            }
        }
    }



    @Override
    public void destroy()
    {
        bookHeaderElement.destroy();
        bookFooterElement.destroy();
        bookLineElement.destroy();
        bookImageElement.destroy();
        // Any call that reaches bookReaderView after this throws NullPointerException, including
        // the three chapter-data setters and draw.
        bookReaderView = null;
        pages.clear();
    }

    /**
     * Re-lays out the chapter of the given page with the current settings and returns the new
     * global number of the page holding the old page's first offset. The window is reset to that
     * one chapter. If the old page started at offset 1200 and that offset now falls on the eighth
     * page, it returns 7. The page number comes back unchanged when the page or its chapter data
     * is null.
     */
    public int reSplitCurrentChapterData(int pageIndex)
    {
        int index = pageIndex - startPageIndex;
        BookPageData currentPage = pages.get(index);
        if(null != currentPage && null != currentPage.getBookChapterData()) {
            int pos = currentPage.getStartPos();
            setChapterData(splitChapterData(currentPage.getBookChapterData()));
            return getPageIndex(pos);
        }
        return pageIndex;
    }

    /**
     * Example: with startPageIndex -4 and the current chapter at [4, 9), page 0 is index 4 and
     * returns 0, while page -1 is index 3 and returns -1.
     */
    public int currentChapterState(int pageIndex)
    {
        if(pageIndex - startPageIndex < currentChapterStartIndex)
            return -1;
        if(pageIndex - startPageIndex >= currentChapterEndIndex)
            return 1;
        return 0;
    }

    /**
     * Example: with startPageIndex -4 and the current chapter at [4, 9), page 2 lies inside it and
     * gives 9 - 4 = 5. A page past the current chapter gives endPageIndex, one past the last
     * loaded page.
     */
    public int getNextChapterPageIndex(int pageIndex)
    {
        //如果当前页在当前章节之前，则返回当前章节开始位置
        if(pageIndex < currentChapterStartIndex + startPageIndex)
            return currentChapterStartIndex + startPageIndex;
        //如果当前页在当前章节，则返回下一章节开始位置
        else if(pageIndex < currentChapterEndIndex + startPageIndex)
            return currentChapterEndIndex + startPageIndex;
        //如果当前页超过当前章节，则返回最后一页
        else
            return endPageIndex;
    }

    public int getPreChapterPageIndex(int pageIndex)
    {
        //如果当前页在当前章节之后，则返回当前章节开始位置
        if(pageIndex >= currentChapterEndIndex + startPageIndex)
            return currentChapterStartIndex + startPageIndex;
            //如果当前页在当前章节，则返回上一章节第一页
        else if(pageIndex >= currentChapterStartIndex + startPageIndex) {
            int index = startPageIndex;
            // With no previous chapter loaded, this gives startPageIndex - 1, one before the first
            // loaded page.
            if(currentChapterStartIndex == 0)
                index --;
            return index;
        }
        //如果当前页在当前章节之前超过前一章节，则返回前一章第一页
        else
            return startPageIndex - 1;
    }

    /**
     * Adds chapterIndex - 1 to the global number of the first page of the section holding
     * pageIndex. Example: chapterIndex 3, startPageIndex -4, current start 4, with a page inside
     * the current chapter: 3 - 1 - 4 + 4 = 2.
     */
    public int getChapterPageProgress(int pageIndex, int chapterIndex)
    {
        if(pageIndex < currentChapterStartIndex + startPageIndex)
        {
            return chapterIndex - 1 + startPageIndex;
        }
        else if(pageIndex < currentChapterEndIndex + startPageIndex)
        {
            return chapterIndex - 1 + startPageIndex + currentChapterStartIndex;
        }
        else
        {
            return chapterIndex - 1 + startPageIndex + currentChapterEndIndex;
        }
    }

    /**
     * Returns the first loaded page whose [startPos, endPos) contains the offset, matching by
     * offset alone and not by chapter. Image-only pages, where start equals end, never match. If
     * nothing matches it falls back to startPageIndex.
     */
    public int getPageIndex(int dataIndex)
    {
        for(int i = 0;i < pages.size();i++)
        {
            BookPageData page = pages.get(i);
            if(page.getStartPos() <= dataIndex && page.getEndPos() > dataIndex)

                return i + startPageIndex;
        }
        return startPageIndex ;
    }

    //移除当前章节之后的页
    private void corChapterEndKeepPage()
    {
        // Shrinks endPageIndex by the number of trailing pages before removing them: with 19 pages
        // and end 13, it drops by 6.
        endPageIndex = endPageIndex - (pages.size() - currentChapterEndIndex);
        ListIterator ltr = pages.listIterator(currentChapterEndIndex);
        while(ltr.hasNext())
        {
            ltr.next();
            ltr.remove();
        }
    }

    //移除当前章节之前的页
    private void corChapterStartKeepPage()
    {
        // Raises startPageIndex by the removed count so the remaining pages keep their global
        // numbers; the caller adjusts the current-chapter indexes.
        startPageIndex = startPageIndex + currentChapterStartIndex;
        ListIterator<BookPageData> itr = pages.listIterator();
        for(int i = 0;i < currentChapterStartIndex;i++)
        {
            if(itr.hasNext())
            {
                itr.next();
                itr.remove();
            }
            else return;
        }
    }

    public List<BookPageData> getPages() {
        return pages;
    }

    public int getStartPageIndex() {
        return startPageIndex;
    }

    public int getEndPageIndex() {
        return endPageIndex;
    }

    /**
     * Values are stored on the footer and shown on its next draw.
     */
    public void setTimeAndBattery(String time, int batteryLevel)
    {
        bookFooterElement.setSystemTime(time);
        bookFooterElement.setBatteryLevel(batteryLevel);
    }
}
