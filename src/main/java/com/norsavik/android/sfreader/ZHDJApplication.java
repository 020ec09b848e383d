/*
 * Starts the app's services once, in order, when the process starts: core set-up in
 * super.onCreate, then build config, the reader module, audio downloads, sharing, and finally the
 * chat client with its session helpers and locale.
 */
package com.norsavik.android.sfreader;

import com.brataro.colin.share.wxapi.ShareApp;
import com.netease.nim.uikit.NimSDKOptionConfig;
import com.netease.nimlib.sdk.NIMClient;
import com.norsavik.android.core.CoreApplication;
import com.norsavik.android.core.download.AudioDownloadManager;
import com.norsavik.android.reader.ReaderApp;
import com.norsavik.android.sfreader.nim.session.ZQNimSessionHelper;
import com.norsavik.android.sfreader.utils.ZQUtils;

/**
 * The app's application: the set-up that nothing else calls.
 */
public class ZHDJApplication extends CoreApplication {

    public static ZHDJApplication getInstance() {
        return (ZHDJApplication) CoreApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ZQUtils.initBuildConfig();
        ReaderApp.register(this);
        AudioDownloadManager.setup(this);
        ShareApp.init(this);
        NIMClient.init(this, null, NimSDKOptionConfig.getSDKOptions(this));
        // Must follow NIMClient.init, because it registers the attachment parser with the chat
        // client's message service.
        ZQNimSessionHelper.init();
        ZQUtils.updateNimLocale(this);
    }
}
