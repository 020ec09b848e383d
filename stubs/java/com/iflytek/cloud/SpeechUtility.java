package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in: part of a small working replacement of the speech synthesis SDK (com.iflytek.cloud),
 * which the registry doesn't serve. Holds the SDK's start-up parameters; synthesizers created
 * before it report a failed init.
 */
public class SpeechUtility {

    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }

    static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
