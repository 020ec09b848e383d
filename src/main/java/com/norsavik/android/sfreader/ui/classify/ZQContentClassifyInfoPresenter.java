/*
 * Fetches one page of a category's items for ZQContentClassifyInfoFragment. The request runs on
 * the io scheduler and is unwrapped by RxUtils.handleResult. The result is then delivered on the
 * main thread to the view's onGetClassifyInfoContent, and any error goes to onNetworkError. The
 * subscription is registered through addDisposable from RxPresenter.
 */
package com.norsavik.android.sfreader.ui.classify;

import com.norsavik.android.core.model.bean.ZQClassifyInfoBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ZQContentClassifyInfoPresenter extends RxPresenter<ZQContentClassifyInfoContract.View> implements ZQContentClassifyInfoContract.Presenter
{

    private ZQSWApis zqswApis = RetrofitHelper.getInstance().getZqswApis();
    @Override
    public void getClassifyInfoContent(long classifyId, int type, int page, int rows) {
        // Arguments are passed straight through; the view supplies the page number and the type (2
        // or 1).
        addDisposable(zqswApis.selectBooks(classifyId,type,page,rows)
                .subscribeOn(Schedulers.io())
                .compose(RxUtils.<ZQClassifyInfoBean>handleResult())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ZQClassifyInfoBean>() {
                    @Override
                    public void accept(ZQClassifyInfoBean classifyInfoBean) throws Exception {
                        // Runs on the main thread because of observeOn, so the view may touch its
                        // widgets here.
                        view.onGetClassifyInfoContent(classifyInfoBean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.onNetworkError(throwable);
                    }
                }));
    }
}
