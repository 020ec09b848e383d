package com.norsavik.android.core.model.bean;

import java.util.List;

/**
 * 用户阅读信息的bean
 */

public class UserReaderInfoBean {

    public String readTotalTime = "";
    public long endDate = 0;
    public long readTotalTimeM = 0;
    /**
     * Stays null unless the response supplies it, so check it before handing it to
     * StudyRankStatisticAdapter.setData.
     */
    public List<UserReadTimeBean> userReadInfoList = null;

    public String getReadTotalTime() {
        return readTotalTime;
    }

    public List<UserReadTimeBean> getUserReadInfoList() {
        return userReadInfoList;
    }

    public long getEndDate() {
        return endDate;
    }

    public long getReadTotalTimeM() {
        return readTotalTimeM;
    }

    /**
     * A non-static inner class, so each instance holds a reference to an enclosing
     * UserReaderInfoBean.
     */
    public class UserReadTimeBean {

        public long readEndCount;//阅读完结数量
        public String typeName;//深度学习类型
        public long readTimeM;//阅读时长
        public String descMode;//阅读完结描述，{n}替换为完结数量
        public String iconUrl;//图标的url

        public long getReadEndCount() {
            return readEndCount;
        }

        public String getTypeName() {
            return typeName;
        }

        public long getReadTimeM() {
            return readTimeM;
        }

        public String getDescMode() {
            return descMode;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }
}
