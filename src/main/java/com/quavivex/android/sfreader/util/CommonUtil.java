/*
 * Assorted helpers: directory creation and the online cache path, a short display form for
 * "yyyy-MM-dd HH:mm:ss" times, and a two-button confirm dialog built in code. The dialog's message
 * view is found later by its tag "msg", so updateDialogMsg works only on dialogs built by
 * createSpecialConfirmDialog2. Each button runs its listener, if any, and then closes the dialog.
 */
package com.quavivex.android.sfreader.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 常用工具：目录、时间显示、确认对话框
 */
public class CommonUtil {

	/**
	 * Marker interfaces that only say which button a click listener belongs to.
	 */
	public interface ConfirmListener extends View.OnClickListener {
	}

	public interface CancelListener extends View.OnClickListener {
	}

	public static boolean createFileDir(String path) {
		File dir = new File(path);
		// True when the directory already exists or was just created; false when a file holds that
		// name or creation fails.
		return dir.isDirectory() || dir.mkdirs();
	}

	/** 在线阅读缓存文件：Constants.BOOKS_ONLINE/contentID/fileName，目录不存在时创建 */
	public static String getOnlineFilePath(String contentID, String fileName) {
		String dir = Constants.BOOKS_ONLINE + contentID + "/";
		// The result is ignored, so the path is returned even when the directory could not be
		// created.
		createFileDir(dir);
		return dir + fileName;
	}

	/** "yyyy-MM-dd HH:mm:ss" 转为显示时间：今天只显示时分，今年不显示年份 */
	public static String getNowDay(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = sdf.parse(time);
		} catch (ParseException | NullPointerException e) {
			return time;
		}
		Calendar now = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		String pattern = "yyyy-MM-dd";
		// A time earlier today shows as "HH:mm", e.g. "09:30"; another day in this year as
		// "MM-dd"; a time in any other year in full as "yyyy-MM-dd".
		if (now.get(Calendar.YEAR) == day.get(Calendar.YEAR)) {
			// Day of year is compared only once the year matches, so the same day number in
			// another year does not count as today.
			pattern = now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Reads the current display metrics on each call, unlike the fields that ClientInfoUtil stores
	 * once.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static Dialog customDialog(Activity activity, int style) {
		return new Dialog(activity, style);
	}

	/**
	 * 标题 + 消息 + 确认/取消两个按钮的对话框：点击按钮先回调监听，再关闭对话框
	 */
	public static Dialog createSpecialConfirmDialog2(Activity activity, int titleId, final ConfirmListener confirmListener,
			final CancelListener cancelListener, int confirmTextId, int cancelTextId) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// 16dp in pixels: at density 2.0 this is 32px of padding, with half of it at the bottom.
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad / 2);
		TextView title = new TextView(activity);
		title.setText(titleId);
		title.setTextSize(18);
		root.addView(title);
		TextView msg = new TextView(activity);
		// The tag lets updateDialogMsg find this view later.
		msg.setTag("msg");
		msg.setPadding(0, pad / 2, 0, 0);
		// Hidden until updateDialogMsg sets text, so a dialog without a message shows only the
		// title and buttons.
		msg.setVisibility(View.GONE);
		root.addView(msg);
		LinearLayout buttons = new LinearLayout(activity);
		buttons.setGravity(Gravity.END);
		// Cancel is added before confirm, so with end gravity the confirm button sits last.
		buttons.addView(dialogButton(activity, dialog, cancelTextId, cancelListener));
		buttons.addView(dialogButton(activity, dialog, confirmTextId, confirmListener));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setContentView(root);
		return dialog;
	}

	/** 对话框的按钮：点击时先回调监听（可为空），再关闭对话框 */
	private static Button dialogButton(Activity activity, final Dialog dialog, int textId, final View.OnClickListener listener) {
		Button button = new Button(activity);
		button.setText(textId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener means the click only closes the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return button;
	}

	public static void updateDialogMsg(Dialog dialog, String msg) {
		// Searches the window's decor view; when no view tagged "msg" exists, the call does
		// nothing.
		TextView msgView = (TextView) dialog.getWindow().getDecorView().findViewWithTag("msg");
		if (msgView != null) {
			msgView.setText(msg);
			msgView.setVisibility(View.VISIBLE);
		}
	}
}
