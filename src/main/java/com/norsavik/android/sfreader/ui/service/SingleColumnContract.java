/*
 * Pairs the column list view with its presenter. Refresh and load-more each take the column id,
 * and the view receives every page through onColumnData with its page number and a has-more flag.
 */
package com.norsavik.android.sfreader.ui.service;

import com.norsavik.android.core.model.bean.ColumnContentBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

import java.util.List;

public interface SingleColumnContract {
    interface Presenter extends BasePresenter<View> {
        void refreshColumnData(long columnId);
        void loadColumnMore(long columnId);
    }

    interface View extends BaseView{
        void onColumnData(List<ColumnContentBean> list, int page, boolean hasMore);
    }
}
