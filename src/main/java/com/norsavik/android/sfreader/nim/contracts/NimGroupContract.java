/*
 * MVP view contract for a group screen: one callback shows organization entries, the other
 * delivers a page of department users with its page number and whether more pages follow.
 */
package com.norsavik.android.sfreader.nim.contracts;

import com.norsavik.android.core.model.bean.NimOrgInfo;
import com.norsavik.android.core.model.bean.NimUserInfo;
import com.norsavik.android.core.mvp.BaseView;

import java.util.List;

public class NimGroupContract {
    public interface View extends BaseView {
        void displayList(List<NimOrgInfo> list);

        void onUserListDepartmentData(List<NimUserInfo> list, int page, boolean hasNextPage);
    }
}
