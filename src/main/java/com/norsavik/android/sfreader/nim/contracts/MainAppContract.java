/*
 * Pairs an MVP view and presenter for app updates: the presenter exposes updateApp, and the view
 * receives an UpdateInfo through onAppUpdate.
 */
package com.norsavik.android.sfreader.nim.contracts;

import com.norsavik.android.core.model.bean.UpdateInfo;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

public class MainAppContract {

    public interface View extends BaseView {
        void onAppUpdate(UpdateInfo updateInfo);
    }

    public interface Presenter extends BasePresenter {
        void updateApp();
    }
}
