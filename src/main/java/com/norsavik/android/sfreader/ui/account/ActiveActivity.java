/*
 * Reuses the password reset screen to activate an account. It retitles the screen and its button,
 * and once the password is set it signs in with that password and routes the user by the
 * enterprises returned.
 */
package com.norsavik.android.sfreader.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.norsavik.android.core.UserManager;
import com.norsavik.android.sfreader.R;

/**
 * 激活账号：手机验证码校验、设置密码后以该账号登录
 */
public class ActiveActivity extends ForgetPwdActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ActiveActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBar(R.string.active_title);
        ((TextView) findViewById(R.id.forget_submit_btn)).setText(R.string.active_submit);
        // Clears the phone number that ForgetPwdActivity fills in when the login state is 1.
        phoneEt.setText("");
    }

    @Override
    protected void onPasswordSet(String phone, String pwd) {
        presenter.addDisposable(UserManager.getInstance().doLogin(phone, pwd)
                .subscribe(list -> LoginActivity.onEnterprises(this, list), this::onNetworkError));
    }
}
