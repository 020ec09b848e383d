package com.netease.nim.uikit.uinfo;

import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
/** Names of users, and the observers of profile changes. */
public class UserInfoHelper {
    private static final Map<UserInfoObservable.UserInfoObserver, Observer<List<NimUserInfo>>> observers = new HashMap<>();

    public static synchronized void registerObserver(final UserInfoObservable.UserInfoObserver observer) {
        if (!observers.containsKey(observer)) {
            Observer<List<NimUserInfo>> sdkObserver = users -> {
                List<String> accounts = new ArrayList<>();
                for (NimUserInfo user : users) {
                    accounts.add(user.getAccount());
                }
                observer.onUserInfoChanged(accounts);
            };
            observers.put(observer, sdkObserver);
            NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(sdkObserver, true);
        }
    }

    public static synchronized void unregisterObserver(UserInfoObservable.UserInfoObserver observer) {
        Observer<List<NimUserInfo>> sdkObserver = observers.remove(observer);
        if (sdkObserver != null) {
            NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(sdkObserver, false);
        }
    }

    public static String getUserDisplayName(String account) {
        return NimUserInfoCache.getInstance().getUserDisplayName(account);
    }
}
