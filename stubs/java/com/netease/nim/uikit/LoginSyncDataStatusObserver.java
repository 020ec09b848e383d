package com.netease.nim.uikit;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
/** The SDK's data is in memory, so it is in step as soon as the account is signed in. */
public class LoginSyncDataStatusObserver {
    private static final LoginSyncDataStatusObserver INSTANCE = new LoginSyncDataStatusObserver();

    public static LoginSyncDataStatusObserver getInstance() {
        return INSTANCE;
    }

    /** True when the data is in step already; else the observer hears once, at the next sign-in. */
    public boolean observeSyncDataCompletedEvent(final Observer<Void> observer) {
        if (NIMClient.account() != null) {
            return true;
        }
        final AuthServiceObserver auth = NIMClient.getService(AuthServiceObserver.class);
        auth.observeOnlineStatus(new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode status) {
                if (status == StatusCode.LOGINED) {
                    auth.observeOnlineStatus(this, false);
                    observer.onEvent(null);
                }
            }
        }, true);
        return false;
    }
}
