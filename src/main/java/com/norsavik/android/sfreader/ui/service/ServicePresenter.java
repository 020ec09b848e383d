/*
 * Loads the list of service categories for ServiceFragment. getServiceData sends the request, and
 * the result or error comes back through onGetServiceData or onNetworkError on the main thread.
 */
package com.norsavik.android.sfreader.ui.service;

import com.norsavik.android.core.model.bean.ZQServiceBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ServicePresenter extends RxPresenter<ServiceContract.View> implements ServiceContract.Presenter {
    private ZQSWApis zqswApis;
    public ServicePresenter() {
        zqswApis = RetrofitHelper.getInstance().getZqswApis();
    }

    @Override
    public void getServiceData() {
        // The network call runs on the IO scheduler and the callbacks run on the main thread,
        // which the fragment needs because it changes views. handleResult unwraps the response to
        // the category list. Each call adds a new subscription, so quick repeated pulls can leave
        // several requests running at once.
        addDisposable(zqswApis.getApplicationTypeList()
                .subscribeOn(Schedulers.io())
                .compose(RxUtils.<ArrayList<ZQServiceBean>>handleResult())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<ZQServiceBean>>() {
                    @Override
                    public void accept(ArrayList<ZQServiceBean> datas) throws Exception {
                        view.onGetServiceData(datas);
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
