/*
 * Pairs the medal wall view and presenter: the presenter is asked for one rank and answers through
 * onMedalList with that same rank, so the view can discard stale ranks.
 */
package com.norsavik.android.sfreader.ui.profile;

import com.norsavik.android.core.model.bean.MedalBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

import java.util.List;

public class MedalWallContract {

    interface View extends BaseView {

        void onMedalList(int rank, List<MedalBean> medalList);
    }

    interface Presenter extends BasePresenter<View> {

        void getMedalList(int rank);
    }
}
