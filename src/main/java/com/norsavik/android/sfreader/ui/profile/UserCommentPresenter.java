/*
 * Requests one page of comments through the API and passes non-empty results to the view, together
 * with the total, the page number and a computed more-pages flag. Errors go to the view's
 * network-error handler. The subscription is registered with the base presenter through
 * addDisposable.
 */
package com.norsavik.android.sfreader.ui.profile;

import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;

import io.reactivex.functions.Consumer;

public class UserCommentPresenter extends RxPresenter<UserCommentContract.view> {

  private int curPage = 1;
  /**
   * The page size is sent with every request and is also used in the hasMore calculation.
   */
  private int pageSize = 20;

  public void getMyComment(int curPage) {
    this.curPage = curPage;
    addDisposable(RetrofitHelper.getInstance().getZqswApis().getMyCommentList(1L, true, this.curPage, pageSize)
        .compose(RxUtils.io_main())
        .compose(RxUtils.handleResult())
        .subscribe(new Consumer<PageDataBean<CommentBean>>() {
          @Override
          public void accept(PageDataBean<CommentBean> result) throws Exception {
            // Missing or empty rows produce no view call, so the screen keeps whatever it showed
            // before.
            if (result.getRows() != null && result.getRows().size() > 0) {
              int total = result.getTotal();
              // More pages remain while the rows covered so far are fewer than the total. For
              // example, page 2 with 20 rows per page covers 40, so a total of 45 gives true and a
              // total of 40 gives false.
              boolean hasMore = UserCommentPresenter.this.curPage * pageSize < total;
              view.displayMyComment(total, result.getRows(), UserCommentPresenter.this.curPage, hasMore);
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            view.onNetworkError(throwable);
          }
        }));
  }

}
