/*
 * Stores the signed-in user's session and profile: login state, tokens, phone and password, names,
 * enterprise and department data, and study score, rank and read time. It passes between
 * components as a Parcelable and is converted to and from JSON with Gson. The Parcel constructor
 * and writeToParcel must read and write the same fields in the same order and with the same types;
 * the order in which the fields are declared does not matter.
 */
package com.norsavik.android.core.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * 用户登录信息
 */

public class UserInfoBean implements Parcelable {


    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    /**
     * 登录状态1.已登录成功，2.未登录成功
     */
    private int loginState = 2;

    /**
     * 登陆值
     */
    private String loginToken = "";

    /**
     * 电话号码
     */
    private String phoneNumber = "";

    /**
     * 密码
     */
    private String password = "";

    /**
     * 用户姓名
     */
    private String userName = "游客";

    /**
     * 企业id
     */
    private String eid = "";
    /**
     * 企业名称
     */
    private String company = "党员天天学";

    /**
     * 是否有多个user id
     */
    private boolean hasMulti = false;

    /**
     * 个人信息内容
     */
    private int enterpriseUserId = 0;
    private String email = "";
    private int sex = 1;
    /**
     * userHead has no default, so it is null in a new instance; Parcel.writeString and readString
     * carry that null through.
     */
    private String userHead;
    private String departmentalName = "";
    private int departmentalId = 0;
    /**
     * enterpriseUserId, email, departmentalId and eStatus have setters but no getters, so their
     * values leave the object only through writeToParcel or toJson.
     */
    private int eStatus = 0;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * userId is the first value in the parcel even though it is declared here, because only the
     * write and read sequence counts.
     */
    private long userId;
    /**
     * 用户accId
     */
    private String accId = "";

    /**
     * 用户token
     */
    private String token = "";

    /**
     * 用户信用积分
     */
    private long studyScore = 0;

    /**
     * 用户信用排名
     */
    private long studyRank = 0;
    /**
     * 阅读时长
     */
    private float readTime = 0;
    /**
     * Gson calls this no-arg constructor in parseJson, so keys missing from the JSON keep the
     * defaults above, for example loginState 2.
     */
    public UserInfoBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: userId, then loginState, then the strings.
     * A new field must be inserted at the same place in both methods, or every later value is
     * misread.
     */
    protected UserInfoBean(Parcel in) {
        userId = in.readLong();
        loginState = in.readInt();
        loginToken = in.readString();
        phoneNumber = in.readString();
        password = in.readString();
        userName = in.readString();
        eid = in.readString();
        company = in.readString();
        // hasMulti travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        hasMulti = in.readByte() != 0;
        enterpriseUserId = in.readInt();
        email = in.readString();
        sex = in.readInt();
        userHead = in.readString();
        departmentalName = in.readString();
        departmentalId = in.readInt();
        eStatus = in.readInt();
        accId = in.readString();
        token = in.readString();
        studyScore = in.readLong();
        studyRank = in.readLong();
        readTime = in.readFloat();
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }


    /**
     * password has a setter but no getter; it leaves the object only through writeToParcel and
     * toJson.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public boolean isHasMulti() {
        return hasMulti;
    }

    public void setHasMulti(boolean hasMulti) {
        this.hasMulti = hasMulti;
    }


    public void setEnterpriseUserId(int enterpriseUserId) {
        this.enterpriseUserId = enterpriseUserId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }


    public String getUserHead() {
        return userHead;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public String getDepartmentalName() {
        return departmentalName;
    }

    public void setDepartmentalName(String departmentalName) {
        this.departmentalName = departmentalName;
    }

    public void setDepartmentalId(int departmentalId) {
        this.departmentalId = departmentalId;
    }


    public void seteStatus(int eStatus) {
        this.eStatus = eStatus;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getStudyScore() {
        return studyScore;
    }

    public void setStudyScore(long studyScore) {
        this.studyScore = studyScore;
    }

    public long getStudyRank() {
        return studyRank;
    }

    public void setStudyRank(long studyRank) {
        this.studyRank = studyRank;
    }

    public float getReadTime() {
        return readTime;
    }

    public void setReadTime(float readTime) {
        this.readTime = readTime;
    }

    /**
     * Gson writes every instance field that is neither static nor transient, so the JSON includes
     * password and both tokens; CREATOR is static and is left out.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static UserInfoBean parseJson(String userJson) {
        Gson gson = new Gson();
        // A null string yields null, and malformed JSON throws JsonSyntaxException.
        return gson.fromJson(userJson, UserInfoBean.class);
    }


    /**
     * Android uses CREATOR to rebuild instances from a Parcel, and createFromParcel delegates to
     * the protected constructor.
     */
    public static final Creator<UserInfoBean> CREATOR = new Creator<UserInfoBean>() {
        @Override
        public UserInfoBean createFromParcel(Parcel in) {
            return new UserInfoBean(in);
        }

        @Override
        public UserInfoBean[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new UserInfoBean[size];
        }
    };

    /**
     * flags is ignored, and every call writes the same 21 values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeInt(loginState);
        dest.writeString(loginToken);
        dest.writeString(phoneNumber);
        dest.writeString(password);
        dest.writeString(userName);
        dest.writeString(eid);
        dest.writeString(company);
        dest.writeByte((byte) (hasMulti ? 1 : 0));
        dest.writeInt(enterpriseUserId);
        dest.writeString(email);
        dest.writeInt(sex);
        dest.writeString(userHead);
        dest.writeString(departmentalName);
        dest.writeInt(departmentalId);
        dest.writeInt(eStatus);
        dest.writeString(accId);
        dest.writeString(token);
        dest.writeLong(studyScore);
        dest.writeLong(studyRank);
        dest.writeFloat(readTime);
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }
}
