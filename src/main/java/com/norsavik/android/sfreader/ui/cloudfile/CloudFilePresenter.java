/*
 * Loads one cloud file and its comments through the Retrofit API and delivers the results to the
 * view on the main thread. Comments come in pages of 15 with type code 4, and curpage tracks the
 * last page requested. refreshCommentList resets curpage so the next request is page 1. Every
 * subscription is registered through addDisposable.
 */
package com.norsavik.android.sfreader.ui.cloudfile;

import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.bean.ZQCloudFileBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class CloudFilePresenter extends RxPresenter<CloudFileContract.View> implements CloudFileContract.Presenter {

    private ZQSWApis zqswApis;

    /**
     * Last page requested, 0 before any request; getCommentList increments it before each call.
     */
    private int curpage = 0;

    public CloudFilePresenter() {
        zqswApis = RetrofitHelper.getInstance().getZqswApis();
    }

    public void getCloudFile(long fileId) {
        addDisposable(zqswApis.getCloudFileById(fileId)
                .subscribeOn(Schedulers.io())
                .compose(RxUtils.handleResult())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ZQCloudFileBean>() {
                    @Override
                    public void accept(ZQCloudFileBean zqCloudFileBean) throws Exception {
                        view.onGetCloudFile(zqCloudFileBean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.onNetworkError(throwable);
                    }
                }));
    }

    public void getCommentList(long fileId) {
        curpage++;
        // Snapshot of this request's page; a reply for a page other than the current curpage is
        // dropped, so after a refresh a late answer for an older page cannot overwrite the new
        // list.
        final int page = curpage;
        addDisposable(zqswApis.getCommentlist(fileId, 4L, false, curpage, 15)
                .compose(RxUtils.io_main())
                .compose(RxUtils.handleResult())
                .subscribe(new Consumer<PageDataBean<CommentBean>>() {
                    @Override
                    public void accept(PageDataBean<CommentBean> commentBeanPageDataBean) throws Exception {
                        if (page != curpage) {
                            return;
                        }
                        int total = commentBeanPageDataBean.getTotal();
                        if (total == 0) {
                            view.noCommentData();
                        } else {
                            // For example, with a total of 40, page 2 gives 30 < 40 so more exist,
                            // while page 3 gives 45 and ends the list.
                            boolean hasMore = curpage * 15 < total;
                            view.displayComment(total, commentBeanPageDataBean.getRows(), curpage, hasMore);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.onNetworkError(throwable);
                        // The view also gets noCommentData after an error, so the list leaves its
                        // loading state and the empty label is updated.
                        view.noCommentData();
                    }
                }));
    }

    public void refreshCommentList(long fileId) {
        curpage = 0;
        getCommentList(fileId);
    }
}
