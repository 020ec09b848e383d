/*
 * Defines the message-list contract: the presenter fetches by last-seen time, page and page size,
 * and the view receives a list or an error.
 */
package com.norsavik.android.sfreader.ui.profile;

import com.norsavik.android.core.model.bean.UserMessageBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

import java.util.List;

public interface UserMessageContract {
    interface Presenter extends BasePresenter<View> {
        void getMessageList(String lastTime, int i, int i1);
    }

    interface View extends BaseView {
        void onGetMessageList(List<UserMessageBean> beanList);

        void errorData();
    }
}
