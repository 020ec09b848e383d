package com.norsavik.android.sfreader.ui.account;

import android.content.Context;

import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the sign-in presenters: the API, the context that starts the next screens, the view, and
 * the enterprise resolution that follows a sign-in. Its view is bounded by BaseView, so a subclass
 * that extends it raw still reaches onNetworkError.
 */
public class LoginPresenter<T extends BaseView> implements BasePresenter<T> {

    protected T view;
    protected ZQSWApis api;
    protected Context ctx;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void init(Context context) {
        ctx = context;
        api = RetrofitHelper.getInstance().getZqswApis();
    }

    @Override
    public void attachView(T view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        disposables.clear();
        view = null;
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /** Resolves the signed-in user's enterprise; the presenters of the sign-in screens give it its work. */
    public void getEnterprises() {
    }
}
