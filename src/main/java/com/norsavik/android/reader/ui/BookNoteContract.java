/*
 * Pairs a note view that receives lists of BookDigests with a presenter that loads a book's notes,
 * either from the server with a local merge or from the local store only.
 */
package com.norsavik.android.reader.ui;

import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;
import com.norsavik.android.reader.readerview.bean.BookDigests;

import java.util.List;

/**
 * 笔记显示契约
 */

public interface BookNoteContract {

    interface View extends BaseView {
        void onBookDigests(List<BookDigests> marks);
    }

    interface Presenter extends BasePresenter<View> {
        void getBookDigests(long bookId);

        void getLocalBookDigests(long bookId);
    }

}
