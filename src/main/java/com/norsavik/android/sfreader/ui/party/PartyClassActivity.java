package com.norsavik.android.sfreader.ui.party;

import android.content.Context;
import android.content.Intent;

import com.norsavik.android.sfreader.ui.service.ZQServiceInfoActivity;

/**
 * The party class service (app 5): its lessons, shown as that service's resource list.
 */
public class PartyClassActivity extends ZQServiceInfoActivity {

    public static void start(Context context, String appName) {
        Intent intent = new Intent(context, PartyClassActivity.class);
        intent.putExtra("appId", 5);
        intent.putExtra("appName", appName);
        context.startActivity(intent);
    }
}
