/*
 * Loads the content task list through the Retrofit API from RetrofitHelper and delivers it to the
 * attached view. The request runs on the io scheduler and goes through RxUtils.handleResult, and
 * it is observed on the main thread. The view can therefore update its widgets directly in
 * onGetContentTaskList or onNetworkError.
 */
package com.norsavik.android.sfreader.ui.task;

import com.norsavik.android.core.model.bean.ContentTaskBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ContentTaskPresenter  extends RxPresenter<ContentTaskContract.View> implements ContentTaskContract.Presenter {

  private ZQSWApis zqswApis;

  public ContentTaskPresenter() {
    this.zqswApis = RetrofitHelper.getInstance().getZqswApis();
  }

  public void getContentTaskList(int page, int sn) {
    // The subscription is registered with addDisposable so RxPresenter can dispose of it, and an
    // error from the request or from handleResult goes to onNetworkError instead of
    // onGetContentTaskList.
    addDisposable(zqswApis.getStudentTasklist(page, sn).subscribeOn(Schedulers.io())
        .compose(RxUtils.handleResult())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<ContentTaskBean>() {
          @Override
          public void accept(ContentTaskBean o) throws Exception {
            view.onGetContentTaskList(o);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {

            view.onNetworkError(throwable);
          }
        }));
  }
}
