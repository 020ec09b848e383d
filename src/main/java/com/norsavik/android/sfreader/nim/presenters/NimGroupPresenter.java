/*
 * Loads the department list, and pages through a department's user list for the view at 200 rows
 * per request. One currentPage counter is shared by the refresh and load-more calls. It is
 * incremented before each page request and decremented in the error callback. Page rows, the page
 * number and a has-more flag go to onUserListDepartmentData, and errors go to onNetworkError.
 */
package com.norsavik.android.sfreader.nim.presenters;

import com.norsavik.android.core.model.bean.NimOrgInfo;
import com.norsavik.android.core.model.bean.NimUserDataInfo;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.core.utils.ZQLogger;
import com.norsavik.android.sfreader.nim.contracts.NimGroupContract;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * description :用户资料部分
 */
public class NimGroupPresenter extends RxPresenter<NimGroupContract.View> {
    private String TAG = NimGroupPresenter.class.getSimpleName();
    /**
     * Page number of the last requested user page; refresh sets it to 0 so the next increment
     * requests page 1.
     */
    private int currentPage = 1;

    //刷新企信用户列表
    public void refreshUserListDepartmentData(long id) {
        // Set to 0 rather than 1 because loadUserListDepartmentMore increments before it sends the
        // request.
        currentPage = 0;
        loadUserListDepartmentMore(id);
    }

    //获取企信用户列表
    public void loadUserListDepartmentMore(long id) {
        // The counter is restored when the request fails, so the next call asks for the same page
        // again.
        currentPage = currentPage + 1;
        // The page size 200 here must stay equal to the 200 used in the has-more calculation in
        // the success callback.
        addDisposable(RetrofitHelper.getInstance().getZqswApis().getUserListDepartment(id, currentPage, 200)
                .compose(RxUtils.io_main())
                .compose(RxUtils.handleResult())
                .subscribe(new Consumer<NimUserDataInfo>() {
                    @Override
                    public void accept(NimUserDataInfo data) throws Exception {
                        //判断是否还有下一页
                        int total = data.getTotal();
                        // True while rows remain beyond this page: on page 2 with total 450, 400 <
                        // 450 gives true; with total 400, 400 < 400 gives false.
                        boolean isNoNext = currentPage * 200 < total;
                        view.onUserListDepartmentData(data.getRows(), currentPage, isNoNext);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        currentPage = currentPage - 1;
                        view.onNetworkError(throwable);
                    }
                }));
    }


    /**
     * Fetches the whole department list in one request and hands it to displayList as received,
     * with no null or empty check.
     */
    public void getDepartmentalList() {
        addDisposable(RetrofitHelper.getInstance().getZqswApis().getDepartmentalList()
                .compose(RxUtils.io_main())
                .compose(RxUtils.handleResult())
                .subscribe(new Consumer<List<NimOrgInfo>>() {
                    @Override
                    public void accept(List<NimOrgInfo> orgInfos) throws Exception {
                        view.displayList(orgInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ZQLogger.e(TAG + throwable.getMessage());
                        view.onNetworkError(throwable);
                    }
                }));
    }

}
