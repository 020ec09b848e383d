package com.norsavik.android.sfreader.nim.contracts;

import com.norsavik.android.core.model.bean.NimUserInfo;
import com.norsavik.android.core.model.bean.UpdateInfo;
import com.norsavik.android.core.model.bean.UserReaderInfoBean;
import com.norsavik.android.core.mvp.BaseView;

public class NimUserInfoContract {

    /**
     * Callbacks the presenter delivers results to. onNetworkError, used for all failures, comes
     * from BaseView.
     */
    public interface View extends BaseView {

        void displayUserInfo(NimUserInfo userInfo);

        void displayUpdateInfo(UpdateInfo updateInfo);

        void displayHeader(UserReaderInfoBean userReaderInfoBean);
    }
}
