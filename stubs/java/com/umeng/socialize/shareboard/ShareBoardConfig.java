package com.umeng.socialize.shareboard;

/**
 * Stand-in: part of a small working replacement of the share SDK (com.umeng.socialize), which the
 * registry doesn't serve. How the share board looks.
 */
public class ShareBoardConfig {

    String cancelButtonText = "取消";
    boolean indicatorVisible = true;

    public ShareBoardConfig setCancelButtonText(String text) {
        cancelButtonText = text;
        return this;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        indicatorVisible = visible;
        return this;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }
}
