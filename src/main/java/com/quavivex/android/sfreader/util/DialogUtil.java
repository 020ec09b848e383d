/*
 * Offers to open the network settings, but only when the activity is still alive and no network is
 * available.
 */
package com.quavivex.android.sfreader.util;

import android.app.Activity;
import android.view.View;

import com.norsavik.android.reader.R;
import com.quavivex.android.util.ApnUtil;

public class DialogUtil {
	/**
	 * 网络不可用时弹出设置网络的对话框。返回是否弹出了对话框。
	 */
	public static boolean showNetworkSettingDialogWhenInvalid(final Activity activity) {
		// A null or finishing activity gets no dialog, so none is attached to a closing window.
		if (activity == null || activity.isFinishing() || ApnUtil.isNetAvailable(activity)) {
			return false;
		}
		// The confirm button opens the system network settings; the cancel listener is null, so
		// the other button only closes the dialog.
		CommonUtil.createSpecialConfirmDialog2(activity, R.string.conection_unavailable,
				new CommonUtil.ConfirmListener() {
					@Override
					public void onClick(View v) {
						ClientInfoUtil.gotoSettingActivity(activity);
					}
				}, null, R.string.btn_text_now_setting, R.string.btn_text_next_setting).show();
		return true;
	}
}
