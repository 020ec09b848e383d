/*
 * Builds the SDKOptions object for the IM SDK. getSDKOptions creates it, fills in the status-bar
 * notification settings first, then sets storage, thumbnail, user-info, read-receipt and notifier
 * options. The notification settings start from defaults built in code and are merged onto any
 * config saved in ZQNimPreferences. The merged result is written back on every call. The thumbnail
 * size is read from ScreenUtil.screenWidth when the options are built, and user data is supplied
 * through NimUserInfoProvider.
 */
package com.netease.nim.uikit;

import android.content.Context;
import android.graphics.Color;

import com.norsavik.android.core.utils.FileUtils;
import com.norsavik.android.nim.NimApp;
import com.norsavik.android.sfreader.nim.utils.ZQNimPreferences;
import com.norsavik.android.sfreader.ui.ZQStubActivity;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class NimSDKOptionConfig {
    /**
     * 配置云信SDK相关信息
     */
    public static SDKOptions getSDKOptions(Context context) {
        SDKOptions options = new SDKOptions();

        // Runs before the other fields are set, and as a side effect it reads and rewrites the
        // saved notification config in preferences.
        initStatusBarNotificationConfig(options);

        options.sdkStorageRootPath = FileUtils.getNimDir(); // 可选。配置 SDK 的存储根目录
        options.databaseEncryptKey = "YOUR_DATABASE_ENCRYPT_KEY";
        options.preloadAttach = true; // 若项目中不使用到 Attach 可以将这个配置项设置为false 以避免加载 Attach。
        // Fixed when the options are built, so a later change to ScreenUtil.screenWidth does not
        // change it.
        options.thumbnailSize = getImageMaxEdge(); // 用于配置压缩后的略缩图尺寸。
        // The provider is built with the context from NimApp, not with the context passed to this
        // method.
        options.userInfoProvider = new NimUserInfoProvider(NimApp.getInstance().getContext()); // 配置用户信息提供者
        options.messageNotifierCustomization = messageNotifierCustomization;
        options.sessionReadAck = true; // 回执消息。
        options.animatedImageThumbnailEnabled = true; // 开启动图缩略图
        options.asyncInitSDK = true; // 异步初始化SDK
        options.reducedIM = false;
        options.checkManifestConfig = false;
        options.enableTeamMsgAck = true;

        return options;
    }

    /**
     * Keeps the user's saved settings where they exist, but always takes entrance, folding and
     * colour from the code defaults, then saves whichever config won.
     */
    private static void initStatusBarNotificationConfig(SDKOptions options) {
        StatusBarNotificationConfig config = loadStatusBarNotificationConfig();
        //通知栏提醒配置用户可以自己设置
        StatusBarNotificationConfig userConfig = ZQNimPreferences.getStatusConfig();
        // With no saved config, the code defaults are used and saved unchanged.
        if (userConfig != null) {
            userConfig.notificationEntrance = config.notificationEntrance;
            userConfig.notificationFolded = config.notificationFolded;
            userConfig.notificationColor = config.notificationColor;
            config = userConfig;
        }
        //持久化通知栏配置
        ZQNimPreferences.setStatusConfig(config);
        options.statusBarNotificationConfig = config;
    }

    /**
     * Sets only the fields below, so notificationFolded and notificationColor carry whatever the
     * StatusBarNotificationConfig constructor gives into the merge above.
     */
    private static StatusBarNotificationConfig loadStatusBarNotificationConfig() {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = ZQStubActivity.class; // 点击通知栏跳转到该Activity
        config.notificationSmallIconId = R.drawable.ic_launcher_round;
        config.ledARGB = Color.GREEN;
        // The LED stays on for 1000 ms and off for 1500 ms in each cycle.
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        config.showBadge = true;
        return config;
    }

    /**
     * Every method returns null, so each notification text is left to the SDK.
     */
    private static MessageNotifierCustomization messageNotifierCustomization = new MessageNotifierCustomization() {
        @Override
        public String makeNotifyContent(String nick, IMMessage message) {
            return null; // 采用SDK默认文案
        }

        @Override
        public String makeTicker(String nick, IMMessage message) {
            return null; // 采用SDK默认文案
        }

        @Override
        public String makeRevokeMsgTip(String s, IMMessage iMMessage) {
            return null;
        }
    };

    /**
     * 消息内图片按照屏幕宽度大小的一定比例进行缩放
     */
    public static int getImageMaxEdge() {
        // Truncates toward zero; for example, a screen width of 1080 gives 0.515625 × 1080 =
        // 556.875, which becomes 556.
        return (int) (0.515625 * ScreenUtil.screenWidth);
    }

}
