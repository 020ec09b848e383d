/*
 * Fetches one page of books matching a keyword and hands the result to the attached view, or hands
 * it the error. The request is subscribed on the io scheduler and observed on the main thread so
 * the view can touch widgets. The subscription goes through addDisposable.
 */
package com.norsavik.android.sfreader.ui.search;

import com.norsavik.android.core.model.bean.ZQClassifyInfoBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SearchPresenter extends RxPresenter<SearchContract.View> implements SearchContract.Presenter {

	private ZQSWApis zqswApis = RetrofitHelper.getInstance().getZqswApis();

	public void searchBook(int page, int pageSize, String key) {
		addDisposable(zqswApis.selectBooks(page, pageSize, key)
				.subscribeOn(Schedulers.io())
				.compose(RxUtils.handleResult())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<ZQClassifyInfoBean>() {
					@Override
					public void accept(ZQClassifyInfoBean bean) throws Exception {
						view.onSearchResult(bean);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable e) throws Exception {
						view.onNetworkError(e);
					}
				}));
	}
}
