/*
 * Holds a shared popup window and context in static fields.
 */
package com.norsavik.android.sfreader.nim.activity;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * 更多操作弹窗
 */

public class ZQNimOptionPopWindow {
    static PopupWindow mWindow;
    static Context mContext;

}
