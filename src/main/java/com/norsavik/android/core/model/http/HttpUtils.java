/*
 * Holds the API base address and a cached device and app version string. initBuildConfig rewrites
 * the static norsavik_url, so it must run before any code reads that field. getClientVersion
 * builds its string once and then returns the cached copy.
 */
package com.norsavik.android.core.model.http;

import android.os.Build;
import android.text.TextUtils;

import com.norsavik.android.core.CoreApplication;
import com.norsavik.android.core.utils.SystemParamsUtils;

public class HttpUtils {
    public static String norsavik_url = "http://api.books.example/";
    private static String clientVersion = "";

    public static void initBuildConfig(boolean isOnline) {
        norsavik_url = isOnline ? "http://api.books.example/" : "http://203.0.113.2:8115/";
        // A setting points the app at another server, such as a stand-in on this machine.
        norsavik_url = System.getProperty("norsavik.api.url", norsavik_url);

    }

    public static String getClientVersion() {
        // An empty cache means the string is not built yet. The first call fills it, and later
        // calls skip the device and version lookups.
        if (TextUtils.isEmpty(clientVersion)) {
            String manufacturer = Build.MANUFACTURER;
            if (TextUtils.isEmpty(manufacturer)) {
                manufacturer = "TYYD";
            }
            String model = Build.MODEL;
            if (TextUtils.isEmpty(model)) {
                model = "ZHDJ";
            }

            String versionName = SystemParamsUtils.getAppVersionName(CoreApplication.getInstance().getApplicationContext());
            // For maker M, model X, release 10 and version 1.2, this gives
            // M_X_Android_10|common|1.2.
            clientVersion = manufacturer + "_" + model + "_Android_" + Build.VERSION.RELEASE + "|common|" + versionName;
        }
        return clientVersion;
    }
}
