/*
 * View contract for user search results, delivered one page at a time with the page number and a
 * more-pages flag.
 */
package com.norsavik.android.sfreader.nim.contracts;

import com.norsavik.android.core.model.bean.NimUserInfo;
import com.norsavik.android.core.mvp.BaseView;

import java.util.List;

public class NimSearchUserListContract {

    public interface View extends BaseView {

        void onUserListData(List<NimUserInfo> data, int page, boolean hasNextPage);

    }
}
