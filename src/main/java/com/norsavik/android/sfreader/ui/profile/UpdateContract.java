/*
 * View side of the update check; it receives the single update entry chosen by UpdatePresenter.
 */
package com.norsavik.android.sfreader.ui.profile;

import com.norsavik.android.core.model.bean.UpdateInfo;
import com.norsavik.android.core.mvp.BaseView;

public class UpdateContract {
    public interface View extends BaseView {
        void displayUpdateInfo(UpdateInfo updateInfo);
    }
}
