/*
 * Entry activity that copies its launch extras into a new intent for the main screen when
 * SystemParamsUtils reports the app alive, or for the splash screen otherwise, then finishes
 * itself.
 */
package com.norsavik.android.sfreader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norsavik.android.core.utils.SystemParamsUtils;
import com.norsavik.android.sfreader.ui.setting.SplashActivity;

/**
 * 启动判断
 */
public class ZQStubActivity extends BaseActivity {

    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = new Intent();
        // Copying the extras keeps push and tab data for whichever activity starts next.
        intent.putExtras(getIntent());
        if(SystemParamsUtils.checkWhetherAppIsAlive(this)){
            intent.setClass(this, ZQMainActivity.class);
        }else{
            intent.setClass(this, SplashActivity.class);
        }
        startActivity(intent);
        // Finishing right away leaves this activity out of the back stack.
        finish();
    }

    @Override
    public void setPresenter() {

    }
}
