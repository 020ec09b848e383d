package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

/**
 * Stand-in: part of a small working replacement of the share SDK (com.umeng.socialize), which the
 * registry doesn't serve. Reports the board entry picked; share_media is null for an extra button.
 */
public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
