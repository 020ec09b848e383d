package com.umeng.socialize.bean;

/**
 * Stand-in: part of a small working replacement of the share SDK (com.umeng.socialize), which the
 * registry doesn't serve. The share platforms the app offers, with the board's label and the key
 * set (PlatformConfig) that each needs.
 */
public enum SHARE_MEDIA {
    WEIXIN("微信", "weixin"),
    WEIXIN_CIRCLE("微信朋友圈", "weixin");

    private final String showWord;
    private final String keySet;

    SHARE_MEDIA(String showWord, String keySet) {
        this.showWord = showWord;
        this.keySet = keySet;
    }

    public String getShowWord() {
        return showWord;
    }

    public String getKeySet() {
        return keySet;
    }
}
