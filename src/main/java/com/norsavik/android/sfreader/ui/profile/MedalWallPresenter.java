/*
 * Fetches the medal list for a rank and keeps it per rank in a SparseArray for the presenter's
 * lifetime. A cached rank is answered at once without a request. Otherwise the API call runs
 * through io_main and handleResult, and the success consumer passes the list to the view before
 * caching it. Errors go to onNetworkError and leave nothing cached, so the next call for that rank
 * retries.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.util.SparseArray;

import com.norsavik.android.core.model.bean.MedalBean;
import com.norsavik.android.core.model.bean.MedalListBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class MedalWallPresenter extends RxPresenter<MedalWallContract.View> implements
    MedalWallContract.Presenter {

    /**
     * Keyed by the rank passed to getMedalList, where a null entry means not yet fetched; stored
     * lists are handed to the view as they are.
     */
    private SparseArray<List<MedalBean>> medalMap = new SparseArray<>();

    /**
     * 获取勋章墙，结果按档次缓存
     *
     * @param rank 勋章档次
     */
    @Override
    public void getMedalList(int rank) {
        if (medalMap.get(rank) != null) {
            view.onMedalList(rank, medalMap.get(rank));
            return;
        }
        addDisposable(RetrofitHelper.getInstance().getZqswApis().medalList(rank)
                          .compose(RxUtils.io_main())
                          .compose(RxUtils.handleResult())
                          .subscribe(new Consumer<MedalListBean>() {
                              @Override
                              public void accept(MedalListBean medalListBean) throws Exception {
                                  view.onMedalList(rank, medalListBean.getUserCreditHonors());
                                  // Because the null check above treats a missing entry as
                                  // unfetched, a null list from getUserCreditHonors is never
                                  // served from cache and is requested again next time.
                                  medalMap.put(rank, medalListBean.getUserCreditHonors());
                              }
                          }, new Consumer<Throwable>() {
                              @Override
                              public void accept(Throwable throwable) throws Exception {
                                  view.onNetworkError(throwable);
                              }
                          }));
    }
}
