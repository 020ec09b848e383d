package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
/** System messages (requests to approve) never arise here: invitees join teams at once, so the count stays 0. */
public class SystemMessageObserver {
    private final List<Observer<Integer>> unreadObservers = new ArrayList<>();

    public void observeUnreadCountChange(Observer<Integer> observer, boolean register) {
        NIMClient.observe(unreadObservers, observer, register);
    }
}
