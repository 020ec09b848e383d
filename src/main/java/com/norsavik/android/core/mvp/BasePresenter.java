package com.norsavik.android.core.mvp;

/**
 * P层控制基类
 * <p>
 * 主要操作包括：
 * 处理MVP持有关系 attach/detach,
 * 及V层view获数据model所需的数据强制转换(调用V层view获数据model的接口都放这),
 * V层view一般为fragment/activity
 *
 */
public interface BasePresenter<T extends BaseView> {
    /**
     * Called with the fragment or activity this presenter drives; pair each attach with detachView
     * so the presenter stops calling a finished view.
     */
    void attachView(T view);

    void detachView();

}
