package com.netease.nim.uikit.common.util.string;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
public class StringUtil {
    /** Null, empty or only blanks. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
