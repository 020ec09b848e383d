/*
 * Holds one page of user records: a total and the rows list, which is null until set.
 */
package com.norsavik.android.core.model.bean;

import java.util.List;

public class NimUserDataInfo {

    private int total;
    private List<NimUserInfo> rows;

    public int getTotal() {
        return total;
    }

    public List<NimUserInfo> getRows() {
        return rows;
    }

}
