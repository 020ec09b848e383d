package com.norsavik.android.sfreader.nim.utils;

import android.content.Context;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.DataCacheManager;
import com.norsavik.android.nim.NimApp;

/**
 * The chat sign-in of this app: the account, the company's key team and whether chat is signed in.
 */
public class ZQNimUtils {

    private static boolean loggedIn;
    private static String keyTeam;

    public static Context getContext() {
        return NimApp.getInstance().getContext();
    }

    /** Chat is signed in; logout() ends it. */
    public static void setLoginStatus() {
        loggedIn = true;
    }

    public static void setAccount(String account) {
        NimUIKit.setAccount(account);
    }

    public static String getKeyTeam() {
        return keyTeam;
    }

    public static void setKeyTeam(String teamId) {
        keyTeam = teamId;
    }

    /** Forgets the signed-in account and what was fetched for it. */
    public static void logout() {
        loggedIn = false;
        keyTeam = null;
        NimUIKit.setAccount(null);
        DataCacheManager.clearDataCache();
    }
}
