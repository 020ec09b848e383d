/*
 * Reads device and app state: the installed package's version, whether a network is connected,
 * status bar and screen sizes, and whether the app already has other screens in a task. The two
 * version getters share getPackageInfo and fall back to "" or 0 when the package can't be found.
 * The network check and screen sizes use the core application instance rather than a passed
 * context.
 */
package com.norsavik.android.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norsavik.android.core.CoreApplication;

import java.util.List;

/**
 * 系统参数：版本、网络、屏幕尺寸、应用运行状态
 */
public class SystemParamsUtils {

    /**
     * Looks up this package's own info with no extra flags, and returns null instead of throwing
     * when the package manager can't find the name, so each caller must check it.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A missing package and a null versionName both give an empty string, so callers never get
        // null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 is returned when the package info is missing.
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) CoreApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both read as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no dimension of that name, and the height
        // is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth() {
        // Pixels come from the application's resources, not from an activity's.
        return CoreApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return CoreApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 应用是否已在运行：本应用有任务栈，且其中有调用者以外的界面
     */
    public static boolean checkWhetherAppIsAlive(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 20 tasks; a missing service gives a null list and so false.
        List<ActivityManager.RunningTaskInfo> tasks = manager == null ? null : manager.getRunningTasks(20);
        if (tasks == null) {
            return false;
        }
        for (ActivityManager.RunningTaskInfo task : tasks) {
            // A task counts when its base activity is in this package and the task holds more than
            // one activity or has a base other than the caller's class. Example: a task whose base
            // is the caller and whose numActivities is 1 is skipped, because the caller alone does
            // not show that the app was already running.
            if (task.baseActivity != null && context.getPackageName().equals(task.baseActivity.getPackageName())
                    && (task.numActivities > 1 || !task.baseActivity.getClassName().equals(context.getClass().getName()))) {
                return true;
            }
        }
        return false;
    }
}
