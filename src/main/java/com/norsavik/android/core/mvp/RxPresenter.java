package com.norsavik.android.core.mvp;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Presenter base: holds the view between attachView and detachView, and disposes the requests it
 * started when the view goes away. attachView(BaseView) serves the contracts whose Presenter
 * extends the raw BasePresenter; attachView(T) the typed ones.
 */
public class RxPresenter<T> {

    protected T view;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void attachView(T view) {
        this.view = view;
    }

    @SuppressWarnings("unchecked")
    public void attachView(BaseView view) {
        this.view = (T) view;
    }

    public void detachView() {
        disposables.clear();
        view = null;
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }
}
