/*
 * Static helpers shared across the app: a holder for the intent that opens the page behind a
 * background push message, image loading through Glide, localized notification texts for the NIM
 * client, and a URL decorator that appends a timestamp and the current user's name and phone.
 */
package com.norsavik.android.sfreader.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.model.bean.UserInfoBean;
import com.norsavik.android.core.model.http.HttpUtils;
import com.norsavik.android.sfreader.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStrings;

/**
 *
 * 工具类
 */
public class ZQUtils {

    /**
     * Set by setPushMessageIntent and read by getPushMessageIntent; it stays until replaced, and
     * is null before the first set.
     */
    static Intent mPushMessageIntent; //后台消息的打开页面跳转intent

    public static void initBuildConfig(){
        HttpUtils.initBuildConfig(true);
    }

    public static void setPushMessageIntent(Intent intent){
        mPushMessageIntent = intent;
    }

    public static Intent getPushMessageIntent(){
        return mPushMessageIntent;
    }

    public static void displayImageAsync(Context context, String url, ImageView img){
        // Glide decodes off the main thread and caches both the original and the resized image on
        // disk.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(img);
    }

    public static void updateNimLocale(Context context){
        // Each text is read from the app's resources, so the NIM notification strings follow the
        // context's current locale.
        NimStrings strings = new NimStrings();
        strings.status_bar_multi_messages_incoming = context.getString(R.string.nim_status_bar_multi_messages_incoming);
        strings.status_bar_image_message = context.getString(R.string.nim_status_bar_image_message);
        strings.status_bar_audio_message = context.getString(R.string.nim_status_bar_audio_message);
        strings.status_bar_custom_message = context.getString(R.string.nim_status_bar_custom_message);
        strings.status_bar_file_message = context.getString(R.string.nim_status_bar_file_message);
        strings.status_bar_location_message = context.getString(R.string.nim_status_bar_location_message);
        strings.status_bar_notification_message = context.getString(R.string.nim_status_bar_notification_message);
        strings.status_bar_ticker_text = context.getString(R.string.nim_status_bar_ticker_text);
        strings.status_bar_unsupported_message = context.getString(R.string.nim_status_bar_unsupported_message);
        strings.status_bar_video_message = context.getString(R.string.nim_status_bar_video_message);
        strings.status_bar_hidden_message_content = context.getString(R.string.nim_status_bar_hidden_message_content);
        NIMClient.updateStrings(strings);
    }

    public static String appendSoJumpParam(String url) {
        // A URL already carrying sojumpparm anywhere is returned unchanged, so calling this twice
        // adds nothing more.
        if (url.contains("sojumpparm"))
            return url;
        StringBuilder bob = new StringBuilder();
        if (url.contains("?"))
            bob.append("&time=" + System.currentTimeMillis());
        else
            bob.append("?time=" + System.currentTimeMillis());
        bob.append("&sojumpparm=");
        //追加格式：time=时间戳&sojumpparm=用户名[手机号]
        UserInfoBean userInfoBean = UserManager.getInstance().getUser();
        String mobile = userInfoBean.getPhoneNumber();
        mobile = TextUtils.isEmpty(mobile) ? "000000000" : mobile;
        String username = userInfoBean.getUserName();
        username = TextUtils.isEmpty(username) ? "unknown" : username;
        bob.append(username)
                .append("[")
                .append(mobile)
                .append("]");
        url += bob.toString();
        return url;
    }
}
