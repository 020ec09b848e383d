/*
 * Presenter created by PushMessageNotice; it extends RxPresenter and takes a ZQSWApis instance
 * from RetrofitHelper when constructed.
 */
package com.norsavik.android.sfreader.ui.push;

import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.core.mvp.RxPresenter;

public class PushMessagePresenter extends RxPresenter<PushMessageContract.View> implements PushMessageContract.Presenter {
    private ZQSWApis zqswApis = RetrofitHelper.getInstance().getZqswApis();
}
