/*
 * Loads an audio book's details and its paged comments through the shared API client, runs the
 * requests via RxUtils.io_main and hands the results to the view. Each subscription is registered
 * through addDisposable. curpage holds the last comment page requested: getCommentList advances it
 * before each request, and refreshCommentList resets it to 0 so the next request is page 1.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import com.norsavik.android.core.model.bean.AudioBookInfoBean;
import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.core.utils.ZQLogger;

import io.reactivex.functions.Consumer;

/**
 * 有声书详情类
 */

public class AudioDetailPresenter extends RxPresenter<AudioDetailContract.View> implements AudioDetailContract.Presenter{
	private String TAG = AudioDetailPresenter.class.getSimpleName();
	private int curpage=0;
	private ZQSWApis zqswApis = RetrofitHelper.getInstance().getZqswApis();
	@Override
	public void getAudioDetail(long bookId) {
		addDisposable(zqswApis.getAudioBookInfo(bookId)
				.compose(RxUtils.io_main())
				.compose(RxUtils.<AudioBookInfoBean>handleResult())
				.subscribe(new Consumer<AudioBookInfoBean>() {
					@Override
					public void accept(AudioBookInfoBean bean) throws Exception {
						view.displayDetail(bean);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable e) throws Exception {
						ZQLogger.e(TAG,e.getMessage());
						view.onNetworkError(e);
					}
				}));
	}

	@Override
	public void getCommentList(long bookId) {
		// For example, after two pages curpage is 2, so this call requests page 3 with 20 rows.
		curpage++;
		final int page=curpage;
		addDisposable(zqswApis.getCommentlist(bookId,1L,false,page,20)
				.compose(RxUtils.io_main())
				.compose(RxUtils.<PageDataBean<CommentBean>>handleResult())
				.subscribe(new Consumer<PageDataBean<CommentBean>>() {
					@Override
					public void accept(PageDataBean<CommentBean> bean) throws Exception {
						// Drops responses that are out of date. If page 3 is still pending when a
						// refresh resets curpage and requests page 1, curpage becomes 1 and the
						// late page-3 response is ignored.
						if (page != curpage) {
							return;
						}
						int total=bean.getTotal();
						// For example, page 2 with a total of 45 gives 40 < 45, so there is more;
						// with a total of 40 there is not.
						boolean hasMore=(page * 20)<total;
						view.displayComment(total,bean.getRows(),page,hasMore);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable e) throws Exception {
						// A failure is reported first, and then the view falls back to its no-data
						// handling.
						view.onNetworkError(e);
						view.noCommentData();
					}
				}));
	}

	@Override
	public void refreshCommentList(long bookId) {
		curpage=0;
		getCommentList(bookId);
	}
}
