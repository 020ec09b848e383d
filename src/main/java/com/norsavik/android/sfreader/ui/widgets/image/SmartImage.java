/*
 * Contract for any image source that can produce a bitmap given a Context.
 */
package com.norsavik.android.sfreader.ui.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
    
    /**
     * 返回图片位图
     */
    Bitmap getBitmap(Context context);
    
}
