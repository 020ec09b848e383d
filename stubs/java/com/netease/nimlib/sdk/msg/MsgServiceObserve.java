package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
public class MsgServiceObserve {
    final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();
    final List<Observer<List<RecentContact>>> recentObservers = new ArrayList<>();
    final List<Observer<IMMessage>> statusObservers = new ArrayList<>();

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        NIMClient.observe(receiveObservers, observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        NIMClient.observe(recentObservers, observer, register);
    }

    /** A message's sending or attachment status changed. */
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        NIMClient.observe(statusObservers, observer, register);
    }
}
