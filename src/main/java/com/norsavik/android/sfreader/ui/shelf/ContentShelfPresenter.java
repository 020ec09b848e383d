/*
 * Presenter for the shelf screen, created by ContentShelfActivity.setPresenter; its constructor
 * takes the API service from RetrofitHelper.getInstance().
 */
package com.norsavik.android.sfreader.ui.shelf;

import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.core.mvp.RxPresenter;

public class ContentShelfPresenter extends RxPresenter<Object> implements ContentShelfContract$Presenter {

    private ZQSWApis zqswApis;

    public ContentShelfPresenter() {
        zqswApis = RetrofitHelper.getInstance().getZqswApis();
    }
}
