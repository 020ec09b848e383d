package com.norsavik.android.core.model;

/**
 * 企业类型开关配置
 */

public class EnterpriseConfig {
    /**
     * Every switch and page value is kept as a string, so compare with text such as "1", not with
     * int literals.
     */
    public String startPage = "";// startPage: 0 --音频， 1 --图文，2--微课
    public String switchNumberFour = "";// switchNumberFour: 0 ---关闭， 1 --开启
    public String switchNumberOne = "";// switchNumberOne: 0 ---关闭， 1 --开启
    public String switchNumberThree = "";// switchNumberThree: 0 ---关闭， 1 --开启
    public String switchNumberTwo = "";// switchNumberTwo: 0 ---关闭， 1 --开启

    public String getStartPage() {
        return startPage;
    }
}
