/*
 * Generic page wrapper: a total count plus the rows of type T, with rows null until set.
 */
package com.norsavik.android.core.model.bean;

import java.util.List;

/**
 * 列表数据实体
 */

public class PageDataBean<T> {
    private int total;
    private List<T> rows;

    public List<T> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }
}
