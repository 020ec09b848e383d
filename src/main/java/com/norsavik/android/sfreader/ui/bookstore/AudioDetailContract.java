package com.norsavik.android.sfreader.ui.bookstore;

import com.norsavik.android.core.model.bean.AudioBookInfoBean;
import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

import java.util.List;

/**
 * 有声书详情契约类
 */

public class AudioDetailContract {

	interface Presenter extends BasePresenter<View> {

		/**
		 * 获取有声书详情
		 *
		 * @param bookId
		 */
		void getAudioDetail(long bookId);

		/**
		 * 获取评论列表
		 *
		 * @param bookId
		 */
		void getCommentList(long bookId);

		/**
		 * 重新获取评论列表
		 *
		 * @param bookId
		 */
		void refreshCommentList(long bookId);

	}

	interface View extends BaseView {

		/**
		 * 显示有声书详情
		 *
		 * @param bookInfo
		 */
		void displayDetail(AudioBookInfoBean bookInfo);


		/**
		 * 评论数据
		 *
		 * @param totalCount
		 * @param commentList
		 * @param pageIndex
		 * @param hasMore
		 */
		void displayComment(int totalCount, List<CommentBean> commentList, int pageIndex, boolean hasMore);

		/**
		 * 无评论数据
		 */
		void noCommentData();
	}
}
