/*
 * Pairs the video screens with VideoInfoPresenter. The view receives the fetched video info, one
 * page of comments at a time, or a no-comment signal; the presenter adds nothing to BasePresenter.
 */
package com.norsavik.android.sfreader.ui.video;

import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.core.model.bean.ZQVideoBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

import java.util.List;

/**
 * 视频播放契约
 */

public interface VideoInfoContract {

	interface View extends BaseView {

		void onGetVideoInfo(ZQVideoBean videoInfo);

        void displayComment(int size, List<CommentBean> comments, int page, boolean b);

        void noCommentData();
    }

	interface Presenter extends BasePresenter {
	}

}
