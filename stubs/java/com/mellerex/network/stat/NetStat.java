package com.mellerex.network.stat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in: a small working replacement of the network statistics SDK (NetStat), which the
 * registry doesn't serve. init records the app's settings; the statistics server that the SDK
 * reports to isn't here, so nothing is sent.
 */
public final class NetStat {

    private static short appId;
    private static int channel, reportPolicy, flags;

    private NetStat() {
    }

    public static void init(Context context, short id, int channelId, int policy, int flag) {
        appId = id;
        channel = channelId;
        reportPolicy = policy;
        flags = flag;
        Log.i("NetStat", context.getPackageName() + ": app " + appId + ", channel " + channel
                + ", report policy " + reportPolicy + ", flags " + flags);
    }
}
