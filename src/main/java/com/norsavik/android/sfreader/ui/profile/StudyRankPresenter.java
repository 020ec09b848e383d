/*
 * Fetches the user's read detail, unwraps it with RxUtils.handleResult, and delivers it on the
 * main thread through io_main. On success it passes the two lists to the view, copies credit,
 * honor, name and image into the cached user and saves it, then passes the rank. The subscription
 * is registered with addDisposable. Errors go to the view's onNetworkError.
 */
package com.norsavik.android.sfreader.ui.profile;

import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.model.bean.UserInfoBean;
import com.norsavik.android.core.model.bean.UserReaderColumnBean;
import com.norsavik.android.core.model.bean.UserReaderDetailBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class StudyRankPresenter extends RxPresenter<StudyRankContract.View> implements StudyRankContract.Presenter {
    @Override
    public void getReadDetail() {
        addDisposable(RetrofitHelper.getInstance()
                .getZqswApis()
                .getUserReadDetail()
                .compose(RxUtils.handleResult())
                .compose(RxUtils.io_main())
                .subscribe(new Consumer<UserReaderDetailBean>() {
                    @Override
                    public void accept(UserReaderDetailBean userReaderDetailBean) throws Exception {
                        // Each list is passed on only when it is non-null and non-empty; the view
                        // checks the same thing again.
                        List<UserReaderColumnBean> list = userReaderDetailBean.getResourceReadDetailsList();
                        //排行榜
                        if (list != null && list.size() > 0) {
                            view.displayRankList(list);
                        }
                        //阅读积分
                        list = userReaderDetailBean.getLearningInteractionList();
                        if (list != null && list.size() > 0) {
                            view.displayCountList(list);
                        }

                        // The cached user must be updated before UpdateUserInfo is called, because
                        // the view's initData reads these fields back. Credit becomes the study
                        // score, and honor becomes the medal level.
                        UserInfoBean user = UserManager.getInstance().getUser();
                        user.setStudyScore(userReaderDetailBean.getCredit());
                        user.setStudyRank(userReaderDetailBean.getHonor());
                        user.setUserName(userReaderDetailBean.getName());
                        user.setUserHead(userReaderDetailBean.getImage());
                        UserManager.getInstance().updateUser();


                        // The rank is not stored on the user; it only reaches the view through
                        // this call.
                        long rank = userReaderDetailBean.getRank();
                        view.UpdateUserInfo(rank);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.onNetworkError(throwable);
                    }
                }));
    }
}
