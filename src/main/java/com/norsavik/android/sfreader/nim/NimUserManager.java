package com.norsavik.android.sfreader.nim;

import android.text.TextUtils;

import com.norsavik.android.core.cache.GlobalSharedPreferences;

public class NimUserManager {
    private static volatile NimUserManager instance = null;

    /**
     * Each key is the preference name its field is saved under. Renaming a key orphans values
     * already stored under the old name.
     */
    private String E_USER_ID = "nim_enterpriseUserId";//int	e_user_id
    private int enterpriseUserId;//int	e_user_id

    private String E_ID = "nim_eid";//int	eid
    private int eid;//int	eid

    private String USER_NAME = "nim_userName";
    private String userName;//String	用户名

    private String MOBILE = "nim_mobile";
    private String mobile;//String	用户手机号码

    private String EMAIL = "nim_email";
    private String email;//String	用户邮箱

    private String SEX = "nim_sex";
    private int sex;//int	用户性别

    private String USER_HEAD = "nim_userHead";
    private String userHead;//String	用户头像

    private String DEPARTMENTAL_NAME = "nim_departmentalName";
    private String departmentalName;//String	部门名称

    private String DEPARTMENTAL_ID = "nim_departmentalId";
    private int departmentalId;//int	部门id

    private String E_STATUS = "nim_eStatus";
    private int eStatus;//int	是否注销 2未注销 1已注销

    private String ACC_ID = "nim_accId";
    private String accId;//云信账号

    private String TOKEN = "nim_token";
    private String token;//云信账号token


    /**
     * Created lazily as one shared instance. The inner null check stops two threads that both
     * passed the first check from each creating one.
     */
    public static NimUserManager getInstance() {
        if (instance == null) {
            synchronized (NimUserManager.class) {
                if (instance == null) {
                    instance = new NimUserManager();
                }
            }
        }
        return instance;
    }

    /**
     * 清空
     */
    public void clear() {
        // Only these five fields are reset. eid, sex, department, status and enterprise user id
        // keep both their cached and stored values.
        setAccId("");
        setToken("");
        setUserHead("");
        setUserName("");
        setMobile("");
    }


    /**
     * 设置企业用户id
     */
    public void setEnterpriseUserId(int enterpriseUserId) {
        // Every setter updates the cached field and persists it, so the two stay in step.
        // enterpriseUserId, email, departmentalId and eStatus have no getter in this class.
        this.enterpriseUserId = enterpriseUserId;
        GlobalSharedPreferences.getInstance().setSetting(E_USER_ID, enterpriseUserId);
    }

    /**
     * 获取eid
     */
    public int getEid() {
        // 0 also means "not loaded yet", so a stored 0 is reread from preferences on every call.
        // getSex works the same way.
        if (eid == 0) {
            eid = GlobalSharedPreferences.getInstance().getSetting(E_ID, 0);
        }
        return eid;
    }


    public void setEid(int eid) {
        this.eid = eid;
        GlobalSharedPreferences.getInstance().setSetting(E_ID, eid);
    }

    /**
     * 获取用户名称
     */
    public String getUserName() {
        // An empty cached value triggers a reread from preferences. Every String getter here loads
        // lazily like this, so after clear() each call rereads the stored empty value.
        if (TextUtils.isEmpty(userName)) {
            userName = GlobalSharedPreferences.getInstance().getSetting(USER_NAME);
        }
        return userName;
    }

    /**
     * 设置用户名称
     */
    public void setUserName(String userName) {
        this.userName = userName;
        GlobalSharedPreferences.getInstance().setSetting(USER_NAME, userName);
    }

    public String getMobile() {
        if (TextUtils.isEmpty(mobile)) {
            mobile = GlobalSharedPreferences.getInstance().getSetting(MOBILE);
        }
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        GlobalSharedPreferences.getInstance().setSetting(MOBILE, mobile);
    }

    public void setEmail(String email) {
        this.email = email;
        GlobalSharedPreferences.getInstance().setSetting(EMAIL, email);
    }

    public int getSex() {
        if (sex == 0) {
            sex = GlobalSharedPreferences.getInstance().getSetting(SEX, 0);
        }
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
        GlobalSharedPreferences.getInstance().setSetting(SEX, sex);
    }

    /**
     * 获取用户头像
     */
    public String getUserHead() {
        if (TextUtils.isEmpty(userHead)) {
            userHead = GlobalSharedPreferences.getInstance().getSetting(USER_HEAD);
        }
        return userHead;
    }

    /**
     * 设置头像
     */
    public void setUserHead(String userHead) {
        this.userHead = userHead;
        GlobalSharedPreferences.getInstance().setSetting(USER_HEAD, userHead);
    }

    public String getDepartmentalName() {
        if (TextUtils.isEmpty(departmentalName)) {
            departmentalName = GlobalSharedPreferences.getInstance().getSetting(DEPARTMENTAL_NAME);
        }
        return departmentalName;
    }

    public void setDepartmentalName(String departmentalName) {
        this.departmentalName = departmentalName;
        GlobalSharedPreferences.getInstance().setSetting(DEPARTMENTAL_NAME, departmentalName);
    }

    public void setDepartmentalId(int departmentalId) {
        this.departmentalId = departmentalId;
        GlobalSharedPreferences.getInstance().setSetting(DEPARTMENTAL_ID, departmentalId);
    }

    public void seteStatus(int eStatus) {
        this.eStatus = eStatus;
        GlobalSharedPreferences.getInstance().setSetting(E_STATUS, eStatus);
    }

    /**
     * 获取云信账号
     */
    public String getAccId() {
        if (TextUtils.isEmpty(accId)) {
            accId = GlobalSharedPreferences.getInstance().getSetting(ACC_ID);
        }
        return accId;
    }

    /**
     * 设置云信账号
     */
    public void setAccId(String accId) {
        this.accId = accId;
        GlobalSharedPreferences.getInstance().setSetting(ACC_ID, accId);
    }

    /**
     * 获取云信token
     */
    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            token = GlobalSharedPreferences.getInstance().getSetting(TOKEN);
        }
        return token;
    }

    /**
     * 设置云信token
     */
    public void setToken(String token) {
        this.token = token;
        GlobalSharedPreferences.getInstance().setSetting(TOKEN, token);
    }

}
