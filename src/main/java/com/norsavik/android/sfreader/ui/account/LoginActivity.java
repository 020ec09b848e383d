/*
 * Signs in with phone and password through UserManager and sends the user on by the number of
 * enterprises returned. One enterprise opens the main screen, several open the chooser, and none
 * keeps this screen open with a message. Links open the password reset and activation screens.
 */
package com.norsavik.android.sfreader.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.model.bean.EnterpriseBean;
import com.norsavik.android.core.mvp.BaseView;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;

import java.util.ArrayList;

/**
 * 账号登录：手机号和密码登录，再按所属企业进入主界面或选择企业
 */
public class LoginActivity extends BaseActivity<LoginPresenter<BaseView>> {

    private EditText phoneEt;
    private EditText pwdEt;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolBar(R.string.login_title);
        phoneEt = findViewById(R.id.login_phone_et);
        pwdEt = findViewById(R.id.login_pwd_et);
        findViewById(R.id.login_btn).setOnClickListener(v -> login());
        findViewById(R.id.login_forget_pwd_tv).setOnClickListener(v -> ForgetPwdActivity.start(this));
        findViewById(R.id.login_active_tv).setOnClickListener(v -> ActiveActivity.start(this));
    }

    private void login() {
        String phone = phoneEt.getText().toString().trim();
        String pwd = pwdEt.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
            showToast(R.string.login_input_empty);
            return;
        }
        // Errors from doLogin go to onNetworkError, which shows the server's message or a generic
        // one.
        presenter.addDisposable(UserManager.getInstance().doLogin(phone, pwd)
                .subscribe(list -> onEnterprises(this, list), this::onNetworkError));
    }

    /**
     * 一个企业时已登录该企业：同步用户信息后进入主界面；多个企业时去选择
     */
    static void onEnterprises(Activity activity, ArrayList<EnterpriseBean> list) {
        // ActiveActivity uses this too, and the activity must be a BaseActivity for the toast to
        // work. For example, three enterprises start the chooser and this screen finishes. Zero
        // enterprises show the message and return early, so the screen stays open for another try.
        if (list.size() > 1) {
            ChooseEnterpriseActivity.start(activity, list);
        } else if (list.size() == 1) {
            UserManager.getInstance().getUserInfoFromServer();
            ZQMainActivity.start(activity);
        } else {
            ((BaseActivity) activity).showToast(R.string.login_no_enterprise);
            return;
        }
        activity.finish();
    }

    @Override
    public void setPresenter() {
        // Only the login subscription is held here; detach in onDestroy clears it.
        presenter = new LoginPresenter<>();
    }
}
