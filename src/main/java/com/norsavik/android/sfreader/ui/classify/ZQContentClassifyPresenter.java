/*
 * Fetches the category list for a parent id and type. It uses the same pipeline as the item
 * presenter: the request runs on the io scheduler, is unwrapped by RxUtils.handleResult and is
 * observed on the main thread. Success goes to onGetClassifyContent and failure to onNetworkError.
 * The subscription is registered through addDisposable from RxPresenter.
 */
package com.norsavik.android.sfreader.ui.classify;

import com.norsavik.android.core.model.bean.ZQClassifyBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ZQContentClassifyPresenter extends RxPresenter<ZQContentClassifyContract.View> implements ZQContentClassifyContract.Presenter
{
    private ZQSWApis zqswApis = RetrofitHelper.getInstance().getZqswApis();

    @Override
    public void getClassifyContent(long parentId,int type) {
        // ZQContentClassifyMusicFragment calls this with parentId 0 and type 2.
        addDisposable(zqswApis.selectBookClassifyList(parentId,type)
                .subscribeOn(Schedulers.io())
                .compose(RxUtils.<ArrayList<ZQClassifyBean>>handleResult())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<ZQClassifyBean>>() {
                    @Override
                    public void accept(ArrayList<ZQClassifyBean> classifyBeans) throws Exception {
                        // The list may be null or empty here; the view decides what to show in
                        // that case.
                        view.onGetClassifyContent(classifyBeans);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.onNetworkError(throwable);
                    }
                }));
    }
}
