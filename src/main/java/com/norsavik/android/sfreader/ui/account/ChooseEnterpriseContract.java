/*
 * Declares the one callback through which the presenter hands this screen a fresh enterprise list.
 */
package com.norsavik.android.sfreader.ui.account;

import com.norsavik.android.core.model.bean.EnterpriseBean;
import com.norsavik.android.core.mvp.BaseView;

import java.util.ArrayList;

/**
 * 选择企业：GuidePresenter 取到多个企业时刷新当前的选择界面
 */
public class ChooseEnterpriseContract {

    public interface View extends BaseView {
        void updateData(ArrayList<EnterpriseBean> list);
    }
}
