/*
 * Loads a book's notes from the server, merges them into the local note store, and hands the
 * store's full list for that book to the view; it can also delete notes in batches.
 * getBookNoteList fetches on an io thread, parses each row into a BookDigests, and synchronizes
 * the parsed list into BookDigestsAndNoteManager. It then returns getAllBookDigests for the book,
 * so the view sees the local store rather than only the server rows. Results and errors reach the
 * view on the main thread, and the subscription is registered through addDisposable.
 */
package com.norsavik.android.sfreader.ui.bookmark;

import com.norsavik.android.core.model.bean.BookMarkBean;
import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.core.utils.ZQLogger;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.norsavik.android.sfreader.ui.adapter.BookNoteListAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 书内用户笔记列表
 */
public class BookNoteListPresenter extends RxPresenter<BookNoteListContract.View> implements BookNoteListContract.Presenter{

    private int curPage = 1;
    private int pageSize = 50;
    private ZQSWApis zqswApis;

    public BookNoteListPresenter() {
        zqswApis = RetrofitHelper.getInstance().getZqswApis();
    }

    @Override
    public void getBookNoteList(final long bookId) {

        // Asks for page 1 with Integer.MAX_VALUE as the page size, so one request returns every
        // note for the book.
        addDisposable(zqswApis
                .getUserBookNoteList(bookId,1, Integer.MAX_VALUE)
                .subscribeOn(Schedulers.io())
                .compose(RxUtils.<PageDataBean<BookMarkBean>>handleResult())
                .map(new Function<PageDataBean<BookMarkBean>, List<BookDigests>>() {
                    @Override
                    public List<BookDigests> apply(PageDataBean<BookMarkBean> bookMarkBeanPageDataBean) throws Exception {
                        List<BookDigests> datas = new ArrayList<>();
                        List<BookMarkBean> rows = bookMarkBeanPageDataBean.getRows();
                        // When rows is null the sync step is skipped, but the notes already stored
                        // locally are still returned.
                        if(rows != null) {
                            for (BookMarkBean bean:rows){
                                datas.add(BookDigests.parse(bean));
                            }
                            //同步所有用户笔记
                            BookDigestsAndNoteManager.getInstance().synchronizeBookDigestList(datas);
                        }
                        return BookDigestsAndNoteManager.getInstance().getAllBookDigests(bookId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BookDigests>>() {
                    @Override
                    public void accept(List<BookDigests> bookDigests) throws Exception {
                        view.onData(bookDigests);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.errorData(throwable);
                    }
                }));
    }

    @Override
    public void batchDeleteNote(List<BookDigests> bookDigestList, final BookNoteListAdapter adapter) {

        // The list is delivered on the main thread, so removing notes from the store and from the
        // adapter data both run there, in loop order.
        Observable.just(bookDigestList).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<BookDigests>>() {
            @Override
            public void accept(List<BookDigests> bookDigests) throws Exception {
                for (BookDigests bookDigests1 : bookDigests) {
                    BookDigestsAndNoteManager.getInstance().deleteDigests(bookDigests1);
                    // For each deleted note, the row at the adapter's current position is removed
                    // from its data, as long as an adapter was given and that position is not -1.
                    if(adapter!=null && adapter.getCurrentPosition()!=-1){
                        adapter.getData().remove(adapter.getCurrentPosition());
                    }
                }
                // refresh is called once, after every note in the batch has been handled.
                view.refresh();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ZQLogger.e("服务器用户笔记删除失败");
            }
        });
    }
}
