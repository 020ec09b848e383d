/*
 * Defines the splash contract: the presenter refreshes the login token and fetches splash
 * settings, and the view displays a splash image given its URL.
 */
package com.norsavik.android.sfreader.ui.setting;

import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

public interface SplashContract {
    interface Presenter extends BasePresenter<View> {
        void refreshToken();
        void getSplash();
    }

    interface View extends BaseView {
        void showSplash(String url);
    }
}
