/*
 * Wraps the list of badges held by a user; the list is null until set.
 */
package com.norsavik.android.core.model.bean;

import java.util.List;

/**
 * 徽章列表实体
 */

public class MedalListBean {
    private List<MedalBean> userCreditHonors;

    public List<MedalBean> getUserCreditHonors() {
        return userCreditHonors;
    }
}
