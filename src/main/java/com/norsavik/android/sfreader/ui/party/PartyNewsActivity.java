package com.norsavik.android.sfreader.ui.party;

import android.content.Context;
import android.content.Intent;

import com.norsavik.android.sfreader.ui.service.ZQServiceInfoActivity;

/**
 * The party news service (app 7): its articles, shown as that service's resource list.
 */
public class PartyNewsActivity extends ZQServiceInfoActivity {

    public static void start(Context context, String appName) {
        Intent intent = new Intent(context, PartyNewsActivity.class);
        intent.putExtra("appId", 7);
        intent.putExtra("appName", appName);
        context.startActivity(intent);
    }
}
