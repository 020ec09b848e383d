/*
 * Declares the MVP pair for the cloud file screen: the presenter side adds nothing to
 * BasePresenter, and the view receives the loaded file, a no-comments signal, or one page of
 * comments with the total and a more-pages flag.
 */
package com.norsavik.android.sfreader.ui.cloudfile;

import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.core.model.bean.ZQCloudFileBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

import java.util.List;

public interface CloudFileContract {

    interface Presenter extends BasePresenter {

    }

    interface View extends BaseView {

        void onGetCloudFile(ZQCloudFileBean bean);

        void noCommentData();

        void displayComment(int total, List<CommentBean> commentList, int page, boolean hasMore);
    }
}
