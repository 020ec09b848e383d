/*
 * Pairs the book note list screen with its presenter. The presenter loads a book's notes and
 * deletes batches of them, then reports back through onData, errorData and refresh.
 */
package com.norsavik.android.sfreader.ui.bookmark;

import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.norsavik.android.sfreader.ui.adapter.BookNoteListAdapter;

import java.util.List;

public interface BookNoteListContract {

    interface View extends BaseView {
        void refresh();
        void onData(List<BookDigests> data);
        void errorData(Throwable e);
    }

    interface Presenter extends BasePresenter<BookNoteListContract.View>{
        void getBookNoteList(long bookId);
        /**
         * Takes the adapter so the deletion can also remove rows from the adapter's data before
         * refresh is called.
         */
        void batchDeleteNote(List<BookDigests> sList , BookNoteListAdapter mAdapter);
    }
}
