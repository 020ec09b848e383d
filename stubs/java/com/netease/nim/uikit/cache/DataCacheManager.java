package com.netease.nim.uikit.cache;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
public class DataCacheManager {
    /** Fetches the members of the signed-in account's teams; the answers come on the main thread. */
    public static void buildDataCacheAsync() {
        TeamDataCache.getInstance().buildCache();
    }

    public static void clearDataCache() {
        TeamDataCache.getInstance().clear();
    }
}
