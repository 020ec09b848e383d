/*
 * Holds one reader's detail record: credit, honor, rank, image and name, plus two lists of column
 * beans. Values can only be read, through getters.
 */
package com.norsavik.android.core.model.bean;

import java.util.List;

public class UserReaderDetailBean {

    /**
     * "credit": 0,
     * "honor": 0,
     * "image": "string",
     * "learningInteractionList": [],
     * "name": "string",
     * "rank": 0,
     * "resourceReadDetailsList": []
     */
    private Long credit;
    private Long honor;
    private String image;
    private String name;
    /**
     * Counts are boxed Longs with no initializer, so a getter can return null, and unboxing that
     * null into a long throws.
     */
    private Long rank;
    private List<UserReaderColumnBean> learningInteractionList;
    /**
     * Only getters are declared, so these lists can be set only from inside the class or by
     * reflection. Both lists stay null until something sets them.
     */
    private List<UserReaderColumnBean> resourceReadDetailsList;

    public Long getCredit() {
        return credit;
    }

    public Long getHonor() {
        return honor;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public Long getRank() {
        return rank;
    }

    public List<UserReaderColumnBean> getLearningInteractionList() {
        return learningInteractionList;
    }

    public List<UserReaderColumnBean> getResourceReadDetailsList() {
        return resourceReadDetailsList;
    }
}
