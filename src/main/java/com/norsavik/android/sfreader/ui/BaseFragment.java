/*
 * Fragment counterpart of BaseActivity. It attaches and detaches the presenter through
 * BaseActivity's static helpers, shows errors and messages as toasts, and pads toolbars through
 * BaseActivity.fixToolbar.
 */
package com.norsavik.android.sfreader.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.norsavik.android.core.model.http.ApiException;
import com.norsavik.android.core.mvp.BaseView;
import com.norsavik.android.sfreader.R;

/**
 * Fragment base: the presenter is created and attached in onCreate, detached in onDestroy.
 */
public abstract class BaseFragment<T> extends Fragment implements BaseView {

    protected T presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setPresenter must assign presenter before it is attached to this fragment.
        setPresenter();
        BaseActivity.attach(presenter, this);
    }

    @Override
    public void onDestroy() {
        BaseActivity.detach(presenter);
        super.onDestroy();
    }

    @Override
    public void onNetworkError(Throwable throwable) {
        if (throwable instanceof ApiException && throwable.getMessage() != null && !throwable.getMessage().isEmpty()) {
            showToast(throwable.getMessage());
        } else {
            showToast(R.string.network_error);
        }
    }

    protected void fixToolbar(Toolbar toolbar) {
        // getActivity() is null once the fragment is detached, and fixToolbar then does nothing.
        BaseActivity.fixToolbar(getActivity(), toolbar);
    }

    public void showToast(int res) {
        // A toast needs a context, so a fragment that is no longer attached to an activity shows
        // nothing.
        if (getContext() != null) {
            Toast.makeText(getContext(), res, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(String msg) {
        if (getContext() != null) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
