/*
 * Loads a book's detail, its chapter list and paged comments over the network and forwards the
 * results to the detail view. The detail request chains straight into the chapter request: if the
 * detail fails, a locally downloaded copy is shown instead and its id is used for the chapter
 * request. Comment paging is tracked by one counter shared by getCommentList and
 * refreshCommentList. Every subscription is registered with addDisposable.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import com.norsavik.android.core.model.ApiResponse;
import com.norsavik.android.core.model.bean.BookChapterBean;
import com.norsavik.android.core.model.bean.BookInfoBean;
import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.core.utils.ZQLogger;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.db.BookDownloadManager;
import com.norsavik.android.reader.readerview.bean.Book;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BookDetailPresenter extends RxPresenter<BookDetailContract.View> implements BookDetailContract.Presenter {
    /**
     * The last page number requested; 0 means none yet, so the next request asks for page 1.
     */
    private int curpage = 0;

    @Override
    public void getBookDetail(final long bookId) {
        addDisposable(RetrofitHelper.getInstance().getZqswApis()
                .getBookInfo(bookId)
                .compose(RxUtils.<BookInfoBean>handleResult())
                .map(new Function<BookInfoBean, Book>() {
                    @Override
                    public Book apply(BookInfoBean bookBean) throws Exception {
                        return Book.parseBook(bookBean);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Book>() {
                    @Override
                    public void accept(Book book) throws Exception {
                        // Runs on the main thread, before the view sees the book.
                        BookDigestsAndNoteManager.getInstance().syncSystemBookMark(book.getId());
                        view.displayDetail(book);
                    }
                })
                .onErrorReturn(new Function<Throwable, Book>() {
                    @Override
                    public Book apply(Throwable throwable) throws Exception {
                        ZQLogger.e(throwable.getMessage());
                        Book b = BookDownloadManager.getInstance().query(bookId);
                        view.displayDetail(b);
                        return b == null ? new Book() : b;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<Book, Observable<ApiResponse<List<BookChapterBean>>>>() {
                    @Override
                    public Observable<ApiResponse<List<BookChapterBean>>> apply(Book book) throws Exception {
                        return RetrofitHelper.getInstance().getZqswApis().getBookChapterList(book.getId());
                    }
                })
                .compose(RxUtils.<List<BookChapterBean>>handleResult())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BookChapterBean>>() {
                    @Override
                    public void accept(List<BookChapterBean> list) throws Exception {
                        view.displayChapter(list);
                    }
                }, new Consumer<Throwable>() {
                    // Also receives chapter request failures, which go to the view's generic
                    // network-error handling.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ZQLogger.e(throwable.getMessage());
                        view.onNetworkError(throwable);
                    }
                }));
    }

    @Override
    public void getCommentList(long bookId) {
        // The counter is advanced before the request, and the captured page lets a stale response
        // be recognized.
        final int page = ++curpage;
        addDisposable(RetrofitHelper.getInstance().getZqswApis()
                .getCommentlist(bookId, 1, false, page, 20)
                .compose(RxUtils.io_main())
                .compose(RxUtils.<PageDataBean<CommentBean>>handleResult())
                .subscribe(new Consumer<PageDataBean<CommentBean>>() {
                    @Override
                    public void accept(PageDataBean<CommentBean> data) throws Exception {
                        // A response is dropped if a later request or a refresh has moved the
                        // counter since this one started.
                        if (page != curpage) {
                            return;
                        }
                        int total = data.getTotal();
                        // Pages hold 20 items. For example, with total 45, page 2 gives 40 < 45,
                        // so more exist; page 3 gives 60 < 45, so none remain.
                        boolean hasMore = page * 20 < total;
                        view.displayComment(total, data.getRows(), page, hasMore);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are not checked against curpage, and the counter stays advanced
                        // after a failure.
                        view.noCommentData(throwable);
                    }
                }));
    }

    @Override
    public void refreshCommentList(long bookId) {
        // Resetting the counter makes the next request page 1, which the view treats as a full
        // replacement.
        curpage = 0;
        getCommentList(bookId);
    }
}
