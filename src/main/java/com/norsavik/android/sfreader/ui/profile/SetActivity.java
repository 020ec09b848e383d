/*
 * Profile settings screen: it shows the account phone number, stores two switch preferences,
 * reports and clears the cache folder, and logs the user out. Opening and destroying the screen
 * each record a user action with a timestamp. Cache size is shown through a Handler: message 0
 * measures the folder again and refreshes the size label. That message is sent after setup, after
 * each tap on the clear-cache row, and after each clear attempt.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.cache.GlobalSharedPreferences;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.utils.FileUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.utils.ZQNimUtils;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.account.ForgetPwdActivity;
import com.norsavik.android.sfreader.ui.widgets.WiperSwitch;
import com.quavivex.android.sfreader.util.CommonUtil;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.File;
import java.io.IOException;

public class SetActivity extends BaseActivity implements WiperSwitch.OnChangedListener {

    private TextView changeBtn;
    private WiperSwitch addBookstoreSwitchBtn;// 书架添加新书
    private WiperSwitch messageSwitchBtn;// 消息推送

    private LinearLayout updatePwdLayout;
    private TextView account;
    private TextView titleTV;

    private View exitBtn;

    /**
     * Preference key for the add-to-bookshelf switch, read with default false.
     */
    private String ADD_BOOKSTORE = "add_bookstore";
    /**
     * Preference key for the push-message switch, read with default true.
     */
    private String PUSH_MSG = "push_message";

    public static void start(Context context){
        Intent intent = new Intent();
        intent.setClass(context, SetActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void setPresenter() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        // Paired with the Profile_Setting_Out record in onDestroy; both store the current time
        // appended to UserAction.TimeStamp.
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Profile_Setting_In,
                UserAction.TimeStamp + System.currentTimeMillis());
        initActivityData();
    }

    protected void initActivityData(){

        initToolBar(getString(R.string.set_system));
        updatePwdLayout = findViewById(R.id.change_pwd_layout);
        updatePwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPwdActivity.start(SetActivity.this);
            }
        });

        account = findViewById(R.id.account_tv);
        String phoneNumber = UserManager.getInstance().getPhoneNumber();
        // The account text is set only for a non-empty number; otherwise the layout's own text
        // stays.
        if (phoneNumber != null && !phoneNumber.isEmpty()){
            account.setText(getResources().getString(R.string.set_account) + phoneNumber);
        }

        titleTV = findViewById(R.id.change_pwd_tv);
        // Login state 1 labels the row as a password change, and any other state labels it as
        // changing the bound phone number. The click opens ForgetPwdActivity either way.
        if (UserManager.getInstance().getLoginState() == 1){
            titleTV.setText(R.string.zqsw_set_change_pwd);
        } else {
            titleTV.setText(R.string.zqsw_set_change_bind_phone_number);
        }

        messageSwitchBtn = findViewById(R.id.push_message_switch);
        addBookstoreSwitchBtn = findViewById(R.id.add_bookstore_switch);
        messageSwitchBtn.setOnChangedListener(this);
        addBookstoreSwitchBtn.setOnChangedListener(this);

        findViewById(R.id.clear_cache_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A size of 0 shows a no-cache toast instead of the confirmation dialog. A
                // measuring error is also reported as 0 and gives the same toast.
                if(0L >= confirmCacheFileSize()){
                    Toast.makeText(SetActivity.this, "暂无缓存！", Toast.LENGTH_LONG).show();
                }else{
                    showClearCacheConfirmDialog();
                }
                // Sent right away, so this refresh runs before the user answers the dialog; a
                // confirmed clear sends another one.
                mH.sendEmptyMessage(0);
            }
        });
        initSwitchBtnData();
        // Queues the first cache size display, which the handler runs after this setup code
        // returns.
        mH.sendEmptyMessage(0);
        changeBtn = findViewById(R.id.change_user);
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeUserActivity.start(SetActivity.this);
            }
        });

        exitBtn = findViewById(R.id.exit_user);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signs out of the NIM service and ZQNimUtils first. exitLogin then runs before
                // guestLogin, so the guest session starts only after the current login has ended,
                // and the screen closes last.
                NIMClient.getService(AuthService.class).logout();
                ZQNimUtils.logout();
                UserManager.getInstance().exitLogin();

                ToastUtil.showToast(SetActivity.this,R.string.logout_success);
                UserManager.getInstance().guestLogin();
                SetActivity.this.finish();
            }
        });
    }

    Dialog mConfirmDialog;
    protected void showClearCacheConfirmDialog(){
        // The dialog is kept in a field so both button listeners can dismiss it; confirming also
        // clears the cache.
        mConfirmDialog = CommonUtil.createSpecialConfirmDialog2(this, R.string.file_state_manage_retrieve, new CommonUtil.ConfirmListener() {
            @Override
            public void onClick(View btnView) {
                mConfirmDialog.dismiss();
                tryToClearCache();
            }
        }, new CommonUtil.CancelListener() {
            @Override
            public void onClick(View btnView) {
                mConfirmDialog.dismiss();
            }
        },R.string.ok, R.string.cancel);
        mConfirmDialog.show();
    }

    protected void tryToClearCache(){
        File file = new File(FileUtils.getMountedCacheDir());
        try {
            // The success toast appears only if deletion throws no IOException. A failure shows
            // nothing, but the size is refreshed in both cases.
            FileUtils.deleteFolderFile(file.getPath(), false);
            Toast.makeText(this, "清除缓存成功！", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
        }
        mH.sendEmptyMessage(0);
    }

    /**
     * Created as a field, this Handler uses the looper of the thread that builds the activity, so
     * updateCacheSize touches views on that thread.
     */
    protected Handler mH = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                updateCacheSize();
            }
        };
    };

    /**
     * Any exception while measuring is caught and reported as a size of 0.
     */
    protected long confirmCacheFileSize(){
        File file = new File(FileUtils.getMountedCacheDir());
        long cacheSize = 0;
        try {
            cacheSize = FileUtils.getFolderSize(file);
        } catch (Exception e) {
        }
        return cacheSize;
    }

    protected void updateCacheSize(){
        TextView cacheSize = (TextView)findViewById(R.id.cache_size_text);
        String cacheSizeStr = FileUtils.FormatFileSize(confirmCacheFileSize());
        // An empty cache formatted as "0B" hides the label instead of showing a zero size.
        if (cacheSizeStr.equals("0B")) {
            cacheSize.setVisibility(View.GONE);
        } else {
            cacheSize.setText(cacheSizeStr);
        }
    }

    private void initSwitchBtnData() {
        // Applies the stored values. When nothing is saved yet, bookshelf additions fall back to
        // off and push messages to on.
        if (GlobalSharedPreferences.getInstance().getSetting(ADD_BOOKSTORE, false)) {
            addBookstoreSwitchBtn.setChecked(true);
        } else {
            addBookstoreSwitchBtn.setChecked(false);
        }

        if (GlobalSharedPreferences.getInstance().getSetting(PUSH_MSG, true)) {
            messageSwitchBtn.setChecked(true);
        } else {
            messageSwitchBtn.setChecked(false);
        }
    }

    @Override
    public void OnChanged(View view, boolean checkState) {
        // One listener serves both switches, so the view is matched by identity. The switch's
        // current checked state is saved under its key and then set again on the switch.
        WiperSwitch ws = (WiperSwitch) view;

        if (ws == addBookstoreSwitchBtn) {
            if (!addBookstoreSwitchBtn.isChecked()) {
                GlobalSharedPreferences.getInstance().setSetting(ADD_BOOKSTORE, false);
                addBookstoreSwitchBtn.setChecked(false);
            } else {
                GlobalSharedPreferences.getInstance().setSetting(ADD_BOOKSTORE, true);
                addBookstoreSwitchBtn.setChecked(true);
            }
        } else if (ws == messageSwitchBtn) {
            if (!messageSwitchBtn.isChecked()) {
                GlobalSharedPreferences.getInstance().setSetting(PUSH_MSG, false);
                messageSwitchBtn.setChecked(false);
            } else {
                GlobalSharedPreferences.getInstance().setSetting(PUSH_MSG, true);
                messageSwitchBtn.setChecked(true);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 0 reloads the phone number into the account
        // label.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            account.setText(getResources().getString(R.string.set_account) + UserManager.getInstance().getPhoneNumber());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Records leaving the settings screen before the base class tears down.
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Profile_Setting_Out,
                UserAction.TimeStamp + System.currentTimeMillis());
        super.onDestroy();
    }
}
