package com.norsavik.android.sfreader.ui.other;

import android.content.Context;
import android.content.Intent;

import com.norsavik.android.sfreader.ui.push.PushMessageUrl;

/**
 * Shows a web page under the given title. It is the push URL page for a page that needs no user
 * parameters, so the URL is loaded as given.
 */
public class H5WebActivity extends PushMessageUrl {

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, H5WebActivity.class);
        intent.putExtra("content_id", url);
        intent.putExtra("content_name", title);
        intent.putExtra("content_common", true);
        context.startActivity(intent);
    }
}
