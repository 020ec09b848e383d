/*
 * Loads a book, its chapter list and chapter pages for the reader view. Each load is an RxJava
 * chain whose subscription is registered with addDisposable and whose result reaches the view on
 * the Android main thread. Book details come from the local download store, or from the server
 * when there is no local record, and are then paired with a system bookmark. For a book whose
 * download status is not 0, chapter lists and chapter text come from one shared CEBPlugin opened
 * on the book's file, with the server as fallback. Every use of that plugin is serialized on the
 * presenter's monitor, and the view itself splits chapter data into pages before delivery.
 */
package com.norsavik.android.reader.ui;

import com.norsavik.android.core.model.bean.BookChapterBean;
import com.norsavik.android.core.model.bean.BookContentBean;
import com.norsavik.android.core.model.bean.BookInfoBean;
import com.norsavik.android.core.model.bean.BookMarkBean;
import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.core.utils.ZQLogger;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.db.BookDownloadManager;
import com.norsavik.android.reader.readerview.bean.Book;
import com.norsavik.android.reader.readerview.bean.BookMark;
import com.norsavik.android.reader.readerview.element.BookChapterData;
import com.norsavik.android.reader.readerview.element.BookPageData;
import com.norsavik.android.reader.utils.HtmlParser;
import com.quavivex.bookformats.TOCItem;
import com.quavivex.bookformats.ceb.CEBPlugin;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BookReaderPresenter extends RxPresenter<BookReaderContract.View> implements BookReaderContract.Presenter {

    /**
     * Shared parser for the downloaded book's file. It is created lazily by initCEBPlugin and is
     * only initialized or used while holding this presenter's monitor.
     */
    private CEBPlugin cebPlugin;

    @Override
    public void getBookDetail(long bookId) {
        // Both flatMap steps run on the io scheduler because of subscribeOn, so the database query
        // and the bookmark sync stay off the main thread. A failed book lookup reaches the view as
        // onBookDetail(null). Bookmark failures never get here, because getSystemBookMark recovers
        // from them itself.
        Disposable disposable = Observable.just(bookId)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Long, ObservableSource<Book>>() {
                    @Override
                    public ObservableSource<Book> apply(@NonNull Long aLong) throws Exception {
                        return queryBookDetail(aLong);
                    }
                })
                .flatMap(new Function<Book, ObservableSource<Book>>() {
                    @Override
                    public ObservableSource<Book> apply(@NonNull Book book) throws Exception {
                        return getSystemBookMark(book);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Book>() {
                    @Override
                    public void accept(@NonNull Book book) throws Exception {
                        view.onBookDetail(book);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        view.onBookDetail(null);
                    }
                });
        addDisposable(disposable);
    }

    /**
     * A stored download record takes priority. Only when query returns null is the book fetched
     * from the server, unwrapped by handleResult and converted with Book.parseBook.
     */
    public ObservableSource<Book> queryBookDetail(long bookId) {
        Book book = BookDownloadManager.getInstance().query(bookId);
        if (book == null) {
            return RetrofitHelper.getInstance().getZqswApis()
                    .getBookInfo(bookId)
                    .compose(RxUtils.<BookInfoBean>handleResult())
                    .map(new Function<BookInfoBean, Book>() {
                        @Override
                        public Book apply(@NonNull BookInfoBean bookInfoBean) throws Exception {
                            return Book.parseBook(bookInfoBean);
                        }
                    });
        } else {
            return Observable.just(book);
        }
    }

    private ObservableSource<Book> getSystemBookMark(final Book book) {
        // Only the first row of the server's bookmark page is used. The mark is always read back
        // from the local store after a possible sync, so the server row only refreshes what is
        // stored locally.
        return RetrofitHelper.getInstance().getZqswApis()
                .getSystemBookMarkList(book.getId(), 1, 1)
                .compose(RxUtils.<PageDataBean<BookMarkBean>>handleResult())
                .map(new Function<PageDataBean<BookMarkBean>, BookMark>() {
                    @Override
                    public BookMark apply(@NonNull PageDataBean<BookMarkBean> bookMarkBeanPageDataBean) throws Exception {
                        if (bookMarkBeanPageDataBean != null && bookMarkBeanPageDataBean.getRows() != null
                                && bookMarkBeanPageDataBean.getRows().size() > 0) {
                            BookMark systemBookMark = BookMark.parse(bookMarkBeanPageDataBean.getRows().get(0));
                            // A row with a server id of zero or less is not synchronized. A valid
                            // row is stored with bookmark type 0 before the local read below, so
                            // that read returns it.
                            if (systemBookMark.getServerId() > 0) {
                                systemBookMark.setBookMarkType(0);
                                BookDigestsAndNoteManager.getInstance().synchronizeBookMark(systemBookMark);
                            }
                        }
                        return BookDigestsAndNoteManager.getInstance().getSystemBookMark(book.getId());
                    }
                })
                .map(new Function<BookMark, Book>() {
                    @Override
                    public Book apply(@NonNull BookMark bookMark) throws Exception {
                        book.setSystemMark(bookMark);
                        return book;
                    }
                })
                .onErrorReturn(new Function<Throwable, Book>() {
                    @Override
                    public Book apply(@NonNull Throwable throwable) throws Exception {
                        BookMark bookMark = BookDigestsAndNoteManager.getInstance().getSystemBookMark(book.getId());
                        book.setSystemMark(bookMark);
                        return book;
                    }
                });
    }

    /**
     * No-op once the plugin exists. The ticket and path are only used on the first call.
     */
    private synchronized void initCEBPlugin(String drm, String bookPath) {
        if (cebPlugin == null) {
            // The field is assigned only after init returns. If init throws, cebPlugin stays null
            // and the next call tries again.
            CEBPlugin plugin = new CEBPlugin();
            plugin.init(drm, bookPath);
            cebPlugin = plugin;
        }
    }

    @Override
    public void getChapterIndex(Book book) {
        // getChapterList is invoked on the io scheduler, so reading the table of contents from the
        // file stays off the main thread. Any error reaches the view as onBookChapterIndex(null).
        Disposable disposable = Observable.just(book)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Book, ObservableSource<List<BookChapterBean>>>() {
                    @Override
                    public ObservableSource<List<BookChapterBean>> apply(@NonNull Book book) throws Exception {
                        return getChapterList(book);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BookChapterBean>>() {
                    @Override
                    public void accept(@NonNull List<BookChapterBean> bookChapterBeen) throws Exception {
                        view.onBookChapterIndex(bookChapterBeen);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        view.onBookChapterIndex(null);
                    }
                });
        addDisposable(disposable);
    }

    public ObservableSource<List<BookChapterBean>> getChapterList(Book book) {
        // Not downloaded: the catalog comes from the server
        if (book.getDownloadStatus() == 0) {
            return getChapterListFromServer(book);
        } else {
            List<TOCItem> tocArray;
            // Holding the monitor across init and getTocItems stops another io thread, such as a
            // chapter load in getChapterDetail, from using the plugin at the same time.
            synchronized (this) {
                initCEBPlugin(book.getDrm(), book.getPath());
                tocArray = cebPlugin.getTocItems();
            }
            // If a downloaded book's file yields no table of contents (null or empty), the server
            // list is used instead, the same as for a book that was never downloaded.
            if (tocArray != null && tocArray.size() != 0) {
                List<BookChapterBean> chapters = new ArrayList<>();
                // Each TOCItem becomes one BookChapterBean in file order. The volume id and label
                // are copied because CatalogIndexAdapter groups chapters into sections by volume
                // id.
                for (int i = 0; i < tocArray.size(); i++) {
                    TOCItem item = tocArray.get(i);
                    BookChapterBean bookChapterBean = new BookChapterBean();
                    bookChapterBean.chapterId = item.getId();
                    bookChapterBean.chapterName = item.getNavLabel();
                    bookChapterBean.volumeId = item.getVolumeId();
                    bookChapterBean.volumeName = item.getVolumeLabel();
                    chapters.add(bookChapterBean);
                }
                return Observable.just(chapters);
            } else {
                return getChapterListFromServer(book);
            }
        }
    }

    private ObservableSource<List<BookChapterBean>> getChapterListFromServer(Book book) {
        return RetrofitHelper.getInstance().getZqswApis()
                .getBookChapterList(book.getId())
                .compose(RxUtils.<List<BookChapterBean>>handleResult());
    }

    @Override
    public void getPreChapterContent(Book book, long chapterId, final boolean isChapterTurn, final int chapterIndex, final boolean isStartIndex) {
        // Errors in this method, as in the next two, go to onNetworkError rather than arriving as
        // a null result. The flags and chapterIndex are handed back unchanged with the pages.
        Disposable disposable = getChapterDetail(book, chapterId, chapterIndex)
                .subscribe(new Consumer<List<BookPageData>>() {
                    @Override
                    public void accept(@NonNull List<BookPageData> bookPageDatas) throws Exception {
                        view.onPreChapterContent(bookPageDatas, isChapterTurn, chapterIndex, isStartIndex);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        view.onNetworkError(throwable);
                    }
                });
        addDisposable(disposable);
    }

    @Override
    public void getNextChapterContent(Book book, long chapterId, final boolean isChapterTurn, final int chapterIndex, final boolean isEndIndex) {
        Disposable disposable = getChapterDetail(book, chapterId, chapterIndex)
                .subscribe(new Consumer<List<BookPageData>>() {
                    @Override
                    public void accept(@NonNull List<BookPageData> bookPageDatas) throws Exception {
                        view.onNextChapterContent(bookPageDatas, isChapterTurn, chapterIndex, isEndIndex);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        view.onNetworkError(throwable);
                    }
                });
        addDisposable(disposable);
    }

    @Override
    public void getChapterContent(Book book, long chapterId, final int chapterIndex, final int position) {
        // Uses the same loading path as the two methods above; position is only echoed back to
        // onChapterContent alongside the pages.
        Disposable disposable = getChapterDetail(book, chapterId, chapterIndex)
                .subscribe(new Consumer<List<BookPageData>>() {
                    @Override
                    public void accept(@NonNull List<BookPageData> bookPageDatas) throws Exception {
                        view.onChapterContent(bookPageDatas, chapterIndex, position);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        view.onNetworkError(throwable);
                    }
                });
        addDisposable(disposable);
    }

    private Observable<List<BookPageData>> getChapterDetail(Book book, long chapterId, final int chapterIndex) {
        // The source is chosen per call: a book with download status 0 reads from the server, any
        // other parses the chapter from the file. In the file, chapterIndex selects the chapter;
        // chapterId is only stamped onto the result.
        return Observable.just(book)
                .flatMap(new Function<Book, ObservableSource<BookChapterData>>() {
                    @Override
                    public ObservableSource<BookChapterData> apply(@NonNull Book book) throws Exception {
                        // Not downloaded: the content comes from the server
                        if (book.getDownloadStatus() == 0) {
                            return getChapterDetailFromServer(book, chapterId, chapterIndex);
                        } else {
                            // If parsing throws, the message is logged and the chapter is loaded
                            // from the server instead. A null result from the plugin takes the
                            // same server route below.
                            try {
                                BookChapterData bookChapterData;
                                synchronized (BookReaderPresenter.this) {
                                    initCEBPlugin(book.getDrm(), book.getPath());
                                    bookChapterData = cebPlugin.parseChapterContent(chapterIndex);
                                }
                                if (bookChapterData != null) {
                                    // Book metadata and the requested id and index are set on the
                                    // parsed chapter before it reaches splitChapterData.
                                    bookChapterData.setAuthor(book.getAuthor());
                                    bookChapterData.setBookId(book.getId());
                                    bookChapterData.setBookName(book.getBookName());
                                    bookChapterData.setLogoUrl(book.getLogoUrl());
                                    bookChapterData.setChapterId(chapterId);
                                    bookChapterData.setChapterIndex(chapterIndex);
                                    return Observable.just(bookChapterData);
                                }
                            } catch (Exception e) {
                                ZQLogger.e(e.getMessage());
                            }
                        }
                        return getChapterDetailFromServer(book, chapterId, chapterIndex);
                    }
                })
                .map(new Function<BookChapterData, List<BookPageData>>() {
                    @Override
                    public List<BookPageData> apply(@NonNull BookChapterData bookChapterData) throws Exception {
                        // The view splits the chapter into pages inside the chain, before the
                        // io_main transformer is applied to the whole chain.
                        return view.splitChapterData(bookChapterData);
                    }
                })
                .compose(RxUtils.<List<BookPageData>>io_main());
    }

    private Observable<BookChapterData> getChapterDetailFromServer(final Book book, long chapterId, final int chapterIndex) {
        // The HTML chapter body is turned into chapter data by HtmlParser. Unlike the file path,
        // chapter id and name come from the server response, while chapterIndex is the caller's
        // value.
        return RetrofitHelper.getInstance().getZqswApis()
                .getBookChapterContent(book.getId(), chapterId)
                .compose(RxUtils.<BookContentBean>handleResult())
                .map(new Function<BookContentBean, BookChapterData>() {
                    @Override
                    public BookChapterData apply(@NonNull BookContentBean bookContentBean) throws Exception {
                        BookChapterData bookChapterData = HtmlParser.parserOnlineChapterContent(bookContentBean.getChapterContent());
                        if (bookChapterData != null) {
                            bookChapterData.setAuthor(book.getAuthor());
                            bookChapterData.setBookId(book.getId());
                            bookChapterData.setBookName(book.getBookName());
                            bookChapterData.setLogoUrl(book.getLogoUrl());
                            bookChapterData.setChapterName(bookContentBean.getChapterName());
                            bookChapterData.setChapterId(bookContentBean.getChapterId());
                            bookChapterData.setChapterIndex(chapterIndex);
                        }
                        return bookChapterData;
                    }
                });
    }
}
