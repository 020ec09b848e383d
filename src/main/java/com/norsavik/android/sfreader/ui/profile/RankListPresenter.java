/*
 * Requests one of two rankings from RetrofitHelper's API and passes the result to the
 * RankListContract view. Each call's subscription is handed to addDisposable. On success, the list
 * first goes to the matching display method and is then compared with the logged-in user to drive
 * the footer. Any error goes to onNetworkError.
 */
package com.norsavik.android.sfreader.ui.profile;

import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.model.bean.UserCreditRankBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Loads either ranking and then decides whether the footer shows the current user. It is hidden
 * when the user's id appears in the returned list and shown with their own value otherwise,
 * except that an empty list leaves the footer as the view set it.
 */
public class RankListPresenter extends RxPresenter<RankListContract.View> implements RankListContract.Presenter {
    @Override
    public void getUserCreditRank() {
        addDisposable(RetrofitHelper.getInstance().getZqswApis().userCreditRank().compose(RxUtils.io_main()).compose(RxUtils.<List<UserCreditRankBean>>handleResult()).subscribe(new Consumer<List<UserCreditRankBean>>() {
            @Override
            public void accept(List<UserCreditRankBean> userCreditRankBeanList) throws Exception {
                // The list is displayed before the empty check so the view can switch to its
                // no-data state; an empty list then skips the footer decision.
                view.displayUserCreditRankListView(userCreditRankBeanList);
                if (userCreditRankBeanList.isEmpty()) {
                    return;
                }
//                是否显示自己的
                for (int i = 0; i < userCreditRankBeanList.size(); i++) {
                    // A match anywhere in the list hides the footer and ends the scan. The score
                    // passed along is not displayed when isShow is false.
                    if (userCreditRankBeanList.get(i).getUserId() == UserManager.getInstance().getUser().getUserId()){
//                        data里面有自己
                        view.showStudyCredit(false, UserManager.getInstance().getUser().getStudyScore());
                        return;
                    }
                }
                //data里面没有自己
                view.showStudyCredit(true, UserManager.getInstance().getUser().getStudyScore());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors raised anywhere in the request chain arrive here instead of reaching the
                // list callback, and the view decides how to report them.
                view.onNetworkError(throwable);
            }
        }));
    }

    @Override
    public void getUserCreditReadTimeRank() {
        addDisposable(RetrofitHelper.getInstance().getZqswApis().userCreditReadTimeRank().compose(RxUtils.io_main()).compose(RxUtils.<List<UserCreditRankBean>>handleResult()).subscribe(new Consumer<List<UserCreditRankBean>>() {
            @Override
            public void accept(List<UserCreditRankBean> userCreditRankBeanList) throws Exception {

                // Same order as the credit ranking: display first, then return early on an empty
                // list.
                view.displayUserCreditReadTimeRankListView(userCreditRankBeanList);
                if (userCreditRankBeanList.isEmpty()) {
                    return;
                }
                for (int i = 0; i < userCreditRankBeanList.size(); i++) {
                    // If the user is already in the list, the footer is hidden. 0 is passed
                    // because showStudyTime does not use the time when isShow is false.
                    if (userCreditRankBeanList.get(i).getUserId() == UserManager.getInstance().getUser().getUserId()){
                        //data里面有自己
                        view.showStudyTime(false, 0);
                        return;
                    }
                }

                view.showStudyTime(true,  UserManager.getInstance().getUser().getReadTime());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Read-time request failures are reported to the view the same way as credit
                // failures.
                view.onNetworkError(throwable);
            }
        }));
    }
}
