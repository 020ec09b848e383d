/*
 * Loads one page of footprint bookmarks from the API, subscribing on the IO scheduler and
 * delivering results on the Android main thread. Only responses with status 200 reach the view. A
 * thrown error shows a short toast instead of calling the view. Each subscription is registered
 * with the base presenter through addDisposable.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.widget.Toast;

import com.norsavik.android.core.model.ApiResponse;
import com.norsavik.android.core.model.bean.FootprintBookBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.sfreader.ZHDJApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class UserFootprintPresenter extends RxPresenter<UserFootprintContract.View> implements
    UserFootprintContract.Presenter {

  /**
   * The API client is taken once in the constructor and reused for every page request.
   */
  private ZQSWApis zqswApis;

  public UserFootprintPresenter() {
    zqswApis = RetrofitHelper.getInstance().getZqswApis();
  }

  public void getUserFootprint(int page, int rows) {
    addDisposable(zqswApis.getAllSystemBookMark(page, rows)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<ApiResponse<FootprintBookBean>>() {
          @Override
          public void accept(ApiResponse<FootprintBookBean> data) throws Exception {

            // A status-200 response with null data is still passed on, and onGetUserFootprint
            // treats it as empty.
            if (200 == data.getStatus()) {
              FootprintBookBean footprintInfos = data.getData();
              view.onGetUserFootprint(footprintInfos);
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            // Uses the application context, so the toast does not depend on the view.
            Toast.makeText(ZHDJApplication.getInstance().getApplicationContext(), "获取信息失败，请检查网络",
                Toast.LENGTH_SHORT).show();
          }
        }));
  }
}
