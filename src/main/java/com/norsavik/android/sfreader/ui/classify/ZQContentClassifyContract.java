/*
 * Pairs a view that receives a list of ZQClassifyBean with a presenter that loads classification
 * content for a channel id and a type.
 */
package com.norsavik.android.sfreader.ui.classify;

import com.norsavik.android.core.model.bean.ZQClassifyBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

import java.util.ArrayList;

public interface ZQContentClassifyContract {

    interface View extends BaseView {
        void onGetClassifyContent(ArrayList<ZQClassifyBean> classifyBeans);
    }

    interface Presenter extends BasePresenter<View> {
        void getClassifyContent(long channelId, int type);
    }
}
