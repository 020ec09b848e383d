/*
 * Keeps bookmarks and notes in step between the server API reached through RetrofitHelper and the
 * local store behind BookDigestsAndNoteManager. Each public method starts one Rx request, passes
 * it through RxUtils.handleResult(), and hands the subscription to addDisposable. Successful
 * responses write server ids or whole lists into the local manager. Every failure is logged; in
 * addition, adding a user bookmark still saves it locally, and adding or updating a note still
 * notifies listeners. The listener list given to the constructor is shared state read only by the
 * note add and update callbacks, which call onBookDigestsChanged after each attempt.
 */
package com.norsavik.android.reader.ui;

import com.norsavik.android.core.model.bean.BookMarkBean;
import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.bean.ShelfBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.core.utils.ZQLogger;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.norsavik.android.reader.readerview.bean.BookMark;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签、笔记 数据同步
 */

public class BookDataPresenter extends RxPresenter {

    /**
     * Used by the addUserDigests and updateUserDigests callbacks. The list is iterated directly,
     * so it must be non-null by the time one of those requests completes. Each entry is told of
     * every note add or update attempt, whether it succeeded or failed.
     */
    private List<BookDigestsAndNoteManager.OnBookMarkDigestsListener> listeners;

    /**
     * Stores the caller's list reference rather than a copy, so listeners added to or removed from
     * that list later are seen by callbacks still pending.
     */
    public BookDataPresenter(List<BookDigestsAndNoteManager.OnBookMarkDigestsListener> listeners) {
        this.listeners = listeners;
    }


    /**
     * 同步服务器的书架书签
     */
    public void synchronizeShelfMarks(){
        // Page 1 with size Integer.MAX_VALUE asks for every shelf bookmark in one call. No
        // observeOn is applied in this chain, so the map step, which writes to the local store, is
        // not moved to the main thread here.
        addDisposable(RetrofitHelper.getInstance().getZqswApis()
                .getShelfBookMarks(1, Integer.MAX_VALUE)
                .compose(RxUtils.handleResult())
                .subscribeOn(Schedulers.io())
                .map(new Function<PageDataBean<ShelfBean>, List<BookMark>>() {
                    @Override
                    public List<BookMark> apply(PageDataBean<ShelfBean> bean) throws Exception {
                        List<BookMark> list = new ArrayList<>();
                        List<ShelfBean> beanList = bean.getRows();
                        // When rows are null, both conversion and the local sync are skipped and
                        // the empty list is returned, so the success log still fires.
                        if (beanList != null) {
                            for (ShelfBean shelfMarkBean : beanList) {
                                list.add(BookMark.parse(shelfMarkBean));
                            }
                            // The whole converted list is synced at once, after every row has been
                            // parsed. If parse or sync throws, the error consumer logs the failure
                            // instead of the success message.
                            BookDigestsAndNoteManager.getInstance().synchronizeBookMarks(list);
                        }
                        return list;
                    }
                })
                .subscribe(new Consumer<List<BookMark>>() {
                    @Override
                    public void accept(List<BookMark> list) throws Exception {
                        ZQLogger.d("服务器书架书签同步完成");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ZQLogger.e("服务器书架书签同步失败");
                    }
                }));
    }


    /**
     * 服务器添加用户书签
     */
    public void addUserBookMark(final BookMark bookMark) {
        // Sends the mark's book id, chapter id, name and JSON form. As in synchronizeShelfMarks,
        // there is subscribeOn(Schedulers.io()) but no observeOn, so the local save in either
        // callback is not switched to the main thread by this chain.
        addDisposable(RetrofitHelper.getInstance().getZqswApis()
                .insertUserBookMark(bookMark.getBookId(), bookMark.getChapterId(),
                        bookMark.getBookMarkName(), bookMark.getBookMarkName(),
                        bookMark.toJson())
                .compose(RxUtils.handleResult())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long id) throws Exception {
                        // The id returned by the server is stored on the mark before the local
                        // save, so the local record carries its server id.
                        bookMark.setServerId(id);
                        BookDigestsAndNoteManager.getInstance().saveBookMark(bookMark);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ZQLogger.e("服务器用户书签上传失败");
                        // On failure the mark is still saved locally, without a server id from
                        // this call, so a user bookmark is kept even when the upload fails.
                        BookDigestsAndNoteManager.getInstance().saveBookMark(bookMark);
                    }
                }));
    }

    /**
     * 服务器删除用户书签
     */
    public void deleteUserBookMark(List<BookMark> bookMarkList) {
        // Joins server ids with commas and no trailing comma. Ids 5, 9 and 12 give "5,9,12", a
        // single mark gives just its id, and an empty list sends the request with nothing
        // appended.
        String bookIds = "";
        for (int i = 0; i < bookMarkList.size(); i++) {
            bookIds += bookMarkList.get(i).getServerId();
            if (i < bookMarkList.size() - 1) {
                bookIds += ",";
            }
        }
        // Only the server copies are deleted here. The success callback does nothing, failures are
        // only logged, and nothing local is removed by this method.
        addDisposable(RetrofitHelper.getInstance().getZqswApis()
                .deleteUserBookMark(bookIds)
                .compose(RxUtils.handleResult())
                .compose(RxUtils.<String>io_main())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String id) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ZQLogger.e("服务器用户书签删除失败");
                    }
                }));
    }


    /**
     * 删除整本书下的用户书签
     */
    public void deleteBookMarkByBookId(long bookId) {
        // Removes all of one book's user bookmarks on the server in a single request keyed by book
        // id. As with deleteUserBookMark, the local store is untouched and the result is ignored.
        addDisposable(RetrofitHelper.getInstance().getZqswApis()
                .deleteUserBookMarkByBookId(bookId)
                .compose(RxUtils.handleResult())
                .compose(RxUtils.<String>io_main())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ZQLogger.e("服务器用户整本书签删除失败");
                    }
                }));
    }

    /**
     * 添加系统书签
     */
    public void addSystemBookMark(final BookMark bookMark) {
        // Unlike addUserBookMark, this chain uses RxUtils.io_main(), and a failed request saves
        // nothing locally. This method stores a system mark locally only after the server returns
        // its id.
        addDisposable(RetrofitHelper.getInstance().getZqswApis()
                .insertSystemBookMark(bookMark.getBookId(), bookMark.getChapterId(),
                        bookMark.getBookMarkName(), bookMark.getBookMarkName(),
                        bookMark.toJson())
                .compose(RxUtils.handleResult())
                .compose(RxUtils.<Long>io_main())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long id) throws Exception {
                        bookMark.setServerId(id);
                        BookDigestsAndNoteManager.getInstance().saveSystemBookMark(bookMark);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ZQLogger.e("服务器系统书签添加失败");
                    }
                }));
    }


    /**
     * 刷新系统书签
     */
    @SuppressWarnings("all")
    public void syncSystemMark(long bookId) {
        // Asks for page 1 with page size 1, so at most one system bookmark, the first row
        // returned, is considered for the book.
        addDisposable(RetrofitHelper.getInstance().getZqswApis()
                .getSystemBookMarkList(bookId, 1, 1)
                .compose(RxUtils.handleResult())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<PageDataBean<BookMarkBean>>() {
                    @Override
                    public void accept(PageDataBean<BookMarkBean> pageDataBean) throws Exception {
                        // Null page data, null rows or an empty page leave the local store
                        // unchanged.
                        if (pageDataBean != null && pageDataBean.getRows() != null && pageDataBean.getRows().size() > 0) {
                            BookMark bookMark = BookMark.parse(pageDataBean.getRows().get(0));
                            // A parsed mark whose server id is 0 or less is ignored. An accepted
                            // mark is set to type 0 before syncing, whereas BookMarkPresenter
                            // stores user marks as type 1.
                            if (bookMark.getServerId() > 0) {
                                bookMark.setBookMarkType(0);
                                BookDigestsAndNoteManager.getInstance().synchronizeBookMark(bookMark);
                            }

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ZQLogger.e("更新服务器系统书签失败");
                    }
                }));
    }


    /**
     * 服务器添加用户笔记
     */
    public void addUserDigests(final BookDigests bookDigests) {
        // Sends the book id, chapter id, message, content and JSON form of the note.
        addDisposable(RetrofitHelper.getInstance().getZqswApis()
                .insertUserBookNote(bookDigests.getBookId(), bookDigests.getChapterId(),
                        bookDigests.getMsg(), bookDigests.getContent(),
                        bookDigests.toJson())
                .compose(RxUtils.handleResult())
                .compose(RxUtils.<Long>io_main())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long id) throws Exception {
                        // Stores the server id on the note, writes it to the local store through
                        // updateDigests, then notifies every listener.
                        bookDigests.setServerId(id);
                        BookDigestsAndNoteManager.getInstance().updateDigests(bookDigests);
                        for (BookDigestsAndNoteManager.OnBookMarkDigestsListener listener : listeners) {
                            listener.onBookDigestsChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Listeners are notified even on failure. The note keeps its previous
                        // server id, so if that was -1, a later updateUserDigests call goes back
                        // through addUserDigests.
                        for (BookDigestsAndNoteManager.OnBookMarkDigestsListener listener : listeners) {
                            listener.onBookDigestsChanged();
                        }

                        ZQLogger.e("服务器用户笔记添加失败");
                    }
                }));
    }

    /**
     * 服务器更新用户笔记
     */
    public void updateUserDigests(final BookDigests bookDigests) {
        // A server id of -1 is treated as a note not yet on the server. Id -1 turns the update
        // into addUserDigests, while id 42 sends an update for server note 42.
        if (bookDigests.getServerId() == -1) {
            addUserDigests(bookDigests);
            return;
        }
        addDisposable(RetrofitHelper.getInstance().getZqswApis()
                .updateUserBookNote(bookDigests.getServerId(),
                        bookDigests.getMsg(), bookDigests.getContent(),
                        bookDigests.toJson())
                .compose(RxUtils.handleResult())
                .compose(RxUtils.<Long>io_main())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long id) throws Exception {
                        // The returned id overwrites the note's server id in memory only. Unlike
                        // addUserDigests, this method does not call updateDigests, so it writes
                        // nothing to the local store.
                        bookDigests.setServerId(id);
                        for (BookDigestsAndNoteManager.OnBookMarkDigestsListener listener : listeners) {
                            listener.onBookDigestsChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ZQLogger.e("服务器用户笔记更新失败");
                        for (BookDigestsAndNoteManager.OnBookMarkDigestsListener listener : listeners) {
                            listener.onBookDigestsChanged();
                        }
                    }
                }));
    }

    /**
     * 服务器删除用户笔记
     */
    public void deleteUserDigests(BookDigests bookDigests) {
        // Deletes by the note's server id. The result is ignored and only failures are logged; the
        // local store is not touched here.
        addDisposable(RetrofitHelper.getInstance().getZqswApis()
                .deleteUserBookNote(bookDigests.getServerId())
                .compose(RxUtils.handleResult())
                .compose(RxUtils.<String>io_main())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String id) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ZQLogger.e("服务器用户笔记删除失败");
                    }
                }));
    }

}
