/*
 * Fetches one enterprise news article and pages through its comments on io threads, delivering
 * results on the main thread to the attached view. curpage is shared by both comment methods:
 * refreshCommentList resets it so the next request asks for page 1, and getCommentList moves it
 * one page forward before each request. Every subscription is registered with addDisposable.
 */
package com.norsavik.android.sfreader.ui.news;

import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.bean.ZQEnterpriseNewsBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class EnterpriseNewsPresenter extends RxPresenter<EnterpriseNewsContract.View> implements EnterpriseNewsContract.Presenter {

    private ZQSWApis zqswApis;

    {
        zqswApis = RetrofitHelper.getInstance().getZqswApis();
    }

    public void getEnterpriseNews(long id) {
        // The article request is subscribed on the io scheduler, passed through
        // RxUtils.handleResult, and observed on the main thread before reaching the view.
        Disposable disposable = zqswApis.getEnterpriseNewsById(id)
                .subscribeOn(Schedulers.io())
                .compose(RxUtils.handleResult())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ZQEnterpriseNewsBean>() {
                               @Override
                               public void accept(ZQEnterpriseNewsBean entity) throws Exception {
                                   view.onGetEnterpriseNews(entity);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   view.onNetworkError(throwable);
                               }
                           }
                );
        addDisposable(disposable);
    }

    /**
     * Starts at 1 and is increased before each request, so calling getCommentList without a
     * refresh first requests page 2.
     */
    private int curpage = 1;

    public void getCommentList(long id) {
        curpage++;
        // The page number is captured so that an earlier response arriving after a newer request
        // is dropped.
        final int page = curpage;
        // Each request asks for 15 comments; the 2L and false arguments are passed through as
        // given.
        Disposable disposable = zqswApis.getCommentlist(id, 2L, false, curpage, 15)
                .compose(RxUtils.io_main())
                .compose(RxUtils.handleResult())
                .subscribe(new Consumer<PageDataBean<CommentBean>>() {
                    @Override
                    public void accept(PageDataBean<CommentBean> pageDataBean) throws Exception {
                        // Example: a refresh makes page 1 and a load-more makes page 2; if page
                        // 1's response arrives after that, page is 1 and curpage is 2, so it is
                        // ignored.
                        if (page != curpage) {
                            return;
                        }
                        int total = pageDataBean.getTotal();
                        if (total == 0) {
                            // A total of 0 goes to noCommentData instead of displayComment, so the
                            // view gets no empty page.
                            view.noCommentData();
                        } else {
                            // Example with 15 per page: total 40 on page 2 gives 30 < 40, more to
                            // load; page 3 gives 45 < 40, none left.
                            boolean hasMore = curpage * 15 < total;
                            view.displayComment(total, pageDataBean.getRows(), curpage, hasMore);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.onNetworkError(throwable);
                        // After the error is shown, noCommentData resets the empty label and the
                        // list's load-more state.
                        view.noCommentData();
                    }
                });
        addDisposable(disposable);
    }

    public void refreshCommentList(long id) {
        // Set to 0 because getCommentList increases it first, so the request asks for page 1.
        curpage = 0;
        getCommentList(id);
    }
}
