/*
 * MVP contract between EnterpriseNewsActivity and EnterpriseNewsPresenter: the view receives the
 * article and paged comments or a no-comments signal, and the presenter side adds no methods to
 * BasePresenter.
 */
package com.norsavik.android.sfreader.ui.news;

import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.core.model.bean.ZQEnterpriseNewsBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

import java.util.List;

public interface EnterpriseNewsContract {

    interface View extends BaseView {

        void onGetEnterpriseNews(ZQEnterpriseNewsBean bean);

        /**
         * curpage 1 means the list is replaced; any other value means the beans are appended.
         */
        void displayComment(int total, List<CommentBean> beans, int curpage, boolean hasMore);

        void noCommentData();
    }

    interface Presenter extends BasePresenter {
    }

}
