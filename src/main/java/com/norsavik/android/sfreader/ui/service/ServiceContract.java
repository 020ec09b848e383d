/*
 * MVP contract in which the presenter loads service data and the view receives it as an ArrayList
 * of ZQServiceBean.
 */
package com.norsavik.android.sfreader.ui.service;

import com.norsavik.android.core.model.bean.ZQServiceBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

import java.util.ArrayList;

public interface ServiceContract {
	interface View extends BaseView {
		void onGetServiceData(ArrayList<ZQServiceBean> data);
	}

	interface Presenter extends BasePresenter<View> {
		void getServiceData();
	}
}
