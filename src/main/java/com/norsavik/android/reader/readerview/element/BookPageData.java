/*
 * Holds one laid-out page of a chapter: the line and image items placed on it, the chapter-text
 * offsets it covers, its place among the chapter's pages, and copies of book and chapter metadata.
 * The two list setters filter a whole chapter's bookmarks and digests down to those touching this
 * page's range. Those setters read startPos and endPos, and the digest filter also reads bookId
 * and chapterId, so these must be set first. The page can then update or drop a digest or bookmark
 * by id, and build a new bookmark from its own fields.
 */
package com.norsavik.android.reader.readerview.element;

import android.text.TextUtils;

import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.norsavik.android.reader.readerview.bean.BookMark;

import java.util.ArrayList;
import java.util.List;

public class BookPageData implements BookData {

    private int startPos;      //页第一个文字的位置
    /**
     * Set by the pager from the end offset of the last line added, so offsets at the page's edge
     * are tested differently by the two filters below.
     */
    private int endPos;        //页最后一个文字的位置
    /**
     * Line and image items in drawing order; created in the constructor, so it is never null.
     */
    private List<BookData> dataList;

    private String chapterName; //页所属章节名
    private boolean isChapterFirstPage = false;
    private int pageIndex;      //页索引
    private int pageNums;       //页总数

    //书本相关数据
    private long bookId;
    private String bookName; //显示书名
    private int chapterId;   //显示章节Id
    private String author;  //书籍作者
    private String logoUrl;  //书籍封面
    private String content; //章节内容
    /**
     * Both lists stay null until their setter runs; each setter then replaces them with a new,
     * possibly empty, list.
     */
    private List<BookMark> bookMarkList;
    private List<BookDigests> bookDigestsList;
    private int chapterIndex;//章节索引
    private BookChapterData bookChapterData;

    //构造函数
    public BookPageData()
    {
        dataList = new ArrayList<BookData>();
    }

    public void addBookData(BookData data)
    {
        dataList.add(data);
    }

    public List<BookData> getDataList()
    {
        return dataList;
    }

    public int getStartPos()
    {
        return startPos;
    }

    public void setStartPos(int startPos)
    {
        this.startPos = startPos;
    }

    public int getEndPos()
    {
        return endPos;
    }

    public void setEndPos(int endPos)
    {
        this.endPos = endPos;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public boolean isChapterFirstPage() {
        return isChapterFirstPage;
    }

    public void setChapterFirstPage(boolean chapterFirstPage) {
        isChapterFirstPage = chapterFirstPage;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageNums() {
        return pageNums;
    }

    public void setPageNums(int pageNums) {
        this.pageNums = pageNums;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }


    /**
     * A digest is kept when its span [position, position + count] overlaps [startPos, endPos],
     * with both ends inclusive, and it belongs to this book and chapter. For a page at 100..200, a
     * digest at 190 with count 30 is kept, and one at 201 is not. A null input leaves an empty
     * list.
     */
    public void setBookDigestsList(List<BookDigests> bookDigestsList) {
        this.bookDigestsList = new ArrayList<BookDigests>();
        if(bookDigestsList == null) return;
        for (BookDigests item: bookDigestsList
                ) {
            if( !(endPos < item.getPosition() || startPos > item.getPosition()+item.getCount() ) &&
                    item.getBookId() == getBookId() && item.getChapterId() == getChapterId())
            {
                this.bookDigestsList.add(item);
            }

        }

    }

    /**
     * Returns right after the removal, so the for-each loop never resumes over the modified list,
     * which would throw ConcurrentModificationException.
     */
    public boolean deleteBookDigests(BookDigests bookDigests)
    {
        if(this.bookDigestsList == null) return false;
        for (BookDigests item: bookDigestsList
                ) {
            if( item.getId() == bookDigests.getId() )
            {
                bookDigestsList.remove(item);
                return true;
            }
        }
        return false;
    }

    /**
     * Copies only the message and background colour onto the stored item; position and count are
     * unchanged, so whether the page holds the digest is not rechecked.
     */
    public boolean updateBookDigests(BookDigests bookDigests)
    {
        if(this.bookDigestsList == null) return false;
        for (BookDigests item: bookDigestsList
                ) {
            if( item.getId() == bookDigests.getId() )
            {
                item.setMsg(bookDigests.getMsg());
                item.setBGColor(bookDigests.getBGColor());
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike digests, the range is half-open: startPos <= position < endPos. For a page at
     * 100..200, a mark at 200 belongs to the next page. Null or empty input leaves an empty list.
     */
    public void setBookMarks(List<BookMark> bookMarks)
    {
        this.bookMarkList = new ArrayList<BookMark>();
        if(bookMarks == null || bookMarks.size() <= 0) return;
        for (BookMark item: bookMarks
                ) {
            if(item.getPosition() >= startPos && item.getPosition() < endPos)
            {
                this.bookMarkList.add(item);
            }

        }
    }

    public void deleteBookMark(BookMark bookMark)
    {
        // The break after the removal stops the index loop before it reads entries that have
        // shifted down.
        if(this.bookMarkList == null || this.bookMarkList.size() <= 0) return;
        for(int i = 0;i < this.bookMarkList.size();i++) {
            BookMark item = this.bookMarkList.get(i);
            if (item.getId() == bookMark.getId()) {
                bookMarkList.remove(item);
                break;
            }
        }
    }

    /**
     * Builds a bookmark that is not yet stored, with id and server id -1, placed at the page's
     * first offset. Its name is the first 20 characters of the page text, or fewer when the text
     * ends sooner. With startPos 10, a length of 25 gives substring(10), which is 15 characters; a
     * length of 100 gives substring(10, 30).
     */
    public BookMark newBookMark(int bookMarkType)
    {
         /* 以下是增加书签数据 */
        BookMark addBookMark = new BookMark();
        addBookMark.setId(-1l);
        addBookMark.setServerId(-1l);
        addBookMark.setBookId(bookId);
        addBookMark.setBookName(bookName);
        addBookMark.setChapterId(chapterId);
        addBookMark.setChapterName(chapterName);
        addBookMark.setAuthor(author);
        addBookMark.setPosition(startPos);
        addBookMark.setLogoUrl(logoUrl);
        // Guards substring against a null content and against startPos at or beyond the end of the
        // text.
        if(TextUtils.isEmpty(content)
                || startPos >= content.length()) {
            addBookMark.setBookMarkName("暂无内容描述");
        }
        else {
            //书签名取页首最多20个字符
            addBookMark.setBookMarkName(startPos + 20 < content.length() ?
                    content.substring(startPos, startPos + 20) : content.substring(startPos));
        }
        addBookMark.setBookMarkType(bookMarkType);
        addBookMark.setContentType(0);
        addBookMark.setDate(System.currentTimeMillis());
        addBookMark.setStatus(0);
        return addBookMark;
    }


    public List<BookMark> getBookMarkList() {
        return bookMarkList;
    }

    public List<BookDigests> getBookDigestsList() {
        return bookDigestsList;
    }

    public BookChapterData getBookChapterData() {
        return bookChapterData;
    }

    public void setBookChapterData(BookChapterData bookChapterData) {
        this.bookChapterData = bookChapterData;
    }
}
