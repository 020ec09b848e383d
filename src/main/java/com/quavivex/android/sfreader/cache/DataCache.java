/*
 * Keeps session values in one lazily created instance that all callers share. Guest and user IDs
 * are read from preferences on first request and then held in memory. The cookie is held in memory
 * only. getREK derives a key by MD5 from the registration code and the user ID.
 */
package com.quavivex.android.sfreader.cache;

import android.text.TextUtils;

import com.norsavik.android.reader.ReaderApp;
import com.quavivex.android.sfreader.util.PreferencesUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * 本地缓存，用于存取用
 */
public class DataCache
{
	private static DataCache instance;

	private String guestID;
	private String userID;
	private String cookie;
	private String payWay = "";
	private String payAccount = "";
	private String payMoney = "";
	private String smsUserId = "";
	public long ctnetID = -1;
	
	private ArrayList<String> searchWordList;

	/** 已购买的图书列表列表 */
	private ArrayList<String> buyBookIdList;

	public static DataCache getInstance()
	{
		// The instance is created on the first call, and later calls return that same object.
		if (instance == null)
		{
			instance = new DataCache();
		}
		return instance;
	}

	private DataCache()
	{
		if (searchWordList == null)
		{
			searchWordList = new ArrayList<>();

		}
		if (buyBookIdList == null)
		{
			buyBookIdList = new ArrayList<>();
		}
	}

	/**
	 * 获取GuestID
	 */
	public String getGuestID()
	{
		// A null or empty cached value triggers a preferences read, so the lookup repeats on each
		// call until preferences hold a non-empty ID.
		if (TextUtils.isEmpty(guestID))
		{
			guestID = PreferencesUtil.getInstance(ReaderApp.getInstance().getContext()).getGuestId();
		}
		return guestID;
	}

	/**
	 * 获取UserID
	 */
	public String getUserID()
	{
		if (TextUtils.isEmpty(userID))
		{
			userID = PreferencesUtil.getInstance(ReaderApp.getInstance().getContext()).getUserId();
		}
		return userID;
	}
	
	/**
	 * 设置cookie
	 */
	public void setCookie(String cookie)
	{
		this.cookie = cookie;
	}

	/**
	 * 获取cookie
	 */
	public String getCookie()
	{
		return cookie;
	}
	
	/**
	 * @return REK码（注册码与用户ID的MD5摘要）
	 */
	public byte[] getREK(){
		// Both the registration code and the user ID must be non-empty; otherwise null is returned
		// and no digest is computed.
		String regCode = getRegCode();
		if(TextUtils.isEmpty(regCode)){
			return null;
		}
		String userId = getUserID();
		if(TextUtils.isEmpty(userId)){
			return null;
		}
		// The seed joins the registration code, a fixed middle string and the user ID, and MD5
		// turns it into a 16-byte key.
		String rekSeed = regCode + "<REK_SALT_PLACEHOLDER>" + userId;
		byte[] rek = null;
		try {
			MessageDigest md5;
			md5 = MessageDigest.getInstance("MD5");
			rek = md5.digest(rekSeed.getBytes());
		} catch (NoSuchAlgorithmException e) {
			
		}
		// Stays null if MD5 is unavailable, because the exception is caught and dropped.
		return rek;
	}
	
	/**
	 * @return 注册码
	 */
	public String getRegCode(){
		return PreferencesUtil.getInstance(ReaderApp.getInstance().getContext()).getRegCode();
	}

}
