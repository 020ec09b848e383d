/*
 * Pairs the task-list presenter with a view that receives the loaded ContentTaskBean through
 * onGetContentTaskList.
 */
package com.norsavik.android.sfreader.ui.task;

import com.norsavik.android.core.model.bean.ContentTaskBean;
import com.norsavik.android.core.mvp.BasePresenter;
import com.norsavik.android.core.mvp.BaseView;

public interface ContentTaskContract {

  interface Presenter extends BasePresenter {

  }

  interface View  extends BaseView {

    void onGetContentTaskList(ContentTaskBean contentTaskBean);
  }
}
