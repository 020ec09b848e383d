/*
 * Fetches a video's details and its paged comment list through the ZQSWApis Retrofit service and
 * hands the results to the attached view on the main thread. Paging lives in curpage:
 * getCommentList advances it and refreshCommentList resets it.
 */
package com.norsavik.android.sfreader.ui.video;

import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 视频相关功能
 */

public class VideoInfoPresenter extends RxPresenter<VideoInfoContract.View>
		implements VideoInfoContract.Presenter {

	private ZQSWApis zqswApis;

	/**
	 * Last requested comment page; 0 means none yet, so the first request asks for page 1.
	 */
	private int curpage = 0;


	
	public VideoInfoPresenter() {
		zqswApis = RetrofitHelper.getInstance().getZqswApis();
	}

	/**
	 * 获取视频信息
	 * 
	 * @param videoId 视频id
	 */
	public void getVideoInfo(long videoId) {
		addDisposable(zqswApis.getAudioAndVideoInfo(videoId)
				.subscribeOn(Schedulers.io())
				.compose(RxUtils.handleResult())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(videoInfos -> view.onGetVideoInfo(videoInfos),
						throwable -> view.onNetworkError(throwable)));

	}


	/**
	 * 获取视频的评论信息
	 * 
	 * @param videoId 视频id
	 */
	public void getCommentList(long videoId) {
		curpage++;
		// Copied so the callback sees the page this request asked for, even if a later call has
		// advanced curpage since.
		final int page = curpage;
		addDisposable(zqswApis
				.getCommentlist(videoId, 3L, false, page, 15)
				.compose(RxUtils.io_main())
				.compose(RxUtils.handleResult())
				.subscribe(bean -> {
							int total = bean.getTotal();
							if (total == 0) {
								view.noCommentData();
							} else {
								// True when more pages remain. With 15 per page and a total of 40,
								// page 2 gives 30 < 40 (more pages) and page 3 gives 45 < 40
								// (none).
								boolean b = page * 15 < total;
								view.displayComment(total, bean.getRows(), page, b);
							}

						},
						throwable -> {
							view.onNetworkError(throwable);
							view.noCommentData();
						}));
	}


	/**
	 * 刷新视频的评论信息
	 * 
	 * @param videoId 视频id
	 */
	public void refreshCommentList(long videoId) {
		curpage = 0;
		getCommentList(videoId);
	}

}
