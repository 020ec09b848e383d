package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in: part of a small working replacement of the share SDK (com.umeng.socialize), which the
 * registry doesn't serve. The share targets (other apps) aren't here, so no share waits for an
 * activity result: each ShareAction reports to its listener itself.
 */
public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No share target app was started, so there is no result to hand on.
    }
}
