package com.norsavik.android.sfreader.ui.profile;

import com.norsavik.android.core.model.bean.UserCreditRankBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

import java.util.List;

/**
 * Contract between RankListFragment and RankListPresenter: the credit rank and the read-time
 * rank, and whether the footer shows the user's own value.
 */
public class RankListContract {

    interface View extends BaseView {
        void displayUserCreditRankListView(List<UserCreditRankBean> list);

        void displayUserCreditReadTimeRankListView(List<UserCreditRankBean> list);

        void showStudyTime(boolean isShow, float studyTime);

        void showStudyCredit(boolean isShow, long studyCredit);
    }

    interface Presenter extends BasePresenter<View> {
        void getUserCreditRank();

        void getUserCreditReadTimeRank();
    }
}
