/*
 * Login presenter that turns a temporary token into a chosen enterprise session and then loads the
 * user's NIM account details. getEnterprises fetches the enterprise list. With more than one entry
 * it hands the list to a chooser; with exactly one it stores that enterprise in UserManager and
 * chains into getNimUserInfo, which copies the profile into NimUserManager. Both requests pass
 * through RxUtils io_main and handleResult, report failures to view.onNetworkError and register
 * their subscriptions through addDisposable.
 */
package com.norsavik.android.sfreader.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.model.bean.EnterpriseBean;
import com.norsavik.android.core.model.bean.NimUserInfo;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.core.utils.ZQLogger;
import com.norsavik.android.sfreader.nim.NimUserManager;
import com.norsavik.android.sfreader.ui.account.ChooseEnterpriseActivity;
import com.norsavik.android.sfreader.ui.account.ChooseEnterpriseContract;
import com.norsavik.android.sfreader.ui.account.LoginPresenter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class GuidePresenter extends LoginPresenter {

    public GuidePresenter(Context context) {
        init(context);
    }

    @Override
    public void getEnterprises() {
        // Without a temporary token nothing is requested and nothing is reported.
        if(!TextUtils.isEmpty(UserManager.getInstance().getTempToken())) {
            Disposable enterpriseDispose = api.getEnterpriseList(UserManager.getInstance().getTempToken())
                    .compose(RxUtils.io_main())
                    .compose(RxUtils.handleResult())
                    .subscribe(new Consumer<ArrayList<EnterpriseBean>>() {
                        @Override
                        public void accept(ArrayList<EnterpriseBean> enterpriseBeen) throws Exception {
                            // With several enterprises the user must pick one. A view that already
                            // implements ChooseEnterpriseContract.View is refreshed in place; any
                            // other view triggers ChooseEnterpriseActivity.
                            if (enterpriseBeen.size() > 1) {
                                UserManager.getInstance().setHasMulti(true);
                                if (view instanceof ChooseEnterpriseContract.View) {
                                    ((ChooseEnterpriseContract.View) view).updateData(enterpriseBeen);
                                } else {
                                    ChooseEnterpriseActivity.start(ctx, enterpriseBeen);
                                }
                            } else {
                                UserManager.getInstance().setHasMulti(false);
                                // An empty list only clears hasMulti and leaves the login state
                                // and tokens unchanged.
                                if (enterpriseBeen.size() > 0) {
                                    // Login state 2 moves to 1, and any other state moves to 3.
                                    if (UserManager.getInstance().getLoginState() == 2) {
                                        UserManager.getInstance().setLoginState(1);
                                    } else {
                                        UserManager.getInstance().setLoginState(3);
                                    }
                                    // Clearing the temporary token means a later getEnterprises
                                    // call does nothing until a new one is set.
                                    UserManager.getInstance().setTempToken("");
                                    UserManager.getInstance().setEid(enterpriseBeen.get(0).getId());
                                    UserManager.getInstance().setCompany(enterpriseBeen.get(0).getName());
                                    UserManager.getInstance().setUserToken(enterpriseBeen.get(0).getEnterpriseToken());
                                    // Runs only after the single enterprise's id, name and token
                                    // have been stored.
                                    getNimUserInfo();
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.e("EnterPrise", throwable.toString());
                            view.onNetworkError(throwable);
                        }
                    });
            addDisposable(enterpriseDispose);
        }
    }

    /**
     * 获取网易云信用户信息
     */
    public void getNimUserInfo() {
        // Public and independent of getEnterprises, so it can also be called directly once a
        // session exists.
        Disposable disposable = api.getNimUserInfo()
                .compose(RxUtils.io_main())
                .compose(RxUtils.handleResult())
                .subscribe(new Consumer<NimUserInfo>() {
                    @Override
                    public void accept(NimUserInfo userInfo) throws Exception {
                        // Copies every profile field into the NimUserManager singleton,
                        // overwriting earlier values, including with whatever nulls the response
                        // carries.
                        NimUserManager NUM = NimUserManager.getInstance();
                        NUM.setAccId(userInfo.getAccId());
                        NUM.setToken(userInfo.getToken());
                        NUM.setDepartmentalId(userInfo.getDepartmentalId());
                        NUM.setDepartmentalName(userInfo.getDepartmentalName());
                        NUM.setEid(userInfo.getEid());
                        NUM.setEmail(userInfo.getEmail());
                        NUM.setEnterpriseUserId(userInfo.getEnterpriseUserId());
                        NUM.seteStatus(userInfo.geteStatus());
                        NUM.setMobile(userInfo.getMobile());
                        NUM.setSex(userInfo.getSex());
                        NUM.setUserHead(userInfo.getUserHead());
                        NUM.setUserName(userInfo.getUserName());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ZQLogger.e(GuidePresenter.class.getSimpleName() + throwable.getMessage());
                        view.onNetworkError(throwable);
                    }
                });
        addDisposable(disposable);
    }
}
