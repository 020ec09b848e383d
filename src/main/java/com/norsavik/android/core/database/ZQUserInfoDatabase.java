/*
 * Stores one row per phone number for accounts that have logged in. insertOrUpdateUser looks up
 * the phone through getDataByPhone and then either rewrites that row through updateToken or
 * inserts a new one. getAll lists every stored account. The multi flag is stored as 0 or 1 in
 * user_is_multi and mapped back to a boolean on read.
 */
package com.norsavik.android.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.norsavik.android.core.model.bean.ChangeUserBean;

import java.util.ArrayList;
import java.util.List;

// 已登录用户信息
public class ZQUserInfoDatabase extends BaseDao {

    /**
     * 更新或插入用户
     */
    public static boolean insertOrUpdateUser(String phone, String token, String icon, String eid, String company, boolean isMulti) {
        // A null or empty phone returns false before the database is opened.
        if(TextUtils.isEmpty(phone)) return false;

        // getDataByPhone calls setPhone only when a row matches. Otherwise the bean's phone stays
        // as constructed, and the empty check below treats that as not found.
        ChangeUserBean existBean = getDataByPhone(phone);
        if(!TextUtils.isEmpty(existBean.getPhone())){
            // 已存在，更新
            return updateToken(phone, token, icon, eid, company, (isMulti ? 1 : 0));
        }

        // 不存在，插入
        ensureDatabaseOpen();

        ContentValues values = new ContentValues();
        values.put("user_phone", phone);
        values.put("user_token", token);
        values.put("user_icon", icon);
        values.put("user_eid", eid);
        values.put("user_company", company);
        values.put("user_is_multi", isMulti ? 1 : 0);
        // insert returns the new row id, or -1 on failure, so num > 0 means the row was added.
        long num = db.insert("table_user_info", null , values);

        return num > 0;
    }


    /**
     * 获取一条用户
     */
    public static ChangeUserBean getDataByPhone(String phone){
        ensureDatabaseOpen();
        ChangeUserBean bean = new ChangeUserBean();

        Cursor queryCursor = db.query("table_user_info",
                null,
                "user_phone=?",
                new String[]{phone},
                null,
                null,
                null);

        if (null != queryCursor) {
            // Only the first match is read; the UNIQUE constraint on user_phone allows at most
            // one.
            if(queryCursor.moveToFirst()){
                bean.setToken(queryCursor.getString(queryCursor.getColumnIndex("user_token")));
                bean.setIconUrl(queryCursor.getString(queryCursor.getColumnIndex("user_icon")));
                bean.setPhone(phone);
                bean.setEid(queryCursor.getString(queryCursor.getColumnIndex("user_eid")));
                bean.setCompany(queryCursor.getString(queryCursor.getColumnIndex("user_company")));
                // Any stored value other than 1 reads as false.
                if(queryCursor.getInt(queryCursor.getColumnIndex("user_is_multi")) == 1){
                    bean.setMulti(true);
                }else {
                    bean.setMulti(false);
                }
            }

            queryCursor.close();
        }

        return bean;
    }


    /**
     * 根据手机号更新TOKEN
     */
    public static boolean updateToken(String phone, String token, String icon, String eid, String company, int isMulti) {
        ensureDatabaseOpen();

        ContentValues values = new ContentValues();
        values.put("user_phone", phone);
        values.put("user_token", token);
        values.put("user_icon", icon);
        values.put("user_eid", eid);
        values.put("user_company", company);
        values.put("user_is_multi", isMulti);
        // update returns how many rows changed, so a phone with no row gives 0 and the method
        // returns false. user_phone is rewritten with the same value it is matched on.
        long num = db.update("table_user_info", values,  "user_phone= ?", new String[]{phone});

        return num > 0;
    }


    /**
     * 获取所有用户
     */
    public static List<ChangeUserBean> getAll(){
        ensureDatabaseOpen();
        List<ChangeUserBean> list = new ArrayList<>();

        Cursor queryCursor = db.query("table_user_info",
                null,
                null,
                null,
                null,
                null,
                null);

        if (null != queryCursor) {
            int count = queryCursor.getCount();
            // When the table is empty the loop is skipped and an empty list is returned.
            if(count > 0 ){
                while (queryCursor.moveToNext()){
                    ChangeUserBean bean = new ChangeUserBean();
                    bean.setPhone(queryCursor.getString(queryCursor.getColumnIndex("user_phone")));
                    bean.setToken(queryCursor.getString(queryCursor.getColumnIndex("user_token")));
                    bean.setIconUrl(queryCursor.getString(queryCursor.getColumnIndex("user_icon")));
                    bean.setEid(queryCursor.getString(queryCursor.getColumnIndex("user_eid")));
                    bean.setCompany(queryCursor.getString(queryCursor.getColumnIndex("user_company")));
                    if(queryCursor.getInt(queryCursor.getColumnIndex("user_is_multi")) == 1){
                        bean.setMulti(true);
                    }else {
                        bean.setMulti(false);
                    }

                    list.add(bean);
                }

            }
            queryCursor.close();
        }


        return list;
    }
}
