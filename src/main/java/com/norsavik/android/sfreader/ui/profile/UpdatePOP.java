/*
 * Shows a centred popup offering an app update described by an UpdateInfo. The constructor copies
 * the fields, then initView inflates, sizes and shows the popup at once and wires its buttons. If
 * an APK for this version code already exists at the path from FileUtils.getApkPath, confirming
 * installs it; otherwise confirming starts UpdateApkService. A forced update hides the cancel
 * button and finishes the host activity after confirming; an optional one lets the user snooze it
 * for a week. The host window is dimmed while the popup is up.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.core.cache.GlobalSharedPreferences;
import com.norsavik.android.core.model.bean.UpdateInfo;
import com.norsavik.android.core.utils.FileUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.service.UpdateApkService;

import java.io.File;

public class UpdatePOP extends PopupWindow {
    private Activity mActivity;
    private View parent;
    private View contentView;
    /**
     * Only the exact string "y" from getIsForce turns on forced mode; null or any other value
     * keeps the update optional.
     */
    private boolean isForce = false;//false不强制更新
    //更新内容
    private String updateContent;
    private TextView updateText;
    //版本号
    private String version;

    //新apk下载链接
    private String apkUrl;
    //下载的apk文件路径
    private String filePath = "";
    private TextView updateBtn;
    private TextView cancelBtn;
    private LinearLayout cancelLayout;
    private UpdateInfo updateInfo;
    private boolean is_existed; // 判断文件是否存在

    public UpdatePOP(View parent, Activity activity, UpdateInfo info) {
        super(parent.getContext());
        this.parent = parent;
        mActivity = activity;
        this.updateContent = info.getDescInfo();
        this.version = info.getVersionCode();
        // This null check lets a missing flag fall back to optional instead of failing on equals.
        if (info.getIsForce() != null) {
            isForce = info.getIsForce().equals("y") ? true : false;
        }
        this.apkUrl = info.getFileUrl();
        this.updateInfo = info;
        initView();
    }

    private void initView() {
        //1.得到contentView
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.pop_update, null);
        setContentView(contentView);
        //设置加载动画
        setAnimationStyle(R.style.style_pop_animation);

        //设置PopupWindow的特征
        this.setOutsideTouchable(false);
        // With outside touches off and focus off, tapping outside does not close the popup, so it
        // closes through its buttons.
        this.setFocusable(false);
        this.setBackgroundDrawable(parent.getContext().getResources().getDrawable(R.drawable.bg_category_select));
        // The popup takes 90% of the display width; for example, a 1080 px wide display gives 972
        // px.
        this.setWidth(mActivity.getWindowManager().getDefaultDisplay().getWidth() * 9 / 10);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        //以showAtLoacation方式显示popupwindow,android提供了四种显示方式
        //showAsDropDown(View anchor):相对某个控件的位置（正左下方），无偏移
        //showAsDropDown(View anchor,int xoff,int yoff):相对某个控件的位置，有偏移
        //showAtLocation(View parent,int gravity,int x,int y):相对于父控件的位置（例如正中央Gravity.CENTER，下方Gravity.BOTTOM等），可以设置偏移或无偏移
        //showAsDropDown(View anchor, int xoff, int yoff, int gravity):带偏移，也带gravity参数
        // 但是该方法在API19以上才可用，其他方法均没有API限制
        this.showAtLocation(this.parent, Gravity.CENTER, 0, 0);

        //更新内容
        updateText = (TextView) contentView.findViewById(R.id.pop_update_text_id);
        updateText.setText(this.updateContent);

        //绝对路径
        filePath = FileUtils.getApkPath(String.valueOf(updateInfo.getVersionCode()));
        // Whether the file exists decides both the button label and its action. It is checked only
        // once, when the popup is built.
        is_existed = checkFileIsExisted(filePath); // 判断是否已存在

        updateBtn = (TextView) contentView.findViewById(R.id.pop_update_ok_id);
        // If the file is missing, the button keeps the text from the layout.
        if (is_existed) { // 文件存在 "立即安装"
            updateBtn.setText("立即安装");
        }

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_existed) { // 文件存在 "立即安装"
                    // Installs the package already saved at filePath.
                    if (mActivity != null && !TextUtils.isEmpty(filePath)) { // 打开已下载的安装包
                        FileUtils.openApk(mActivity, new File(filePath));
                    }
                } else { //文件不存在 开启下载任务
                    // Passes the service the download URL and the same path that the existence
                    // check uses, so a later popup for this version can offer to install.
                    if (apkUrl != null) {
                        Intent intent = new Intent(mActivity, UpdateApkService.class);
                        intent.putExtra("download_url", updateInfo.getFileUrl());
                        intent.putExtra("file_path", filePath);
                        mActivity.startService(intent);
                    }
                }

                // Restores full opacity after dismissing; the dismiss listener also does this.
                UpdatePOP.this.dismiss();
                backgroundAlpha(1.f);
                //如果强制更新, finish当前Activity
                if (isForce) {
                    // Under a forced update, the host activity closes whichever branch ran above.
                    mActivity.finish();
                }
            }
        });

        cancelLayout = (LinearLayout) contentView.findViewById(R.id.pop_update_cancel_layout_id);
        // In forced mode the cancel row is removed, leaving confirm as the only button.
        if (isForce) {
            //强制更新，则隐藏取消按钮
            cancelLayout.setVisibility(View.GONE);
        } else {
            cancelBtn = (TextView) contentView.findViewById(R.id.pop_update_cancel_id);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //将版本号和时间存入sp
                    //不是强制更新那么就存储起来本次的时间，保留七天，七天内不再提示
                    long time = System.currentTimeMillis() + 604800000L;//一周后的时间戳
                    // Stores an expiry time under the version string: now plus 604800000 ms, which
                    // is 7 × 24 × 3600 × 1000, or one week.
                    GlobalSharedPreferences.getInstance().setSetting(version, time);
                    UpdatePOP.this.dismiss();
                    backgroundAlpha(1.f);
                }
            });
        }

        //设置背景透明度
        backgroundAlpha(0.7f);

        //popwindow的disMiss监听事件
        this.setOnDismissListener(new popOnDismissListener());
    }

    /**
     * 设置背景灰色
     */
    public void backgroundAlpha(float f) {
        // Changes the alpha of the whole activity window: 0.7 dims it while the popup is shown,
        // and 1 restores it.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = f;
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * 判断文件是否存在
     */
    boolean checkFileIsExisted(String strFile) {
        File file = new File(strFile);
        // The result only says whether a file exists at the path; its contents are not checked.
        return file.exists();
    }


    /**
     * Restores window opacity however the popup is dismissed, including paths that do not call
     * backgroundAlpha themselves.
     */
    class popOnDismissListener implements OnDismissListener {

        @Override
        public void onDismiss() {
            //popupwindow关闭，屏幕背景恢复白色
            backgroundAlpha(1.f);
        }

    }
}
