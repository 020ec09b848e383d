package com.norsavik.android.core.mvp;

/**
 * V层view基类
 * <p>
 * 主要操作包括：
 * 承接P层的调用传递数据，
 * 返回数据给presenter进行处理
 *
 */
public interface BaseView {

    /**
     * Each view wires up its own presenter here; network failures come back through
     * onNetworkError.
     */
    void setPresenter();

    //处理网络错误 从P层调用过来回调
    void onNetworkError(Throwable throwable);

}
