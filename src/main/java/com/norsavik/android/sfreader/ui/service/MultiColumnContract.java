/*
 * MVP contract in which the presenter loads the column list and the view receives it through
 * onColumnList.
 */
package com.norsavik.android.sfreader.ui.service;

import com.norsavik.android.core.model.bean.ColumnBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

import java.util.List;

public interface MultiColumnContract {
	interface View extends BaseView {
		void onColumnList(List<ColumnBean> data);
	}

	interface Presenter extends BasePresenter<View> {
		void getColumnList();
	}
}
