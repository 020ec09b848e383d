/*
 * Declares the single callback, onSearchResult, through which search results reach the view, plus
 * a presenter interface adding nothing to BasePresenter.
 */
package com.norsavik.android.sfreader.ui.search;

import com.norsavik.android.core.model.bean.ZQClassifyInfoBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

public interface SearchContract {

    interface View extends BaseView {
        void onSearchResult(ZQClassifyInfoBean zqClassifyInfo);
    }

    interface Presenter extends BasePresenter {
    }
}
