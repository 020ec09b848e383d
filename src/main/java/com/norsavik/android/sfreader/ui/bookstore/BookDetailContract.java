/*
 * Pairs the book detail screen with its presenter. The presenter's requests for detail and
 * comments are answered through the view's callbacks: first detail, then chapters, and comment
 * pages or a failure.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import com.norsavik.android.core.model.bean.BookChapterBean;
import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;
import com.norsavik.android.reader.readerview.bean.Book;

import java.util.List;

public interface BookDetailContract {

    interface Presenter extends BasePresenter<View> {
        void getBookDetail(long bookId);

        void getCommentList(long bookId);

        void refreshCommentList(long bookId);
    }

    interface View extends BaseView {
        void displayDetail(Book book);

        void displayChapter(List<BookChapterBean> list);

        /**
         * page is the 1-based page number; 1 tells the view to replace its list instead of
         * appending.
         */
        void displayComment(int totalCount, List<CommentBean> data, int page, boolean hasMore);

        /**
         * 没有评论的数据
         *
         * @param throwable
         */
        void noCommentData(Throwable throwable);
    }
}
