package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.LocalServer;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
/** Profiles kept on the server: an account has one from the company's registration or its first sign-in. */
public class UserService {
    public NimUserInfo getUserInfo(String account) {
        return LocalServer.get().user(account);
    }

    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> list = new ArrayList<>();
        for (String account : accounts) {
            NimUserInfo info = LocalServer.get().user(account);
            if (info != null) {
                list.add(info);
            }
        }
        return InvocationFuture.success(list);
    }

    /** Updates the signed-in account's own profile: 1000 when signed out. */
    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        String me = NIMClient.account();
        if (me == null) {
            return InvocationFuture.failed(1000);
        }
        Object avatar = fields.get(UserInfoFieldEnum.AVATAR);
        LocalServer.get().updateUser(me, null, avatar == null ? null : avatar.toString());
        return InvocationFuture.success(null);
    }
}
