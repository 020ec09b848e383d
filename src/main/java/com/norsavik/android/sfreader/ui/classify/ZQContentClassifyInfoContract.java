/*
 * Pairs a view that receives one ZQClassifyInfoBean with a presenter that loads paged
 * classification info by channel id, resource type, page index and page size.
 */
package com.norsavik.android.sfreader.ui.classify;

import com.norsavik.android.core.model.bean.ZQClassifyInfoBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

public interface ZQContentClassifyInfoContract {

    interface View extends BaseView{
        void onGetClassifyInfoContent(ZQClassifyInfoBean classifyBeans);
    }

    interface Presenter extends BasePresenter<View>{
        void getClassifyInfoContent(long channelId, int resType, int pageIndex, int pageSize);
    }
}
