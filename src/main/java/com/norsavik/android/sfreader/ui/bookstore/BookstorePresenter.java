/*
 * Loads the bookstore home screen by running seven remote requests one after another and pushing
 * each result to the view as it arrives. getHomeData builds a chain of flatMap steps, and each
 * step ignores its input and returns the next private request method. Every request method fetches
 * through RetrofitHelper, passes the response through the RxUtils transformers, calls its view
 * callback in doOnNext, and replaces a failure with an empty fallback so the chain can go on. The
 * inherited view field is the only shared state, and the fixed order of the chain sets the order
 * in which the view is filled.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import com.norsavik.android.core.model.bean.BannerBean;
import com.norsavik.android.core.model.bean.ColumnBean;
import com.norsavik.android.core.model.bean.ColumnContentBean;
import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.bean.RecommendServiceBean;
import com.norsavik.android.core.model.bean.UserMessageBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class BookstorePresenter extends RxPresenter<BookstoreContract.View> implements
        BookstoreContract.Presenter {

    @Override
    public void getHomeData() {
        // The whole chain is registered through addDisposable from RxPresenter. just(1) only
        // triggers the first flatMap, and its value is never read.
        addDisposable(Observable
                .just(1)
                .flatMap(new Function<Integer, ObservableSource<List<BannerBean>>>() {
                    @Override
                    public ObservableSource<List<BannerBean>> apply(@NonNull Integer integer)
                            throws Exception {
                        // Banners are requested first. The list they emit is ignored by the next
                        // step, because getBanners has already handed it to the view in doOnNext.
                        return getBanners();
                    }
                })
                .flatMap(new Function<List<BannerBean>, ObservableSource<PageDataBean<ColumnContentBean>>>() {
                    @Override
                    public ObservableSource<PageDataBean<ColumnContentBean>> apply(@NonNull List<BannerBean> pagedatas)
                            throws Exception {
                        // flatMap starts the next request once for each upstream item. A step that
                        // emitted nothing would stop every later request, and one that emitted
                        // twice would repeat them. The onErrorReturn in each request method turns
                        // a failed call into a single fallback item.
                        return getFocusBooks();
                    }
                })
                .flatMap(new Function<PageDataBean<ColumnContentBean>, ObservableSource<List<ColumnBean>>>() {
                    @Override
                    public ObservableSource<List<ColumnBean>> apply(@NonNull PageDataBean<ColumnContentBean> pagedatas)
                            throws Exception {
                        return getColumnList();
                    }
                })
                .flatMap(new Function<List<ColumnBean>, ObservableSource<List<RecommendServiceBean>>>() {
                    @Override
                    public ObservableSource<List<RecommendServiceBean>> apply(@NonNull List<ColumnBean> columnBeen)
                            throws Exception {
                        return getRecommendServices();
                    }
                })
                .flatMap(new Function<List<RecommendServiceBean>, ObservableSource<PageDataBean<UserMessageBean>>>() {
                    @Override
                    public ObservableSource<PageDataBean<UserMessageBean>> apply(@NonNull List<RecommendServiceBean> recommendServiceBeen)
                            throws Exception {
                        return getHomeMessages();
                    }
                })
                .flatMap(new Function<PageDataBean<UserMessageBean>, ObservableSource<RecommendServiceBean>>() {
                    @Override
                    public ObservableSource<RecommendServiceBean> apply(@NonNull PageDataBean<UserMessageBean> userMessageBeanPageDataBean)
                            throws Exception {
                        // The two suggestion requests come last, each with its own view callback,
                        // so onSuggestService is called before onSuggestService2 when both run.
                        return getSuggestService();
                    }
                })
                .flatMap(new Function<RecommendServiceBean, ObservableSource<RecommendServiceBean>>() {
                    @Override
                    public ObservableSource<RecommendServiceBean> apply(@NonNull RecommendServiceBean recommendServiceBeen)
                            throws Exception {
                        return getSuggestService2();
                    }
                })
                .subscribe(new Consumer<Object>() {
                                     // Each result is already consumed by doOnNext in its request
                                     // method, so the final item needs no handling here.
                                     @Override
                                     public void accept(Object o) throws Exception {

                                     }
                                 }, new Consumer<Throwable>() {
                                     @Override
                                     public void accept(Throwable throwable) throws Exception {
                                         // Any error that gets past the per-request fallbacks ends
                                         // the chain here and is passed to the view.
                                         view.onNetworkError(throwable);
                                     }
                                 }
                ));

    }

    /**
     * Fetches the focus book page and gives only its rows to onFocusBookList. On failure it emits
     * an empty PageDataBean without calling the view, and the chain moves on to the column list.
     */
    private ObservableSource<PageDataBean<ColumnContentBean>> getFocusBooks() {
        return RetrofitHelper.getInstance().getZqswApis().getFocusBookList()
                .compose(RxUtils.io_main())
                .compose(RxUtils.handleResult())
                .doOnNext(new Consumer<PageDataBean<ColumnContentBean>>() {
                    @Override
                    public void accept(PageDataBean<ColumnContentBean> pagedatas) throws Exception {
                        view.onFocusBookList(pagedatas.getRows());
                    }
                })
                .onErrorReturn(new Function<Throwable, PageDataBean<ColumnContentBean>>() {
                    @Override
                    public PageDataBean<ColumnContentBean> apply(@NonNull Throwable throwable)
                            throws Exception {
                        // The empty page is only a placeholder that lets the next flatMap run; its
                        // rows are never read.
                        return new PageDataBean<>();
                    }
                });
    }

    /**
     * Fetches the reading-room columns and passes the whole list to onReadingRoomCols. A failure
     * yields an empty list and makes no view call.
     */
    private ObservableSource<List<ColumnBean>> getColumnList() {
        return RetrofitHelper.getInstance().getZqswApis().getColumnList()
                .compose(RxUtils.io_main())
                .compose(RxUtils.handleResult())
                .doOnNext(new Consumer<List<ColumnBean>>() {
                    @Override
                    public void accept(List<ColumnBean> columnBeen) throws Exception {
                        view.onReadingRoomCols(columnBeen);
                    }
                })
                .onErrorReturn(new Function<Throwable, List<ColumnBean>>() {
                    @Override
                    public List<ColumnBean> apply(@NonNull Throwable throwable) throws Exception {
                        return new ArrayList<>();
                    }
                });
    }

    /**
     * 获取首页Banner
     */
    private ObservableSource<List<BannerBean>> getBanners() {
        // A failure yields an empty list with no onBanners call, so the view is not told that the
        // banner request failed.
        return RetrofitHelper.getInstance().getZqswApis().getBookstoreBanners()
                .compose(RxUtils.io_main())
                .compose(RxUtils.handleResult())
                .doOnNext(new Consumer<List<BannerBean>>() {
                    @Override
                    public void accept(List<BannerBean> bannerBeens) throws Exception {
                        view.onBanners(bannerBeens);
                    }
                })
                .onErrorReturn(new Function<Throwable, List<BannerBean>>() {
                    @Override
                    public List<BannerBean> apply(@NonNull Throwable throwable) throws Exception {
                        return new ArrayList<>();
                    }
                });
    }

    /**
     * Unlike the banner, focus and column requests, a failure here is reported to the view:
     * onRecommendServices receives null before the empty fallback list is emitted. The view must
     * therefore accept null.
     */
    private ObservableSource<List<RecommendServiceBean>> getRecommendServices() {
        return RetrofitHelper.getInstance().getZqswApis().getRecommendService()
                .compose(RxUtils.handleResult())
                .compose(RxUtils.io_main())
                .doOnNext(new Consumer<List<RecommendServiceBean>>() {
                    @Override
                    public void accept(List<RecommendServiceBean> recommendServiceBeen)
                            throws Exception {
                        view.onRecommendServices(recommendServiceBeen);
                    }
                })
                .onErrorReturn(new Function<Throwable, List<RecommendServiceBean>>() {
                    @Override
                    public List<RecommendServiceBean> apply(@NonNull Throwable throwable)
                            throws Exception {
                        view.onRecommendServices(null);
                        return new ArrayList<RecommendServiceBean>();
                    }
                });
    }

    /**
     * Requests home messages with the fixed arguments 1 and 3 and forwards the page's rows to
     * onHomeMessage. A failure emits an empty page without a view call.
     */
    private ObservableSource<PageDataBean<UserMessageBean>> getHomeMessages() {
        return RetrofitHelper.getInstance().getZqswApis().getHomeMessages(1, 3)
                .compose(RxUtils.handleResult())
                .compose(RxUtils.io_main())
                .doOnNext(new Consumer<PageDataBean<UserMessageBean>>() {
                    @Override
                    public void accept(PageDataBean<UserMessageBean> userMessageBeanPageDataBean)
                            throws Exception {
                        view.onHomeMessage(userMessageBeanPageDataBean.getRows());
                    }
                })
                .onErrorReturn(
                        new Function<Throwable, PageDataBean<UserMessageBean>>() {
                            @Override
                            public PageDataBean<UserMessageBean> apply(@NonNull Throwable throwable)
                                    throws Exception {
                                return new PageDataBean<>();
                            }
                        });
    }

    /**
     * On failure onSuggestService receives null, while the chain receives a new
     * RecommendServiceBean so that getSuggestService2 still runs.
     */
    private ObservableSource<RecommendServiceBean> getSuggestService() {
        return RetrofitHelper.getInstance().getZqswApis().getSuggestService()
                .compose(RxUtils.handleResult())
                .compose(RxUtils.io_main())
                .doOnNext(new Consumer<RecommendServiceBean>() {
                    @Override
                    public void accept(RecommendServiceBean recommendServiceBean)
                            throws Exception {
                        view.onSuggestService(recommendServiceBean);
                    }
                })
                .onErrorReturn(new Function<Throwable, RecommendServiceBean>() {
                    @Override
                    public RecommendServiceBean apply(@NonNull Throwable throwable)
                            throws Exception {
                        view.onSuggestService(null);
                        return new RecommendServiceBean();
                    }
                });
    }

    /**
     * Same shape as getSuggestService, but for onSuggestService2. Its result or fallback is the
     * last item of the home chain and is dropped by the subscriber.
     */
    private ObservableSource<RecommendServiceBean> getSuggestService2() {
        return RetrofitHelper.getInstance().getZqswApis().getSuggestService2()
                .compose(RxUtils.handleResult())
                .compose(RxUtils.io_main())
                .doOnNext(new Consumer<RecommendServiceBean>() {
                    @Override
                    public void accept(RecommendServiceBean recommendServiceBean)
                            throws Exception {
                        view.onSuggestService2(recommendServiceBean);
                    }
                })
                .onErrorReturn(new Function<Throwable, RecommendServiceBean>() {
                    @Override
                    public RecommendServiceBean apply(@NonNull Throwable throwable)
                            throws Exception {
                        view.onSuggestService2(null);
                        return new RecommendServiceBean();
                    }
                });
    }
}
