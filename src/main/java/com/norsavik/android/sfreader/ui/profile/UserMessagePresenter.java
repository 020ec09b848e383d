/*
 * Requests the user's messages newer than a given time from the remote API. A non-empty page of
 * rows goes to onGetMessageList; an empty page or a failed call goes to errorData.
 */
package com.norsavik.android.sfreader.ui.profile;

import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.bean.UserMessageBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.sfreader.utils.NumberUtils;

import io.reactivex.functions.Consumer;

public class UserMessagePresenter extends RxPresenter<UserMessageContract.View> implements UserMessageContract.Presenter {


    @Override
    public void getMessageList(String lasttime, int page, int pageSize) {
        long lastTimeTem;
        // A value that parses to 0, such as "0", is replaced by the current time minus a fixed
        // offset.
        long lastTime_l = NumberUtils.toLong(lasttime);
        if (0 == lastTime_l) {
            lastTimeTem = System.currentTimeMillis() - 1482530816L;
        } else {
            lastTimeTem = lastTime_l;
        }

        // Ten is added to whichever base was chosen: for lasttime "1000" the request sends 1010.
        long lastTime = lastTimeTem + 10;

        // addDisposable ties the subscription to the presenter so it can be disposed with it.
        addDisposable(RetrofitHelper.getInstance().getZqswApis()
                .getMessageList(page, pageSize, lastTime)

                .compose(RxUtils.io_main())
                .compose(RxUtils.handleResult())
                .subscribe(new Consumer<PageDataBean<UserMessageBean>>() {
                    @Override
                    public void accept(PageDataBean<UserMessageBean> bean) throws Exception {
                        if (bean.getRows() != null && bean.getRows().size() > 0) {

                            view.onGetMessageList(bean.getRows());
                        } else {
                            view.errorData();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.errorData();
                    }
                })

        );

    }
}
