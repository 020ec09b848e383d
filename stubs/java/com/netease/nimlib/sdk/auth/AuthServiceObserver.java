package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
public class AuthServiceObserver {
    private final List<Observer<List<OnlineClient>>> clientObservers = new ArrayList<>();
    private final List<Observer<StatusCode>> statusObservers = new ArrayList<>();
    private StatusCode status = StatusCode.UNLOGIN;

    public void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register) {
        NIMClient.observe(clientObservers, observer, register);
    }

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        NIMClient.observe(statusObservers, observer, register);
    }

    public StatusCode getStatus() {
        return status;
    }

    /** A new status goes to the observers; after a sign-in, the (empty) list of other devices too. */
    public void setStatus(StatusCode status) {
        this.status = status;
        NIMClient.fire(statusObservers, status);
        if (status == StatusCode.LOGINED) {
            NIMClient.fire(clientObservers, new ArrayList<OnlineClient>());
        }
    }
}
