/*
 * Pairs the footprint screen's page-loaded callback with a marker presenter interface that adds no
 * methods.
 */
package com.norsavik.android.sfreader.ui.profile;

import com.norsavik.android.core.model.bean.FootprintBookBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

public interface UserFootprintContract {

  interface Presenter extends BasePresenter {

  }

  interface View extends BaseView {

    void onGetUserFootprint(FootprintBookBean data);
  }
}
