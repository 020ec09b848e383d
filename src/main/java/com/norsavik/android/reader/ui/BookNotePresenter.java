/*
 * Loads a book's notes for a BookNoteContract.View in the same way BookMarkPresenter loads marks.
 * getBookDigests fetches every user note from the server, syncs them into the local store on the
 * io scheduler, and shows the stored list for the book on the main thread. Any failure falls back
 * to getLocalBookDigests. That method only reads the local store, and if the read fails it reports
 * an error through onNetworkError instead of passing null.
 */
package com.norsavik.android.reader.ui;

import com.norsavik.android.core.model.bean.BookMarkBean;
import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.http.ApiException;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.readerview.bean.BookDigests;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BookNotePresenter extends RxPresenter<BookNoteContract.View> implements BookNoteContract.Presenter {

    @Override
    public void getBookDigests(final long bookId) {
        // The note list endpoint returns BookMarkBean rows, and each is turned into a BookDigests.
        // Unlike bookmarks, no type filter is applied.
        addDisposable(RetrofitHelper.getInstance().getZqswApis()
                .getUserBookNoteList(bookId, 1, Integer.MAX_VALUE)
                .subscribeOn(Schedulers.io())
                .compose(RxUtils.<PageDataBean<BookMarkBean>>handleResult())
                .map(new Function<PageDataBean<BookMarkBean>, List<BookDigests>>() {
                    @Override
                    public List<BookDigests> apply(PageDataBean<BookMarkBean> bookMarkBeanPageDataBean) throws Exception {
                        List<BookDigests> list = new ArrayList<>();
                        List<BookMarkBean> bookMarkBeanList = bookMarkBeanPageDataBean.getRows();
                        // Null rows skip the sync; the local list is still read and returned.
                        if (bookMarkBeanList != null) {
                            for (BookMarkBean bean : bookMarkBeanList) {
                                list.add(BookDigests.parse(bean));
                            }
                            BookDigestsAndNoteManager.getInstance().synchronizeBookDigestList(list);
                        }
                        // Returns the stored notes for the book after the sync, rather than the
                        // parsed server list.
                        return BookDigestsAndNoteManager.getInstance().getAllBookDigests(bookId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BookDigests>>() {
                    @Override
                    public void accept(List<BookDigests> bookMarks) throws Exception {
                        view.onBookDigests(bookMarks);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from the request, result handling, parsing or the sync all land
                        // here and retry with the local store alone.
                        getLocalBookDigests(bookId);
                    }
                }));
    }

    @Override
    public void getLocalBookDigests(final long bookId) {
        // The book id travels through the stream as the emitted value. The map parameter of the
        // same name shadows the outer one but holds the same id.
        addDisposable(Flowable.just(bookId)
                .subscribeOn(Schedulers.io())
                .map(new Function<Long, List<BookDigests>>() {
                    @Override
                    public List<BookDigests> apply(Long bookId) throws Exception {
                        return BookDigestsAndNoteManager.getInstance().getAllBookDigests(bookId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BookDigests>>() {
                    @Override
                    public void accept(List<BookDigests> bookMarks) throws Exception {
                        view.onBookDigests(bookMarks);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A database failure is reported through the view's onNetworkError wrapped
                        // in an ApiException; the view gets no onBookDigests call in this case.
                        view.onNetworkError(new ApiException("读取笔记数据库失败"));
                    }
                }));
    }

}
