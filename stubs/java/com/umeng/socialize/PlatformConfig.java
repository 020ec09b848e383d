package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in: part of a small working replacement of the share SDK (com.umeng.socialize), which the
 * registry doesn't serve. Holds the app keys of the share platforms; a platform without keys
 * can't be shared to.
 */
public class PlatformConfig {

    static final Map<String, String[]> KEYS = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        KEYS.put("weixin", new String[]{appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        KEYS.put("qq", new String[]{appId, appKey});
    }
}
