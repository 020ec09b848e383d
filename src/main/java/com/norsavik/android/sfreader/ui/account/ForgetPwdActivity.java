/*
 * Resets a password by phone. The user asks for a verification code, which locks the button for 60
 * seconds, and then submits phone, code and new password to the API. Success goes to the
 * onPasswordSet hook, which subclasses override, and the presenter holds every subscription.
 */
package com.norsavik.android.sfreader.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.mvp.BaseView;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

/**
 * 找回/修改密码：手机验证码校验后设置新密码
 */
public class ForgetPwdActivity extends BaseActivity<LoginPresenter<BaseView>> {

    /**
     * Protected so that ActiveActivity can clear it.
     */
    protected EditText phoneEt;
    private EditText codeEt;
    private EditText pwdEt;
    private TextView codeBtn;

    public static void start(Context context) {
        Intent intent = new Intent(context, ForgetPwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initToolBar(R.string.forget_pwd_title);
        phoneEt = findViewById(R.id.forget_phone_et);
        codeEt = findViewById(R.id.forget_code_et);
        pwdEt = findViewById(R.id.forget_pwd_et);
        codeBtn = findViewById(R.id.forget_get_code_btn);
        codeBtn.setOnClickListener(v -> getVerify());
        findViewById(R.id.forget_submit_btn).setOnClickListener(v -> submit());
        // When the login state is 1, the stored phone number is filled in.
        if (UserManager.getInstance().getLoginState() == 1) {
            phoneEt.setText(UserManager.getInstance().getPhoneNumber());
        }
    }

    private void getVerify() {
        String phone = phoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.forget_phone_empty);
            return;
        }
        // The button is disabled while the request runs, so the code cannot be requested twice. An
        // error enables it again, while success leaves it to the countdown.
        codeBtn.setEnabled(false);
        // Success is signalled by completion, not by an item, so the item handler is empty.
        presenter.addDisposable(presenter.api.getVerify(phone).compose(RxUtils.io_main()).compose(RxUtils.handleResult())
                .subscribe(o -> { }, throwable -> {
                    codeBtn.setEnabled(true);
                    onNetworkError(throwable);
                }, () -> {
                    showToast(R.string.forget_code_sent);
                    countDown();
                }));
    }

    /**
     * 60 秒后可重新获取验证码
     */
    private void countDown() {
        // Emits 1 to 60, the first at once and then one each second, so the label counts from 59
        // down to 0. It completes about 59 seconds later, and then the button is enabled and
        // relabelled.
        presenter.addDisposable(Observable.intervalRange(1, 60, 0, 1, TimeUnit.SECONDS)
                .compose(RxUtils.io_main())
                .subscribe(second -> codeBtn.setText(getString(R.string.forget_code_wait, 60 - second)),
                        throwable -> { }, () -> {
                            codeBtn.setEnabled(true);
                            codeBtn.setText(R.string.forget_get_code);
                        }));
    }

    private void submit() {
        String phone = phoneEt.getText().toString().trim();
        String code = codeEt.getText().toString().trim();
        // The password is not trimmed, so spaces around it count, while the phone number and the
        // code are trimmed.
        String pwd = pwdEt.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd)) {
            showToast(R.string.login_input_empty);
            return;
        }
        // Success is again the completion, which passes phone and password to onPasswordSet.
        presenter.addDisposable(presenter.api.forgetPassWord(phone, pwd, code).compose(RxUtils.io_main())
                .compose(RxUtils.handleResult())
                .subscribe(o -> { }, this::onNetworkError, () -> onPasswordSet(phone, pwd)));
    }

    /**
     * 新密码已生效
     */
    protected void onPasswordSet(String phone, String pwd) {
        // By default the screen shows a toast and closes; ActiveActivity signs in instead.
        showToast(R.string.forget_pwd_success);
        finish();
    }

    @Override
    public void setPresenter() {
        presenter = new LoginPresenter<>();
        // init supplies presenter.api, which getVerify and submit both use.
        presenter.init(this);
    }
}
