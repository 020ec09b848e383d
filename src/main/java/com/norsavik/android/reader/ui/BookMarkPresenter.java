/*
 * Loads a book's bookmarks for a BookMarkContract.View. getBookMarks fetches the user's marks from
 * the server and merges them into the local store through BookDigestsAndNoteManager on the io
 * scheduler. It then hands the stored list for the book to the view on the main thread. If any
 * step fails it falls back to getLocalBookMarks, which only reads the local store, so the view
 * ends up with the local list or, if that read also fails, null.
 */
package com.norsavik.android.reader.ui;

import com.norsavik.android.core.model.bean.BookMarkBean;
import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.readerview.bean.BookMark;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BookMarkPresenter extends RxPresenter<BookMarkContract.View> implements BookMarkContract.Presenter {

    @Override
    public void getBookMarks(final long bookId) {

        // Page 1 with size Integer.MAX_VALUE fetches every user mark for the book in a single
        // request.
        addDisposable(RetrofitHelper.getInstance().getZqswApis()
                .getUserBookMarkList(bookId, 1, Integer.MAX_VALUE)
                .subscribeOn(Schedulers.io())
                .compose(RxUtils.<PageDataBean<BookMarkBean>>handleResult())
                .map(new Function<PageDataBean<BookMarkBean>, List<BookMark>>() {
                    @Override
                    public List<BookMark> apply(PageDataBean<BookMarkBean> bookMarkBeanPageDataBean) throws Exception {
                        List<BookMark> list = new ArrayList<>();
                        List<BookMarkBean> bookMarkBeanList = bookMarkBeanPageDataBean.getRows();
                        // With null rows nothing is synced, yet the local list is still read and
                        // returned below.
                        if (bookMarkBeanList != null) {
                            for (BookMarkBean bean : bookMarkBeanList) {
                                BookMark mark = BookMark.parse(bean);
                                // skip marks of type 2, the rest are stored as type 1
                                if (mark.getBookMarkType() != 2) {
                                    mark.setBookMarkType(1);
                                    list.add(mark);
                                }
                            }
                            // Runs once, after the loop, and receives only the filtered list built
                            // above.
                            BookDigestsAndNoteManager.getInstance().synchronizeBookMarks(list);
                        }
                        // The view gets the local store's list for the book after the sync, not
                        // the converted server list.
                        return BookDigestsAndNoteManager.getInstance().getAllBookMarks(bookId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BookMark>>() {
                    @Override
                    public void accept(List<BookMark> bookMarks) throws Exception {
                        view.onBookMarks(bookMarks);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On any failure, whether network, result check or database, the view
                        // still gets the local marks, read on the io thread.
                        getLocalBookMarks(bookId);
                    }
                }));
    }

    @Override
    public void getLocalBookMarks(final long bookId) {
        // Flowable.just(1) only starts the chain; the emitted value is ignored and bookId comes
        // from the captured parameter. The database read runs on the io scheduler and the result
        // is delivered on the main thread.
        addDisposable(Flowable.just(1)
                .subscribeOn(Schedulers.io())
                .map(new Function<Integer, List<BookMark>>() {
                    @Override
                    public List<BookMark> apply(Integer integer) throws Exception {
                        return BookDigestsAndNoteManager.getInstance().getAllBookMarks(bookId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BookMark>>() {
                    @Override
                    public void accept(List<BookMark> bookMarks) throws Exception {
                        view.onBookMarks(bookMarks);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed local read delivers null, so View.onBookMarks must accept a
                        // null list.
                        view.onBookMarks(null);
                    }
                }));
    }

}
