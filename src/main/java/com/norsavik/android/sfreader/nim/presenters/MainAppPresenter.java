/*
 * Asks the server for client update info and passes the first entry to the view, or passes the
 * failure to the view's network-error callback. The request is composed with RxUtils.io_main and
 * handleResult, and the subscription is kept through addDisposable from RxPresenter.
 */
package com.norsavik.android.sfreader.nim.presenters;

import com.norsavik.android.core.model.bean.UpdateInfo;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.core.utils.ZQLogger;
import com.norsavik.android.sfreader.nim.contracts.MainAppContract;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 首页app更新检查
 */
public class MainAppPresenter extends RxPresenter<MainAppContract.View> implements MainAppContract.Presenter {

    // 检查app更新
    @Override
    public void updateApp() {
        // The subscription is added to the presenter's disposables rather than held in a field, so
        // nothing here cancels it directly.
        addDisposable(RetrofitHelper.getInstance().getZqswApis().getClientUpdateInfo()
                .compose(RxUtils.io_main())
                .compose(RxUtils.handleResult())
                .subscribe(new Consumer<List<UpdateInfo>>() {
                    @Override
                    public void accept(List<UpdateInfo> updateInfos) throws Exception {
                        //注意此处非空判断
                        if (updateInfos != null && updateInfos.size() > 0) {
                            // Only the first element is used: a null or empty list, or a null
                            // first element, ends the callback without any view call.
                            if (null != updateInfos.get(0)) {
                                view.onAppUpdate(updateInfos.get(0));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Logs with a literal tag string joined directly to the message, then lets
                        // the view show the failure.
                        ZQLogger.e("ContentValues" + throwable.getMessage());
                        view.onNetworkError(throwable);
                    }
                }));
    }

}
