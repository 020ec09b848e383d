/*
 * Sends one change to the signed-in user's profile through the chat SDK's UserService and passes
 * the outcome to the caller's callback.
 */
package com.norsavik.android.sfreader.nim.utils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Updates one field of the signed-in user's chat profile.
 */
public class ZQNimUserUpdateHelper {

    public static void update(UserInfoFieldEnum field, Object value, RequestCallbackWrapper<Void> callback) {
        // The service takes a map of fields; this one holds a single entry and is sized for it.
        Map<UserInfoFieldEnum, Object> fields = new HashMap<>(1);
        fields.put(field, value);
        NIMClient.getService(UserService.class).updateUserInfo(fields).setCallback(callback);
    }
}
