/*
 * Pairs the study-rank presenter and view: the view triggers getReadDetail, and the presenter
 * replies through the two list callbacks and UpdateUserInfo with the user's rank.
 */
package com.norsavik.android.sfreader.ui.profile;

import com.norsavik.android.core.model.bean.UserReaderColumnBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

import java.util.List;

public class StudyRankContract {
    interface Presenter extends BasePresenter<View> {
        void getReadDetail();
    }

    interface View extends BaseView {
        void displayRankList(List<UserReaderColumnBean> beans);

        void displayCountList(List<UserReaderColumnBean> beans);

        void UpdateUserInfo(long rank);
    }
}
