/*
 * Sets up the Umeng share SDK for the given Application: it gets the share API instance, registers
 * WeChat and QQ Zone app credentials, and turns on the SDK's debug mode.
 */
package com.brataro.colin.share.wxapi;

import android.app.Application;
import android.support.multidex.MultiDexApplication;

import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class ShareApp extends MultiDexApplication {

    public static void init(Application application) {

        UMShareAPI.get(application);
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");//微信
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");//QQ
        Config.DEBUG = true;

    }
}
