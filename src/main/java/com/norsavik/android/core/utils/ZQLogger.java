/*
 * Formats messages with String.format and writes them to the Android log under one fixed tag, but
 * only while the static DEBUG flag is set. Any exception from formatting or logging is caught and
 * printed instead of thrown.
 */
package com.norsavik.android.core.utils;

import android.util.Log;

public class ZQLogger {
    private static String TAG = "ZQSW";
    /**
     * Starts false, so nothing is logged until some code sets it to true.
     */
    public static boolean DEBUG;

    public static void d(String format, Object... args) {
        try {
            String content = format;
            // With no arguments the varargs array is empty, not null, so the format is still
            // applied, and a lone % then throws and is caught below.
            if(args != null){
                content = String.format(format, args);
            }

            // Formatting runs before this check, so its cost is paid even when DEBUG is off.
            if (DEBUG) {
                Log.d(TAG, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void v(String format, Object... args) {
        try {
            String content = format;
            if(args != null){
                content = String.format(format, args);
            }

            if (DEBUG) {
                Log.v(TAG, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String format, Object... args) {
        try {
            String content = format;
            if(args != null){
                content = String.format(format, args);
            }

            if (DEBUG) {
                Log.e(TAG, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
