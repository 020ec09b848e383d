package com.netease.nim.uikit.cache;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Collections;
import java.util.List;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
/** Profiles, read from the SDK, whose data is in memory already. */
public class NimUserInfoCache {
    private static final NimUserInfoCache INSTANCE = new NimUserInfoCache();

    public static NimUserInfoCache getInstance() {
        return INSTANCE;
    }

    public NimUserInfo getUserInfo(String account) {
        return NIMClient.getService(UserService.class).getUserInfo(account);
    }

    public void getUserInfoFromRemote(String account, final RequestCallback<NimUserInfo> callback) {
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account))
                .setCallback(callback == null ? null : new RequestCallbackWrapper<List<NimUserInfo>>() {
                    @Override
                    public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                        if (code == 200 && !result.isEmpty()) {
                            callback.onSuccess(result.get(0));
                        } else {
                            callback.onFailed(code == 200 ? 404 : code);
                        }
                    }
                });
    }

    /** The name a friend was given by this user: none are kept, so null. */
    public String getAlias(String account) {
        return null;
    }

    /** The profile's name, else the account. */
    public String getUserDisplayName(String account) {
        NimUserInfo user = getUserInfo(account);
        return user == null || TextUtils.isEmpty(user.getName()) ? account : user.getName();
    }
}
