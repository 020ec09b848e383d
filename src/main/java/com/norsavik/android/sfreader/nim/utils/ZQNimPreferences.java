/*
 * Keeps the chat account, the token and the status bar notification settings in the private
 * "nim_preferences" file. The settings are written as a small JSON object and read back into a new
 * StatusBarNotificationConfig.
 */
package com.norsavik.android.sfreader.nim.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The chat account, its token and the user's status bar notification settings, kept between launches.
 */
public class ZQNimPreferences {

    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";
    private static final String KEY_STATUS_CONFIG = "status_config";

    /**
     * The file is looked up on every call through the app context that ZQNimUtils supplies.
     */
    private static SharedPreferences preferences() {
        return ZQNimUtils.getContext().getSharedPreferences("nim_preferences", Context.MODE_PRIVATE);
    }

    public static void saveUserAccount(String account) {
        // apply() writes to disk in the background, so a read right after this already sees the
        // new value in memory even if the disk write has not finished.
        preferences().edit().putString(KEY_USER_ACCOUNT, account).apply();
    }

    public static void saveUserToken(String token) {
        preferences().edit().putString(KEY_USER_TOKEN, token).apply();
    }

    /** The saved settings, or null when none were saved. */
    public static StatusBarNotificationConfig getStatusConfig() {
        String json = preferences().getString(KEY_STATUS_CONFIG, null);
        if (json == null) {
            return null;
        }
        // Only the five fields below are restored, and every other field keeps the default of a
        // new instance. A key missing from the JSON reads as 0 or false.
        JSONObject object = JSON.parseObject(json);
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationSmallIconId = object.getIntValue("notificationSmallIconId");
        config.ledARGB = object.getIntValue("ledARGB");
        config.ledOnMs = object.getIntValue("ledOnMs");
        config.ledOffMs = object.getIntValue("ledOffMs");
        config.showBadge = object.getBooleanValue("showBadge");
        return config;
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        JSONObject object = new JSONObject();
        object.put("notificationSmallIconId", config.notificationSmallIconId);
        object.put("ledARGB", config.ledARGB);
        object.put("ledOnMs", config.ledOnMs);
        object.put("ledOffMs", config.ledOffMs);
        object.put("showBadge", config.showBadge);
        preferences().edit().putString(KEY_STATUS_CONFIG, object.toJSONString()).apply();
    }
}
