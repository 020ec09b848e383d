/*
 * Gives screens a presenter life cycle and shared helpers. onCreate asks the subclass for its
 * presenter and attaches this activity as its view, and onDestroy detaches it. BaseFragment reuses
 * the static attach, detach and fixToolbar. onNetworkError turns failures into toasts, and
 * initToolBar sets up a toolbar with a back arrow.
 */
package com.norsavik.android.sfreader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.widget.Toast;

import com.norsavik.android.core.model.http.ApiException;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;
import com.norsavik.android.core.mvp.RxPresenter;
import com.norsavik.android.core.utils.SystemParamsUtils;
import com.norsavik.android.sfreader.R;

/**
 * Activity base: creates the presenter through setPresenter() and attaches this view to it, gives
 * the screens their toolbar and toasts.
 */
public abstract class BaseActivity<T> extends AppCompatActivity implements BaseView {

    protected T presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setPresenter must assign presenter before attach runs. Subclasses call setContentView
        // after super.onCreate, so the presenter is attached before the screen's views exist.
        setPresenter();
        attach(presenter, this);
    }

    @Override
    protected void onDestroy() {
        detach(presenter);
        super.onDestroy();
    }

    /**
     * RxPresenter is checked before BasePresenter; a presenter of any other type, or null, is left
     * unattached.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void attach(Object presenter, BaseView view) {
        if (presenter instanceof RxPresenter) {
            ((RxPresenter) presenter).attachView(view);
        } else if (presenter instanceof BasePresenter) {
            ((BasePresenter<BaseView>) presenter).attachView(view);
        }
    }

    static void detach(Object presenter) {
        if (presenter instanceof RxPresenter) {
            ((RxPresenter<?>) presenter).detachView();
        } else if (presenter instanceof BasePresenter) {
            ((BasePresenter<?>) presenter).detachView();
        }
    }

    @Override
    public void onNetworkError(Throwable throwable) {
        // Only an ApiException with a non-empty message shows its own text; any other error shows
        // the generic network error.
        if (throwable instanceof ApiException && throwable.getMessage() != null && !throwable.getMessage().isEmpty()) {
            showToast(throwable.getMessage());
        } else {
            showToast(R.string.network_error);
        }
    }

    protected void initToolBar(int titleRes) {
        initToolBar(getString(titleRes));
    }

    protected void initToolBar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Layouts without R.id.toolbar are left unchanged.
        if (toolbar == null) {
            return;
        }
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The back arrow finishes the screen instead of navigating to a parent activity.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    protected void fixToolbar(Toolbar toolbar) {
        fixToolbar(this, toolbar);
    }

    /** Moves the toolbar below the status bar when the window draws under a translucent one. */
    static void fixToolbar(Activity activity, Toolbar toolbar) {
        // Nothing changes unless the translucent flag is set. The bar height is added to the
        // current top padding, so 8 px plus a 24 px status bar gives 32 px.
        if (activity != null && toolbar != null
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + SystemParamsUtils.getStatusBarHeight(activity),
                    toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }
    }

    public void showToast(int res) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
