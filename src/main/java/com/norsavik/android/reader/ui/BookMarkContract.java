/*
 * Pairs a bookmark view, which receives a list of marks (null when BookMarkPresenter's local read
 * fails), with a presenter offering server-then-local or local-only loading.
 */
package com.norsavik.android.reader.ui;

import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;
import com.norsavik.android.reader.readerview.bean.BookMark;

import java.util.List;

/**
 * 书签显示契约
 */

public interface BookMarkContract {

    interface View extends BaseView {
        void onBookMarks(List<BookMark> marks);
    }

    interface Presenter extends BasePresenter<View> {
        void getLocalBookMarks(long bookId);

        void getBookMarks(long bookId);
    }

}
