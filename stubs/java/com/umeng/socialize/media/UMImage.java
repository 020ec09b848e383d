package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in: part of a small working replacement of the share SDK (com.umeng.socialize), which the
 * registry doesn't serve. An image to share, given as a resource.
 */
public class UMImage {

    final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
