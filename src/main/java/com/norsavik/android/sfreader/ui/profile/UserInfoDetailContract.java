/*
 * Pairs the presenter's avatar upload, which takes a file and an endpoint, with the view callback
 * that receives the new avatar URL.
 */
package com.norsavik.android.sfreader.ui.profile;

import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

import java.io.File;

public class UserInfoDetailContract {
    interface Presenter extends BasePresenter<View> {
        void uploadAvatar(File imageFile, String path);
    }

    interface View extends BaseView {
        void onAvatarUrl(String avatarUrl);
    }
}
