/*
 * Singleton that holds the reader's context and, when constructed, sets up the speech utility with
 * an app id passed through Encryption.decrypt. register first runs the LogUtil and ClientInfoUtil
 * setup and then replaces any existing instance. getInstance builds an instance from
 * CoreApplication on first use but skips those two setup calls.
 */
package com.norsavik.android.reader;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.norsavik.android.core.CoreApplication;
import com.iflytek.cloud.SpeechUtility;
import com.quavivex.android.sfreader.util.ClientInfoUtil;
import com.quavivex.android.util.LogUtil;
import com.pelrotra.sfreader.utils.Encryption;

public class ReaderApp {

    @SuppressLint("StaticFieldLeak")
    private static ReaderApp instance;

    /**
     * Starts false, and nothing in this class changes it.
     */
    public boolean bookReaderSpeechIsIn = false;

    public static ReaderApp getInstance() {
        if (instance == null) {
            instance = new ReaderApp(CoreApplication.getInstance());
        }
        return instance;
    }

    private Context context;

    public Context getContext() {
        return context;
    }

    private ReaderApp(Application context) {
        super();
        // Unlike NimApp, the context is stored as passed, not through getApplicationContext.
        this.context = context;

        initMSC(this.context);
    }

    /**
     * Each call to register creates a new instance, so initMSC runs again every time.
     */
    public static void register(Application context) {
        init(context);
        instance = new ReaderApp(context);
    }

    private void initMSC(Context context) {
        SpeechUtility.createUtility(context, "appid=" + Encryption.decrypt("3536323462636338"));
    }

    private static void init(Context context) {
        LogUtil.init(context.getPackageName(), false, "");
        ClientInfoUtil.init(context);
    }

}
