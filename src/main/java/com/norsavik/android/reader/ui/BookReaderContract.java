/*
 * Declares what the book reader's view and presenter exchange. The presenter requests book
 * details, the chapter index and chapter contents, and the view receives results through its
 * callbacks. Chapter content callbacks carry lists of BookPageData pages together with a chapter
 * index and page or direction flags.
 */
package com.norsavik.android.reader.ui;

import com.norsavik.android.core.model.bean.BookChapterBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;
import com.norsavik.android.reader.readerview.bean.Book;
import com.norsavik.android.reader.readerview.element.BookChapterData;
import com.norsavik.android.reader.readerview.element.BookPageData;

import java.util.List;

public interface BookReaderContract {
    interface View extends BaseView {

        /**
         * Belongs to the view, which turns one BookChapterData into a list of BookPageData pages,
         * the same type the chapter callbacks below receive.
         */
        List<BookPageData> splitChapterData(BookChapterData data);

        /**
         * 获取书籍详情成功
         */
        void onBookDetail(Book book);

        /**
         * 获取书籍章节目录成功
         */
        void onBookChapterIndex(List<BookChapterBean> chapterBeanList);

        /**
         * 获取章节内容回调
         */
        void onChapterContent(List<BookPageData> pageDatas, int chapterIndex, int page);

        /**
         * 获取上一章内容回调
         */
        void onPreChapterContent(List<BookPageData> pageDatas, boolean gotoLastPage, int chapterIndex, boolean gotoPre);

        /**
         * 获取下一章内容回调
         */
        void onNextChapterContent(List<BookPageData> pageDatas, boolean gotoLastPage, int chapterIndex, boolean gotoNext);
    }

    /**
     * Requests for the next and previous chapters take the current chapter id, a chapter-turn
     * flag, a chapter index and a boundary flag. The matching view callbacks carry a gotoLastPage
     * flag and a direction flag.
     */
    interface Presenter extends BasePresenter<BookReaderContract.View> {
        /**
         * 获取书籍详情
         */
        void getBookDetail(long bookId);

        /**
         * 获取书籍章节目录
         */
        void getChapterIndex(Book book);

        /**
         * 获取章节内容
         *
         * @param book       某本书籍
         * @param chapterId  某章节
         */
        void getChapterContent(Book book, long chapterId, int chapterIndex, int position);


        /**
         * 获取下一章内容
         *
         * @param book      某本书籍
         * @param chapterId 当前章节
         */
        void getNextChapterContent(Book book, long chapterId, boolean isChapterTurn, int chapterIndex, boolean isEndIndex);

        /**
         * 获取上一章内容
         *
         * @param book      某本书籍
         * @param chapterId 当前章节
         */
        void getPreChapterContent(Book book,long chapterId, boolean isChapterTurn,  int chapterIndex, boolean isStartIndex);
    }

}
