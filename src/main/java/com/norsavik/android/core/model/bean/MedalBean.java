/*
 * Describes one badge by image, name and structureName. All three are strings with no defaults, so
 * the getters return null when unset.
 */
package com.norsavik.android.core.model.bean;

/**
 * 徽章实体类
 */

public class MedalBean {

    /**
     * image :
     * name : 合格
     * structureName : 信息科
     */

    private String image;
    private String name;
    private String structureName;

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getStructureName() {
        return structureName;
    }
}
