/*
 * Declares the view callback that receives one page of service-info items. The presenter side adds
 * nothing beyond the base presenter.
 */
package com.norsavik.android.sfreader.ui.service;

import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.bean.ServiceInfoBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

public interface ServiceInfoContract {

    interface View extends BaseView {
        void onGetServiceInfoData(PageDataBean<ServiceInfoBean> pageDataBean);
    }

    interface Presenter extends BasePresenter {
    }
}
