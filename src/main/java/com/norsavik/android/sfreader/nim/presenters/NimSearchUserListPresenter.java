/*
 * Searches users by keyword at 50 rows per page and reports each page's rows, its number and a
 * has-more flag to the view. refreshUserListData restarts at page 1 and loadUserListMore continues
 * from the shared counter. The keyword is passed on every call and not stored, so callers must
 * repeat it for each page.
 */
package com.norsavik.android.sfreader.nim.presenters;

import com.norsavik.android.core.model.bean.NimUserDataInfo;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.sfreader.nim.contracts.NimSearchUserListContract;

import io.reactivex.functions.Consumer;

/**
 * 企信搜索列表
 */
public class NimSearchUserListPresenter extends RxPresenter<NimSearchUserListContract.View> {
    private int currentPage = 1;

    //搜索企信用户列表第一页
    public void refreshUserListData(String keyword) {
        // Zeroed because loadUserListMore increments before requesting, so a refresh asks for page
        // 1.
        currentPage = 0;
        loadUserListMore(keyword);
    }
    //搜索企信用户列表第N页
    public void loadUserListMore(String keyword) {
        // Rolled back on error, so the next call requests the failed page again.
        currentPage = currentPage + 1;
        addDisposable(RetrofitHelper.getInstance().getZqswApis().getSearchUserList(keyword,currentPage,50)//每页50条
                .compose(RxUtils.io_main())
                .compose(RxUtils.handleResult())
                .subscribe(new Consumer<NimUserDataInfo>() {
                    @Override
                    public void accept(NimUserDataInfo data) throws Exception {
                        int total = data.getTotal();
                        // True when rows remain past this page: page 3 with total 160 gives 150 <
                        // 160, true; total 150 gives false.
                        boolean isNoNext = currentPage * 50 < total;//每页50条
                        view.onUserListData(data.getRows(),currentPage,isNoNext);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        currentPage = currentPage - 1;
                        view.onNetworkError(throwable);
                    }
                }));



    }

}
