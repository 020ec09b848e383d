/*
 * Pairs a view and a presenter interface that add nothing to BaseView and BasePresenter.
 */
package com.norsavik.android.sfreader.ui.push;

import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

public interface PushMessageContract {
    interface View extends BaseView {

    }

    interface Presenter extends BasePresenter {

    }
}
