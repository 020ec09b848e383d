/*
 * Pairs the bookstore home screen with its presenter: one getHomeData call leads to separate view
 * callbacks for each home section, namely banners, recommended services, reading-room columns, two
 * suggested-service slots, focus books and user messages.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import com.norsavik.android.core.model.bean.BannerBean;
import com.norsavik.android.core.model.bean.ColumnBean;
import com.norsavik.android.core.model.bean.ColumnContentBean;
import com.norsavik.android.core.model.bean.RecommendServiceBean;
import com.norsavik.android.core.model.bean.UserMessageBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

import java.util.List;

public interface BookstoreContract {

  interface Presenter extends BasePresenter<View> {
    void getHomeData();
  }

  interface View extends BaseView {

    void onBanners(List<BannerBean> beanList);

    void onRecommendServices(List<RecommendServiceBean> list);

    void onReadingRoomCols(List<ColumnBean> columnBean);

    /**
     * The two suggested-service callbacks each deliver a single bean instead of a list.
     */
    void onSuggestService(RecommendServiceBean bean);

    void onSuggestService2(RecommendServiceBean recommendServiceBean);

    void onFocusBookList(List<ColumnContentBean> beanList);

    void onHomeMessage(List<UserMessageBean> result);
  }
}
