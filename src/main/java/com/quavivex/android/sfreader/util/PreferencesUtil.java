package com.quavivex.android.sfreader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * 阅读器设置与用户信息的本地存储
 */
public class PreferencesUtil {
	private static PreferencesUtil instance;
	private final SharedPreferences sp;

	private PreferencesUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("sfreader_preferences", Context.MODE_PRIVATE);
	}

	public static synchronized PreferencesUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PreferencesUtil(context);
		}
		return instance;
	}

	private void put(String key, Object value) {
		SharedPreferences.Editor editor = sp.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.apply();
	}

	public String getGuestId() {
		return sp.getString("guest_id", "");
	}

	public String getUserId() {
		return sp.getString("user_id", "");
	}

	public String getRegCode() {
		return sp.getString("reg_code", "");
	}

	// 语音朗读
	public String getTagEngineType() {
		return sp.getString("tts_engine_type", "cloud");
	}

	public String getTagVoicer() {
		return sp.getString("tts_voicer", "xiaoyan");
	}

	public int getTagSpeed() {
		return sp.getInt("tts_speed", 50);
	}

	public String getTagPitch() {
		return sp.getString("tts_pitch", "50");
	}

	public String getTagVolume() {
		return sp.getString("tts_volume", "50");
	}

	public String getTagStreamType() {
		return sp.getString("tts_stream_type", "3");
	}

	// 引导
	public boolean getHasShownShelfLongPressGuide() {
		return sp.getBoolean("shown_shelf_long_press_guide", false);
	}

	public void setHasShownShelfLongPressGuide(boolean shown) {
		put("shown_shelf_long_press_guide", shown);
	}

	public boolean getHasShownReadGuide() {
		return sp.getBoolean("shown_read_guide", false);
	}

	public void setHasShownReadGuide(boolean shown) {
		put("shown_read_guide", shown);
	}

	// 阅读设置
	public int getAnimType() {
		return sp.getInt("anim_type", 0);
	}

	public int getReadTextColor() {
		return sp.getInt("read_text_color", Color.BLACK);
	}

	public int getReadTextSize() {
		return sp.getInt("read_text_size", 18);
	}

	public int getReadStyle() {
		return sp.getInt("read_style", 0);
	}

	public int getReadBgColor() {
		return sp.getInt("read_bg_color", Color.WHITE);
	}

	public boolean getUseSystemBrightness() {
		return sp.getBoolean("use_system_brightness", true);
	}

	public int getReadLight() {
		return sp.getInt("read_light", 128);
	}

	public boolean hasVolumeBut() {
		return sp.getBoolean("volume_button", false);
	}

	public boolean isBuyAndDownload() {
		return sp.getBoolean("buy_and_download", false);
	}

	/** 系统熄屏时间，-1 表示尚未记录 */
	public int getScreenTimeOut() {
		return sp.getInt("screen_time_out", -1);
	}

	public void setScreenTimeOut(int ms) {
		put("screen_time_out", ms);
	}

	/** 阅读时的熄屏时间(毫秒) */
	public int getUserScreenTimeOut() {
		return sp.getInt("user_screen_time_out", 5 * 60 * 1000);
	}

	// 自动阅读：类型与 R.array.auto_delayed / auto_LR_delayed 的下标
	public int getAutoType() {
		return sp.getInt("auto_type", 0);
	}

	public int getAutoDelayed() {
		return sp.getInt("auto_delayed", 0);
	}

	public void setAutoDelayed(int index) {
		put("auto_delayed", index);
	}

	public int getAutoLRDelayed() {
		return sp.getInt("auto_lr_delayed", 0);
	}

	// 长时间阅读提醒，单位分钟，"0" 为关闭
	public String getLongTimeRemindDelayTime() {
		return sp.getString("long_time_remind_delay", "60");
	}

	public void setLongTimeRemindDelayTime(String minutes) {
		put("long_time_remind_delay", minutes);
	}

	public boolean isNeedShowLongTimeRemindView() {
		return sp.getBoolean("long_time_remind", true);
	}

	public void setNeedShowLongTimeRemindView(boolean need) {
		put("long_time_remind", need);
	}
}
