package com.netease.nim.uikit.common.util.sys;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
public class TimeUtil {
    /** A time in minutes, as the app's read times are: 45 gives "45分钟", 135 gives "2小时15分钟". */
    public static String getCostHourAndMin(long minutes) {
        return minutes < 60 ? minutes + "分钟" : minutes / 60 + "小时" + minutes % 60 + "分钟";
    }
}
