/*
 * Presenter contract for the shelf screen, adding nothing to BasePresenter.
 */
package com.norsavik.android.sfreader.ui.shelf;

import com.norsavik.android.core.mvp.BasePresenter;

public interface ContentShelfContract$Presenter extends BasePresenter {
}
