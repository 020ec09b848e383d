/*
 * Requests the client update list and passes only its first entry to the view. Nothing is shown
 * when the list is null or empty, or when the first entry is null. Errors are logged with the
 * class tag and sent to onNetworkError. The subscription is registered with addDisposable.
 */
package com.norsavik.android.sfreader.ui.profile;

import com.norsavik.android.core.model.bean.UpdateInfo;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.core.utils.ZQLogger;

import io.reactivex.functions.Consumer;

import java.util.List;

public class UpdatePresenter extends RxPresenter<UpdateContract.View> {
    /**
     * Prefixed to the error message in the log with no separator between them.
     */
    private String TAG = UpdatePresenter.class.getSimpleName();

    public void getUpdateInfo() {
        addDisposable(RetrofitHelper.getInstance()
                .getZqswApis()
                .getClientUpdateInfo()
                .compose(RxUtils.io_main())
                .compose(RxUtils.handleResult())
                .subscribe(new Consumer<List<UpdateInfo>>() {
                    @Override
                    public void accept(List<UpdateInfo> list) throws Exception {
                        // Only index 0 is used; later entries are ignored.
                        if (list != null && list.size() > 0 && list.get(0) != null) {
                            view.displayUpdateInfo(list.get(0));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ZQLogger.e(TAG + throwable.getMessage());
                        view.onNetworkError(throwable);
                    }
                }));
    }


}
