/*
 * Fetches one page of application resources of a given type and passes it to the view. Failures go
 * to the view's onNetworkError. The request runs on an IO thread, RxUtils.handleResult unwraps the
 * response, and the result is delivered on the main thread. The subscription is registered through
 * addDisposable so the base presenter holds it.
 */
package com.norsavik.android.sfreader.ui.service;

import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.bean.ServiceInfoBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ServiceInfoPresenter extends RxPresenter<ServiceInfoContract.View>
        implements ServiceInfoContract.Presenter {
    private ZQSWApis zqswApis;
    public ServiceInfoPresenter() {
        zqswApis = RetrofitHelper.getInstance().getZqswApis();
    }
    /**
     * Keeps no paging state of its own. The caller supplies typeInt, currentPage and pageSize on
     * every call, and nothing stops the same page from being requested twice.
     */
    public void getServiceInfoData(int typeInt, int currentPage, int pageSize) {
        addDisposable(zqswApis.getApplicationResourceList(typeInt, currentPage, pageSize)
                .subscribeOn(Schedulers.io())
                .compose(RxUtils.<PageDataBean<ServiceInfoBean>>handleResult())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageDataBean<ServiceInfoBean>>() {
                    @Override
                    public void accept(PageDataBean<ServiceInfoBean> pageDataBean) throws Exception {
                        view.onGetServiceInfoData(pageDataBean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.onNetworkError(throwable);
                    }
                })
        );
    }
}
