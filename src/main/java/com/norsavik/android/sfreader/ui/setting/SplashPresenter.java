/*
 * Backs the splash screen with two network calls and a background image prefetch. refreshToken
 * stores a new token when one is returned and then reloads user info. getSplash compares the
 * configured start page with the cached splash URL, starts putIntoCache when they differ, and
 * always shows the previously cached URL, so a new image appears from the next launch.
 * putIntoCache downloads the image off the main thread and records its URL only after the download
 * finishes.
 */
package com.norsavik.android.sfreader.ui.setting;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.cache.GlobalSharedPreferences;
import com.norsavik.android.core.model.bean.LoginResultBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.core.utils.SystemParamsUtils;
import com.norsavik.android.core.utils.ZQLogger;
import com.norsavik.android.sfreader.ZHDJApplication;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SplashPresenter extends RxPresenter<SplashContract.View> implements SplashContract.Presenter {

    @Override
    public void refreshToken() {
        addDisposable(RetrofitHelper.getInstance().getZqswApis().refreshToken()
                .compose(RxUtils.io_main()).compose(RxUtils.handleResult()).subscribe(new Consumer<LoginResultBean>() {
                    @Override
                    public void accept(LoginResultBean loginResultBean) throws Exception {
                        // An empty token keeps the current one, but user info is reloaded either
                        // way.
                        if (!TextUtils.isEmpty(loginResultBean.getToken())) {
                            UserManager.getInstance().setUserToken(loginResultBean.getToken());
                        }
                        UserManager.getInstance().getUserInfoFromServer();
                    }
                }
                , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ZQLogger.e(throwable.toString());
                    }
                }));
    }

    @Override
    public void getSplash() {
        addDisposable(RetrofitHelper.getInstance().getZqswApis().getEnterpriseConfigure()
                .compose(RxUtils.io_main()).compose(RxUtils.handleResult())
                .map(config -> {
                    String cacheImageUrl = GlobalSharedPreferences.getInstance().
                            getSetting("splash_imageurl", "");
                    if (!TextUtils.isEmpty(config.getStartPage())
                            && !cacheImageUrl.equals(config.getStartPage())) {
                        putIntoCache(config.getStartPage());
                    }
                    return cacheImageUrl;
                })
                .subscribe(url -> {
                    view.showSplash(url);
                }, throwable -> {
                    ZQLogger.e(throwable.toString());
                }));
    }

    public void putIntoCache(String splashUrl) {
        // Runs on the computation scheduler because Glide's get blocks until the download ends;
        // this subscription is not passed to addDisposable.
        Observable.just(splashUrl)
                .subscribeOn(Schedulers.computation())
                .subscribe(url -> {
                    Glide.with(ZHDJApplication.getInstance().getApplicationContext())
                            .load(url)
                            .downloadOnly(SystemParamsUtils.getScreenWidth(), SystemParamsUtils.getScreenHeight())
                            .get();
                    // Saving the URL after get returns means it is stored only once the download
                    // completes; a failure is logged, leaves the old URL, and the next getSplash
                    // will see the difference and try again.
                    GlobalSharedPreferences.getInstance().setSetting(
                            "splash_imageurl", url);
                }, throwable -> {
                    ZQLogger.e(throwable.toString());
                });
    }
}
