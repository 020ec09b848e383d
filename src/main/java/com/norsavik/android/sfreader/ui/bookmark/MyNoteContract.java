/*
 * Declares the callbacks for the all-notes screen: display receives one page of note summaries
 * plus whether more pages follow, and errorData covers both failures and an empty result.
 */
package com.norsavik.android.sfreader.ui.bookmark;

import com.norsavik.android.core.model.bean.MyNoteBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

import java.util.List;

public interface MyNoteContract {

    interface View extends BaseView {
        void errorData(Throwable e);
        void display(List<MyNoteBean> data, int page, boolean hasMoreData);

    }

    interface Presenter extends BasePresenter{

    }
}
