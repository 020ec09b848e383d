package com.netease.nim.uikit.cache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
/** The friends (see FriendService); a friend that signs in for the first time or changes its profile is news. */
public class FriendDataCache {
    public interface FriendDataChangedObserver {
        void onAddedOrUpdatedFriends(List<String> accounts);

        void onDeletedFriends(List<String> accounts);

        void onAddUserToBlackList(List<String> accounts);

        void onRemoveUserFromBlackList(List<String> accounts);
    }

    private static final FriendDataCache INSTANCE = new FriendDataCache();
    private final Map<FriendDataChangedObserver, Observer<List<NimUserInfo>>> observers = new HashMap<>();

    public static FriendDataCache getInstance() {
        return INSTANCE;
    }

    public void registerFriendDataChangedObserver(final FriendDataChangedObserver observer, boolean register) {
        Observer<List<NimUserInfo>> sdkObserver = observers.remove(observer);
        if (sdkObserver != null) {
            NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(sdkObserver, false);
        }
        if (register) {
            sdkObserver = users -> {
                List<String> accounts = new ArrayList<>();
                for (NimUserInfo user : users) {
                    if (isMyFriend(user.getAccount())) {
                        accounts.add(user.getAccount());
                    }
                }
                if (!accounts.isEmpty()) {
                    observer.onAddedOrUpdatedFriends(accounts);
                }
            };
            observers.put(observer, sdkObserver);
            NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(sdkObserver, true);
        }
    }

    public List<String> getMyFriendAccounts() {
        return NIMClient.getService(FriendService.class).getFriendAccounts();
    }

    public boolean isMyFriend(String account) {
        return NIMClient.getService(FriendService.class).isMyFriend(account);
    }
}
