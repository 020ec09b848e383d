/*
 * Shows the about screen, which has the installed version name, an update check and a share entry.
 * On create it records an entry action with a timestamp, binds the views and asks the
 * UpdatePresenter for update info. Only displayUpdateInfo sets hasNewVersion, so a tap on the
 * version row opens UpdatePOP only after that callback has arrived; before that, the tap shows the
 * no-new-version toast. Sharing opens a Umeng share board over the shared UMWeb: platform taps
 * share through shareListener, and the custom copy button puts the text and URL on the clipboard.
 * While the update popup shows, back presses and touches are swallowed, and onDestroy records the
 * exit action.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.model.bean.UpdateInfo;
import com.norsavik.android.core.utils.SystemParamsUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.permission.PermissionActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * @desc 关于界面
 */
public class AboutActivity extends PermissionActivity<UpdatePresenter> implements
    View.OnClickListener, UpdateContract.View {

    private LinearLayout versionLayout;
    private LinearLayout shareLayout;
    private TextView newVersion;
    private TextView versionText;

    /**
     * Set only when the version row is tapped while an update is known; onBackPressed and
     * dispatchTouchEvent null-check it before asking whether it is showing.
     */
    private UpdatePOP updatePOP;

    private UpdateInfo mUpdateInfo;
    private String version = "";

    /**
     * Turns true only in displayUpdateInfo and is never reset, so once an update arrives every
     * later tap on the version row opens the popup.
     */
    private boolean hasNewVersion = false;
    private String shareTitle = "党员天天学，指尖上的党建阵地！";
    private String shareContent = "灵活智慧的“互联网+”党组织学习服务解决方案！";
    private String shareUrl = "http://download.example/app/share.html";
    /**
     * Serves as both the custom button's label and its keyword, and shareBoardlistener matches the
     * keyword against this same value, so the copy branch depends on the two staying equal.
     */
    private String copyUrl = "复制链接";

    /**
     * Built once from shareUrl when the activity is constructed; initShare sets title, thumb and
     * description on this same object each time, and the per-platform ShareAction reuses it.
     */
    UMWeb web = new UMWeb(shareUrl);

    /**
     * Launches with an explicit intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_about);

        // The stored value is UserAction.TimeStamp followed by the current epoch milliseconds,
        // paired with the Profile_About_Out record written in onDestroy.
        ZQUserActionDatabase
            .insertOrUpdateUserAction(UserAction.Profile_About_In,
                UserAction.TimeStamp + System.currentTimeMillis());

        initView();
    }


    protected void initView() {
        initToolBar(getString(R.string.app_about));
        versionLayout = findViewById(R.id.about_version_layout);
        versionLayout.setOnClickListener(this);
        newVersion = findViewById(R.id.about_new_version_text);
        versionText = findViewById(R.id.about_version_text);
        version = SystemParamsUtils.getAppVersionName(this);
        versionText.setText("V" + version);

        shareLayout = findViewById(R.id.about_share_layout);
        shareLayout.setOnClickListener(this);
        // Until update info comes back through displayUpdateInfo, the row shows only "V" plus the
        // version name.
        presenter.getUpdateInfo();
    }

    @Override
    public void setPresenter() {
        presenter = new UpdatePresenter();
    }

    @Override
    public void displayUpdateInfo(UpdateInfo updateInfo) {
        // Replaces the plain "V" text with the new-version string plus the current version name,
        // and reveals the new-version marker.
        mUpdateInfo = updateInfo;
        hasNewVersion = true;
        newVersion.setVisibility(View.VISIBLE);
        versionText.setText(getResources().getString(R.string.app_version_new) + "  当前版本 V"
            + SystemParamsUtils.getAppVersionName(this));
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity against the two rows stored in initView.
        if (view == versionLayout) {
            if (hasNewVersion) {
                // The instance is kept so that back and touch handling can check whether this
                // popup is still showing.
                updatePOP = new UpdatePOP(versionLayout, this, mUpdateInfo);
            } else {
                showToast(R.string.app_version_none);
            }
        } else if (view == shareLayout) {
            initShare();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI so the share SDK can complete a flow that returned
        // through this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(AboutActivity.this, "分享成功", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(AboutActivity.this, "分享失败", Toast.LENGTH_LONG).show();
            // String.valueOf keeps the log call from getting null when the throwable has no
            // message.
            Log.e("AboutActivity--->share=", String.valueOf(t.getMessage()));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancelled share shows the same failure toast as onError.
            Toast.makeText(AboutActivity.this, "分享失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
    };

    /**
     * 分享 功能
     */
    private void initShare() {
        UMImage image = new UMImage(this, R.mipmap.umeng_socialize_default_img);
        web.setTitle(shareTitle);
        web.setThumb(image);
        web.setDescription(shareContent);
        // The board gets a cancel button text and a hidden page indicator.
        ShareBoardConfig config = new ShareBoardConfig();//分享面板配置类
        config.setCancelButtonText("取消");
        config.setIndicatorVisibility(false);
        // The board lists only the two WEIXIN targets plus a custom copy button keyed by copyUrl;
        // taps go to shareBoardlistener rather than straight to a share.
        new ShareAction(this)
            .withMedia(web)
            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
            .addButton(copyUrl, copyUrl, "umeng_socialize_copyurl", "umeng_socialize_copyurl")
            .setShareboardclickCallback(shareBoardlistener)
            .open(config);
    }

    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // A null SHARE_MEDIA marks a custom button, and only the one whose keyword equals
            // copyUrl does anything.
            if (share_media == null) {
                if (snsPlatform.mKeyword.equals(copyUrl)) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(shareContent + ":" + shareUrl);  // 将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
                    Toast.makeText(AboutActivity.this, "复制成功", Toast.LENGTH_LONG).show();
                }

            } else {
                // A real platform gets a fresh ShareAction with the shared web media, reporting
                // back through shareListener.
                new ShareAction(AboutActivity.this)
                    .setPlatform(share_media)
                    .setCallback(shareListener)
                    .withMedia(web)
                    .share();
            }
        }
    };


    @Override
    public void onBackPressed() {
        // While the update popup is showing, back is ignored and the activity stays open.
        if (null != updatePOP && updatePOP.isShowing()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (null != updatePOP && updatePOP.isShowing()) {
            // Returning false drops every touch while the popup shows, so the screen's views
            // cannot be used until it closes.
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }


    @Override
    protected void onDestroy() {

        ZQUserActionDatabase
            .insertOrUpdateUserAction(UserAction.Profile_About_Out,
                UserAction.TimeStamp + System.currentTimeMillis());

        // The exit action is written before the base class tears the activity down.
        super.onDestroy();
    }
}
