/*
 * Defines the study-task contract: the presenter offers a refresh and a next-page fetch, and the
 * view receives a page with its total, page number and more-pages flag, or is told there is no
 * data.
 */
package com.norsavik.android.sfreader.ui.profile;

import com.norsavik.android.core.model.bean.StudyTaskBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

import java.util.List;

public class UserTaskContract {

    interface View extends BaseView {
        /**
         * loadMore tells the view whether another page can be requested.
         */
        void displayTask(List<StudyTaskBean> list, int total, int currentPage, boolean loadMore);
        void noData();
    }

    interface Presenter extends BasePresenter<UserTaskContract.View> {
        void refreshTaskList();
        void getUserTask();
    }
}
