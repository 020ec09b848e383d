/*
 * Keeps app-wide key-value settings in one private SharedPreferences file, reached through a
 * lazily created singleton, and builds the current user's profile from those settings. Every typed
 * getter and setter goes through getSharedPreferences. That method opens the file on first use
 * with the application context the constructor captured, so CoreApplication must already have an
 * instance when getInstance is first called. Writes use apply, which updates the in-memory values
 * at once and writes them to disk in the background. getUserInfo prefers a JSON string stored by
 * saveUserInfo under "user_info" and reads the individual profile keys only while that string is
 * empty.
 */
package com.norsavik.android.core.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norsavik.android.core.CoreApplication;
import com.norsavik.android.core.model.bean.UserInfoBean;
import com.norsavik.android.core.utils.SystemParamsUtils;

public class GlobalSharedPreferences {

    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * partly constructed object.
     */
    private static volatile GlobalSharedPreferences instance;
    private SharedPreferences sharedPreferences;

    //个人信息字段-------------------------------------
    private String E_USER_ID = "nim_enterpriseUserId";
    private String E_ID = "nim_eid";
    private String USER_NAME = "nim_userName";
    private String MOBILE = "nim_mobile";
    private String EMAIL = "nim_email";
    private String SEX = "nim_sex";
    private String USER_HEAD = "nim_userHead";
    private String DEPARTMENTAL_NAME = "nim_departmentalName";
    private String DEPARTMENTAL_ID = "nim_departmentalId";
    private String E_STATUS = "nim_eStatus";
    private String ACC_ID = "nim_accId";
    private String TOKEN = "nim_token";

    //-------------------------------------------------
    private Context context;

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both passed the outer test from each creating an instance.
     */
    public static GlobalSharedPreferences getInstance() {
        if (instance == null) {
            synchronized (GlobalSharedPreferences.class) {
                if (instance == null) {
                    instance = new GlobalSharedPreferences();
                }
            }
        }
        return instance;
    }

    private GlobalSharedPreferences() {
        this.context = CoreApplication.getInstance().getApplicationContext();
    }

    /**
     * The handle is opened once and cached. Context.getSharedPreferences returns the same object
     * for the same name, so concurrent first calls still share one store.
     */
    public SharedPreferences getSharedPreferences() {
        if (null == sharedPreferences) {
            sharedPreferences = context.getSharedPreferences("QYReader" + 0, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * 首次启动
     * @return true 为首次启动app
     */
    public boolean isFirstIn() {
        // Compares the running version code with the last one recorded under "app_first_in", whose
        // default of -1 makes a fresh install count as first use. Example: stored 12, running 13
        // gives 13 > 12, so it stores 13 and returns true; the next call sees 13 > 13 and returns
        // false. A downgrade also returns false.
        int versionCode = SystemParamsUtils.getAppVersionCode(
                CoreApplication.getInstance().getApplicationContext());

        if (versionCode > getSetting("app_first_in", -1)) {
            setSetting("app_first_in", versionCode);
            return true;
        }
        return false;
    }

    /**
     * 获取用户信息
     * */
    public UserInfoBean getUserInfo(){
        // The "" default means a missing key and a stored empty string both take the per-field
        // path.
        String userInfoStr = getSharedPreferences().getString("user_info","");
        if(TextUtils.isEmpty(userInfoStr)){
            // A stored login_state other than 2 makes the method copy the per-field values into
            // the bean. When the value is 2, or the key is absent, an empty UserInfoBean is
            // returned.
            int loginState = getSharedPreferences().getInt("login_state",
                    2);
            UserInfoBean userInfoBean = new UserInfoBean();
            if (loginState != 2) {
                userInfoBean.setLoginState(loginState);
                userInfoBean.setLoginToken(getSetting("user_token"));
                userInfoBean.setEid(getSetting("eid"));
                userInfoBean.setCompany(getSetting("company"));
                userInfoBean.setPhoneNumber(getSetting("current_phone"));
                userInfoBean.setHasMulti(getSetting("has_multi_eid", false));
                userInfoBean.setEnterpriseUserId(getSetting(E_USER_ID, 0));
                userInfoBean.setUserName(getSetting(USER_NAME));
                userInfoBean.setEmail(getSetting(EMAIL));
                userInfoBean.setSex(getSetting(SEX, 1));
                userInfoBean.setDepartmentalName(getSetting(DEPARTMENTAL_NAME));
                userInfoBean.setDepartmentalId(getSetting(DEPARTMENTAL_ID, 0));
                userInfoBean.setUserHead(getSetting(USER_HEAD));
                userInfoBean.seteStatus(getSetting(E_STATUS, 0));
                userInfoBean.setAccId(getSetting(ACC_ID));
                userInfoBean.setToken(getSetting(TOKEN));

                // Resetting login_state to 2 means later calls, while "user_info" is still empty,
                // return an empty bean instead of reading the per-field keys again; those keys
                // themselves are left in place.
                setSetting("login_state",
                        2);
            }
            return userInfoBean;

        }else {
            // Once a JSON string exists, the per-field keys and login_state are not read at all.
            return UserInfoBean.parseJson(userInfoStr);
        }
    }
    /**
     * Serialises the whole bean into "user_info", which getUserInfo reads in preference to the
     * per-field keys from then on.
     */
    public void saveUserInfo(UserInfoBean userInfoBean){
        GlobalSharedPreferences.getInstance().setSetting("user_info",
                userInfoBean.toJson());
    }

    /***********************************************************************
     *      获取SP某字段的值
     **********************************************************************/
    public String getSetting(String setting_name) {
        // A missing key reads as "", so callers cannot tell an absent key from a stored empty
        // string.
        return getSharedPreferences().getString(setting_name, "");
    }

    /***********************************************************************
     *      设置SP某字段的值
     **********************************************************************/
    public void setSetting(String setting_name, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(setting_name, value);
        editor.apply();
    }

    /***********************************************************************
     *      获取SP某字段的值
     **********************************************************************/
    public String getSetting(String setting_name, String defaultValue) {
        return getSharedPreferences().getString(setting_name, defaultValue);
    }

    /***********************************************************************
     *      设置SP某字段的值
     **********************************************************************/
    public void setSetting(String setting_name, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(setting_name, value);
        editor.apply();
    }

    /**
     * 获取SP某字段的值
     **/
    public Boolean getSetting(String setting_name, boolean defaultValue) {
        // Returns a boxed Boolean, but getBoolean supplies the default for a missing key, so the
        // result is never null.
        return getSharedPreferences().getBoolean(setting_name, defaultValue);
    }

    public void setSetting(String setting_name, int value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(setting_name, value);
        editor.apply();
    }

    public int getSetting(String setting_name, int defaultValue) {
        return getSharedPreferences().getInt(setting_name, defaultValue);
    }

    public void setSetting(String setting_name, long value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(setting_name, value);
        editor.apply();
    }

    public long getSetting(String setting_name, long defaultValue) {
        return getSharedPreferences().getLong(setting_name, defaultValue);
    }

    /**
     * 获取最后一条推送消息时间
     */
    public String getPushMessageLastTime() {
        // Falls back to the string "0" when no time has been stored.
        return getSharedPreferences().getString("push_message_last_time", "0");
    }

    /**
     * 设置最后一条推送消息时间
     */
    public void setPushMessageLastTime(String time) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("push_message_last_time", time);
        editor.apply();
    }

    /**
     * 获取消息列表最后一条消息时间
     */
    public String getMessageListMessageLastTime() {
        // Falls back to the string "0" when nothing has been stored, just like the push-message
        // time.
        return getSharedPreferences().getString("message_list_message_last_time", "0");
    }

    /**
     * 设置消息列表最后一条消息时间
     */
    public void setMessageListMessageLastTime(String time) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("message_list_message_last_time", time);
        editor.apply();
    }
}
