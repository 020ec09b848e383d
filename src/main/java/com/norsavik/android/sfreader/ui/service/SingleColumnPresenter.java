/*
 * Pages through a column's content 50 rows at a time, or fetches the recommended list when the
 * column id is -1. currentPage is shared by refresh and load-more. Refresh sets it to 0 and calls
 * loadColumnMore, which increments it before requesting, so the first request is for page 1.
 */
package com.norsavik.android.sfreader.ui.service;

import com.norsavik.android.core.model.bean.ColumnContentBean;
import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;

import io.reactivex.functions.Consumer;

public class SingleColumnPresenter extends RxPresenter<SingleColumnContract.View>
        implements SingleColumnContract.Presenter {

    private int currentPage = 1;
    @Override
    public void refreshColumnData(long columnId) {
        // -1 is the id SingleColumnActivity uses when no column id was passed. In that case the
        // recommended list is loaded as one page.
        if (columnId == -1){
            getRecommendColumnData();
        } else {
            currentPage = 0;
            loadColumnMore(columnId);
        }
    }

    @Override
    public void loadColumnMore(long columnId) {
        // The counter is increased before the request is sent, and the error path leaves it
        // unchanged.
        currentPage++;
        addDisposable(RetrofitHelper.getInstance().getZqswApis()
                .getColumnContentList(columnId, currentPage, 50)
                .compose(RxUtils.io_main())
                .compose(RxUtils.<PageDataBean<ColumnContentBean>>handleResult())
                .subscribe(new Consumer<PageDataBean<ColumnContentBean>>() {
                    @Override
                    public void accept(PageDataBean<ColumnContentBean> columnContentBean) throws Exception {
                        int total = columnContentBean.getTotal();
                        // More pages exist while the total is greater than the rows fetched so
                        // far. With a total of 120, page 2 gives 120 > 100, which is true. Page 3
                        // gives 120 > 150, which is false.
                        boolean hasMore = total > currentPage * 50;
                        view.onColumnData(columnContentBean.getRows(), currentPage, hasMore);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.onNetworkError(throwable);
                    }
                }));
    }

    public void getRecommendColumnData(){
        addDisposable(RetrofitHelper.getInstance().getZqswApis().getFocusBookList()
                .compose(RxUtils.io_main())
                .compose(RxUtils.<PageDataBean<ColumnContentBean>>handleResult())
                .subscribe(new Consumer<PageDataBean<ColumnContentBean>>() {
                    @Override
                    public void accept(PageDataBean<ColumnContentBean> outGiveBookDataBeanList) throws Exception {
                        // currentPage is passed unchanged (1 unless a column was paged before),
                        // and hasMore is always false, so the fragment turns load-more off for
                        // this list.
                        view.onColumnData(outGiveBookDataBeanList.getRows(), currentPage, false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.onNetworkError(throwable);
                    }
                }));
    }

}
