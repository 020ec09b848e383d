/*
 * Joins an action code and its optional parts with dashes, logs the result under one tag through
 * two loggers, then passes it to the inherited sendData hook.
 */
package com.pelrotra.sfreader.analysis;

import android.text.TextUtils;
import android.util.Log;

import com.quavivex.android.util.LogUtil;

public class CommonAnalysts extends BaseClientAnalysts {
    public static final String TAG = "CommonAnalysts";
    /**
     * 发送信息，用特定的格式描述某个动作的发生，供需要发送的地方调用
     * 
     * @param actionIndex
     *            动作代码，做为抬头使用写死的
     * @param sub1
     *            进来的动作特征码 为空则不加进去
     * @param sub2
     *            附加信息 为空则不加进去
     * @param param3
     *            补充信息 为空则不加进去
     */
    public static void sendAnalysts(String actionIndex, String sub1, String sub2, String param3) {
        StringBuilder content = new StringBuilder(actionIndex);
        if (!TextUtils.isEmpty(sub1)) {
            content.append("-").append(sub1);
        }
        if (!TextUtils.isEmpty(sub2)) {
            content.append("-").append(sub2);
            // param3 sits under the sub2 check, so it is dropped when sub2 is empty: ("A1", "x",
            // "", "z") gives "A1-x", while ("A1", "", "y", "z") gives "A1-y-z".
            if (!TextUtils.isEmpty(param3)) {
                content.append("-").append(param3);
            }
        }
        LogUtil.i(TAG, content.toString());
        Log.d(TAG, content.toString());
        sendData(content.toString());
    }
}
