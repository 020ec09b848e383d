package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.LocalServer;
import com.netease.nimlib.sdk.NIMClient;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
/** In the company, everyone who has signed in to chat is everyone's friend. */
public class FriendService {
    public List<String> getFriendAccounts() {
        String me = NIMClient.account();
        List<String> accounts = me == null ? new ArrayList<String>() : LocalServer.get().accounts(me);
        accounts.remove(me);
        return accounts;
    }

    public boolean isMyFriend(String account) {
        return getFriendAccounts().contains(account);
    }
}
