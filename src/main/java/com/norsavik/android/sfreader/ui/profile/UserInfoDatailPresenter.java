/*
 * Uploads a new avatar image along two independent paths that start together. The first uploads
 * the file to the app server on the IO scheduler, then syncs the user profile and hands the new
 * head-image URL to the view on the main thread. The second uploads the same file through the NIM
 * NosService and, on success, writes the returned URL into the NIM user's avatar field. The two
 * paths do not wait for each other, and only the first reports back to the view.
 */
package com.norsavik.android.sfreader.ui.profile;

import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.model.bean.NimUserInfo;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.sfreader.nim.utils.ZQNimUserUpdateHelper;
import com.norsavik.android.sfreader.utils.UploadUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class UserInfoDatailPresenter extends RxPresenter<UserInfoDetailContract.View> implements
    UserInfoDetailContract.Presenter {


  @Override
  public void uploadAvatar(File file, String avatarUrl) {

    // This starts first, but its work runs on the IO scheduler, so the call returns at once and
    // the NIM upload below begins in parallel.
    uploadImageToServer(file, avatarUrl);
    //上传到云信服务器
    NIMClient.getService(NosService.class).upload(file, "image/jpeg").
        setCallback(new RequestCallback<String>() {
          @Override
          public void onSuccess(String avatarUrl) {
            //上传成功后，更新用户资料中的头像
            ZQNimUserUpdateHelper.update(UserInfoFieldEnum.AVATAR, avatarUrl,
                new RequestCallbackWrapper<Void>() {
                  @Override
                  public void onResult(int code, Void result, Throwable exception) {

                  }
                });
          }

          @Override
          public void onFailed(int code) {
          }

          @Override
          public void onException(Throwable exception) {
          }
        });
  }

  public void uploadImageToServer(File file, String avatarUrl) {

    addDisposable(Observable.just(file).subscribeOn(Schedulers.io())
        .flatMap(new Function<File, ObservableSource<NimUserInfo>>() {
          @Override
          public ObservableSource<NimUserInfo> apply(File file) throws Exception {
            // Runs on the IO thread set by subscribeOn. The profile sync starts only after
            // uploadFile returns, and any exception thrown in apply goes to the error consumer.
            UploadUtil.uploadFile(file, avatarUrl);
            //再同步服务器资料到本地缓存
            return UserManager.getInstance().doUserInfoSync();
          }
        })
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NimUserInfo>() {
          @Override
          public void accept(NimUserInfo nimUserInfo) throws Exception {
            // Passes the synced profile's head-image URL to the view.
            view.onAvatarUrl(nimUserInfo.getUserHead());
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            view.onNetworkError(throwable);
          }
        }));
  }
}
