package com.norsavik.android.sfreader.ui.account;

import android.content.Context;

import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.core.mvp.BaseView;
import com.norsavik.android.core.mvp.RxPresenter;

/**
 * Base of the sign-in presenters: the API, the context that starts the next screens, and the
 * enterprise resolution that follows a sign-in.
 */
public class LoginPresenter<T extends BaseView> extends RxPresenter<T> {

    protected ZQSWApis api;
    protected Context ctx;

    public void init(Context context) {
        ctx = context;
        api = RetrofitHelper.getInstance().getZqswApis();
    }

    /** Resolves the signed-in user's enterprise; the presenters of the sign-in screens give it its work. */
    public void getEnterprises() {
    }
}
