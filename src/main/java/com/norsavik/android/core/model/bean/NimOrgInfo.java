/*
 * Holds one organisation node. A tree is built by matching each node's parentId to another node's
 * id.
 */
package com.norsavik.android.core.model.bean;

/**
 * 组织架构节点
 */
public class NimOrgInfo {

    private int id;
    private String name;
    private int parentId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }
}
