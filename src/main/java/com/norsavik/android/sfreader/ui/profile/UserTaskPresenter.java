/*
 * Loads the study task list in pages of 15 and passes each page's rows to the view, along with the
 * total, the page number and a has-more flag; on failure the view gets onNetworkError and then
 * noData.
 */
package com.norsavik.android.sfreader.ui.profile;

import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.bean.StudyTaskBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;

import io.reactivex.functions.Consumer;

public class UserTaskPresenter extends RxPresenter<UserTaskContract.View> implements UserTaskContract.Presenter {
    /**
     * Page last requested; refreshTaskList zeroes it so that the increment in getUserTask asks for
     * page 1.
     */
    private int curpage = 1;
    private ZQSWApis zqxswApis = RetrofitHelper.getInstance().getZqswApis();

    @Override
    public void getUserTask() {
        curpage++;
        addDisposable(zqxswApis.getStudentTasklist(1L, curpage, 15).compose(RxUtils.io_main()).compose(RxUtils.<PageDataBean<StudyTaskBean>>handleResult()).subscribe(new Consumer<PageDataBean<StudyTaskBean>>() {
            @Override
            public void accept(PageDataBean<StudyTaskBean> zqClassifyInfo) throws Exception {
                int total = zqClassifyInfo.getTotal();
                // For example, with total 40, page 2 gives 30 < 40, so there is more; page 3 gives
                // 45, so there is none.
                boolean ishasmore = curpage * 15 < total;
                view.displayTask(zqClassifyInfo.getRows(), total, curpage, ishasmore);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.onNetworkError(throwable);
                view.noData();
            }
        }));
    }

    @Override
    public void refreshTaskList() {
        curpage = 0;
        getUserTask();
    }
}
