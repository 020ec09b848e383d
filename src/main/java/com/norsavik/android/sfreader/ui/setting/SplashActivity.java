/*
 * Runs the launch screen: it records a push-message intent, shows a cached splash image for login
 * state 2, then asks for phone-state and storage permissions. Granting them calls gotoNext, which
 * either logs in as guest or asks the presenter to refresh the token and fetch splash settings,
 * and then after two seconds opens the guide on first launch or the main screen otherwise. Denial
 * shows a toast and closes the screen. onActivityResult handles returning from request 1001 by
 * checking the permissions again, and onDestroy disposes the pending timer.
 */
package com.norsavik.android.sfreader.ui.setting;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.cache.GlobalSharedPreferences;
import com.norsavik.android.reader.R;
import com.norsavik.android.sfreader.permission.PermissionActivity;
import com.norsavik.android.sfreader.permission.PermissionManager;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.utils.ZQUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 启动闪屏类
 */

public class SplashActivity extends PermissionActivity<SplashContract.Presenter>
        implements SplashContract.View {
    /**
     * Permissions requested at launch and re-checked in onActivityResult.
     */
    private final static String[] PERMISSIONS;

    static {
        String[] temp = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PERMISSIONS = temp;
    }

    private ImageView bgView;
    private Disposable timerDisposable;

    @Override
    protected void onDestroy() {
        // The timer only exists once gotoNext has run; disposing it stops the delayed navigation
        // from firing after the screen is destroyed.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        bgView = findViewById(R.id.splash_bg_view);
        handleIntent();
        // In login state 2 the image comes straight from the cached URL, because gotoNext skips
        // the presenter's getSplash in that state; in other states showSplash is reached through
        // the presenter.
        if (UserManager.getInstance().getLoginState() == 2) {
            String imageUrl = GlobalSharedPreferences.getInstance().
                    getSetting("splash_imageurl", "");
            showSplash(imageUrl);
        }
        //初始化权限
        createPermissionRequest();
    }

    private void handleIntent() {
        Intent intent=getIntent();
        if (intent!=null){
            // The push intent is stored only when the from_push_message flag is true.
            boolean isFromMessage=intent.getBooleanExtra("from_push_message",false);
            Intent pushMessageIntent=intent.getParcelableExtra("from_push_intent");
            if (isFromMessage){
                ZQUtils.setPushMessageIntent(pushMessageIntent);
            }
        }
    }

    private void createPermissionRequest() {
        // Request code 1001 must match the check in onActivityResult; the three callbacks handle
        // grant, denial and dismissal of the explanation dialog, the last two closing the screen.
        createPermissionBuilderAndRequest(1001,
                R.string.message_acquire_phone,
                R.string.message_acquire_phone,
                (permissionBuilder, permissions) -> {
                    gotoNext();
                },
                (permissionBuilder, permissions) -> {
                    Toast.makeText(SplashActivity.this, R.string.message_permission_not_full, Toast.LENGTH_SHORT).show();
                    finish();
                },
                (dialogInterface, i) -> finish()
                , PERMISSIONS);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Below API level M nothing happens on return; from M on, granted permissions continue to
        // gotoNext, and missing ones start the request again.
        if (requestCode == 1001) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionManager.hasPermissions(this, PERMISSIONS)) {
                    gotoNext();
                } else {
                    createPermissionRequest();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setPresenter() {
        presenter = new SplashPresenter();
    }

    public void gotoNext() {
        // Login state 2 only performs a guest login; other states refresh the token and fetch the
        // splash configuration.
        if (UserManager.getInstance().getLoginState() == 2) {
            UserManager.getInstance().guestLogin();
        } else {
            presenter.refreshToken();
            presenter.getSplash();
        }
        // The two-second delay keeps the splash visible; results are observed on the main thread
        // because the callback starts activities.
        timerDisposable = Observable.timer(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // The first launch goes to the guide and finishes here; later launches go
                        // through gotoMainActivity, which also finishes this screen.
                        boolean isFirstIn = GlobalSharedPreferences.getInstance().isFirstIn();
                        if (isFirstIn) {
                            GuideActivity.start(SplashActivity.this);
                            finish();
                        } else {
                            gotoMainActivity();
                        }
                    }
                });
    }

    @Override
    public void showSplash(String url) {
        // A failed load shows the head-image drawable instead, and DiskCacheStrategy.ALL keeps
        // both the source and the resized image on disk.
        Glide.with(this).load(url).
                error(getResources().getDrawable(R.drawable.icon_head_image)).
                diskCacheStrategy(DiskCacheStrategy.ALL).into(bgView);
    }

    public void gotoMainActivity() {
        ZQMainActivity.start(this);
        finish();
    }
}
