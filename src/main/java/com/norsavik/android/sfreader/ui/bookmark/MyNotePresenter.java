/*
 * Pages through the user's notes across all books, 50 per request, and pushes each page to the
 * view. refreshData sets the page to 0 and then calls loadMore, which increments it first, so a
 * refresh always requests page 1.
 */
package com.norsavik.android.sfreader.ui.bookmark;

import com.norsavik.android.core.model.bean.MyNoteBean;
import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;

import io.reactivex.functions.Consumer;

public class MyNotePresenter extends RxPresenter<MyNoteContract.View> implements MyNoteContract.Presenter {
    private int curPage = 1;
    private int pageSize = 50;


    public void refreshData() {
        curPage = 0;
        loadMore();
    }

    public void loadMore() {
        curPage = ++curPage;
        final int page = curPage;
        addDisposable(
                RetrofitHelper.getInstance().getZqswApis().getUserAllNotes(curPage, pageSize)
                        .compose(RxUtils.io_main())
                        .compose(RxUtils.<PageDataBean<MyNoteBean>>handleResult())
                        .subscribe(new Consumer<PageDataBean<MyNoteBean>>() {
                            @Override
                            public void accept(PageDataBean<MyNoteBean> myNoteBeanPageDataBean) throws Exception {
                                // Drops a reply whose page no longer matches curPage. For example,
                                // a page 3 reply that arrives after a refresh has reset to page 1
                                // is ignored.
                                if (page != curPage) {
                                    return;
                                }
                                // A total below 1 is reported as errorData with a null throwable
                                // rather than as an empty page.
                                if (myNoteBeanPageDataBean.getTotal() < 1) {
                                    view.errorData(null);
                                } else {
                                    // For example, on page 2 with a total of 120, 100 < 120, so
                                    // more pages follow. With a total of 100, 100 is not less than
                                    // 100, so this is the last page.
                                    boolean hasNext = curPage * pageSize < myNoteBeanPageDataBean.getTotal();
                                    view.display(myNoteBeanPageDataBean.getRows(), curPage, hasNext);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                view.errorData(throwable);
                            }
                        })
        );
    }
}
