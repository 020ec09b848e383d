/*
 * Fetches the column list, unwraps it with handleResult, applies the io/main scheduling and
 * delivers it to the view. Errors go to onNetworkError. The subscription is tracked through
 * addDisposable.
 */
package com.norsavik.android.sfreader.ui.service;

import com.norsavik.android.core.model.bean.ColumnBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class MultiColumnPresenter extends RxPresenter<MultiColumnContract.View> implements MultiColumnContract.Presenter {

	@Override
	public void getColumnList() {
		// Here handleResult is composed before io_main, the reverse of the order used by
		// SearchPresenter.
		addDisposable(RetrofitHelper.getInstance().getZqswApis().getColumnList()
				.compose(RxUtils.<List<ColumnBean>>handleResult())
				.compose(RxUtils.<List<ColumnBean>>io_main())
				.subscribe(new Consumer<List<ColumnBean>>() {
					@Override
					public void accept(List<ColumnBean> columnBeanList) throws Exception {
						view.onColumnList(columnBeanList);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						view.onNetworkError(throwable);
					}
				}));
	}
}
