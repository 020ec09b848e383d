package com.norsavik.android.sfreader.nim.presenters;

import android.content.Context;
import android.text.TextUtils;

import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.model.bean.NimUserInfo;
import com.norsavik.android.core.model.bean.UpdateInfo;
import com.norsavik.android.core.model.bean.UserReaderInfoBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.core.utils.ZQLogger;
import com.norsavik.android.sfreader.nim.contracts.NimUserInfoContract;
import com.norsavik.android.sfreader.ui.account.LoginPresenter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class NimUserInfoPresenter extends LoginPresenter<NimUserInfoContract.View> {

    private String TAG = NimUserInfoPresenter.class.getSimpleName();

    public NimUserInfoPresenter(Context ctx) {
        super();
        init(ctx);
    }

    /**
     * 获取云信用户信息
     */
    public void getNimUserInfo() {
        // With no logged-in user token, no request is sent and the view gets no callback at all.
        if (TextUtils.isEmpty(UserManager.getInstance().getUserToken())) {
            return;
        }
        Disposable disposable = RetrofitHelper.getInstance().getZqswApis().getNimUserInfo()
                .compose(RxUtils.io_main())
                .compose(RxUtils.handleResult())
                .subscribe(new Consumer<NimUserInfo>() {
                    @Override
                    public void accept(NimUserInfo userInfo) throws Exception {
                        // Both callbacks call view directly, so a view must be attached whenever a
                        // response can still arrive.
                        view.displayUserInfo(userInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ZQLogger.e(TAG + throwable.getMessage());
                        view.onNetworkError(throwable);
                    }
                });
        // Kept with the presenter's other subscriptions instead of in a local field.
        addDisposable(disposable);
    }

    public void getUpdateInfo() {
        Disposable disposable = RetrofitHelper.getInstance().getZqswApis().getClientUpdateInfo()
                .compose(RxUtils.io_main())
                .compose(RxUtils.handleResult())
                .subscribe(new Consumer<List<UpdateInfo>>() {
                    @Override
                    public void accept(List<UpdateInfo> updateInfo) throws Exception {
                        // Only the first entry is shown. A null or empty list, or a null first
                        // entry, leaves the view untouched.
                        if (updateInfo != null && updateInfo.size() > 0 && updateInfo.get(0) != null) {
                            view.displayUpdateInfo(updateInfo.get(0));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ZQLogger.e(TAG + throwable.getMessage());
                        view.onNetworkError(throwable);
                    }
                });
        addDisposable(disposable);
    }

    /**
     * 获取用户阅读信息
     */
    public void getReadInfo() {
        Disposable disposable = RetrofitHelper.getInstance().getZqswApis().userReadInfo()
                .compose(RxUtils.io_main())
                .compose(RxUtils.handleResult())
                .subscribe(new Consumer<UserReaderInfoBean>() {
                    @Override
                    public void accept(UserReaderInfoBean userReaderInfoBean) throws Exception {
                        view.displayHeader(userReaderInfoBean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Unlike the other two requests, this failure is passed on without being
                        // logged.
                        view.onNetworkError(throwable);
                    }
                });
        addDisposable(disposable);
    }
}
