package com.norsavik.android.core.model.bean;

public class ReadRankBean {

    /**
     * Defaults mean absent fields read as 0 or "", except headerImg, which stays null.
     */
    public long euid = 0;
    public String headerImg;
    public String readTime = "";
    public String userName = "";
    public String readTimeM = "";

    public String getHeaderImg() {
        return headerImg;
    }

    public String getUserName() {
        return userName;
    }

    public String getReadTimeM() {
        return readTimeM;
    }


}
