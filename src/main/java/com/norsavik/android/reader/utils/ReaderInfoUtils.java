/*
 * Small helpers the reader uses for unit conversion, screen size, the footer clock and copying
 * text. sp2px reads the display metrics of the context ReaderApp holds, so ReaderApp must be
 * registered first. The clock is formatted in the device's default locale.
 */
package com.norsavik.android.reader.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.TypedValue;

import com.norsavik.android.core.utils.BitmapUtils;
import com.norsavik.android.core.utils.SystemParamsUtils;
import com.norsavik.android.reader.ReaderApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sizes, screen, clock and clipboard helpers for the reader. dp and screen sizes come from the
 * core utilities.
 */
public class ReaderInfoUtils {

    public static int dp2px(int dp) {
        return BitmapUtils.dp2px(dp);
    }

    public static int sp2px(int sp) {
        // applyDimension scales by the user's font size as well as the density, and the cast drops
        // the fraction: 15 sp at a factor of 2.25 gives 33.75, which becomes 33.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                ReaderApp.getInstance().getContext().getResources().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        return SystemParamsUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return SystemParamsUtils.getScreenHeight();
    }

    // 页脚显示的时间，如 "09:05"
    public static String getCurrentTime() {
        // HH is the 24-hour clock, so a quarter past nine in the evening reads "21:15". A new
        // formatter is made on each call, so no formatter is shared between threads.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    public static void setPrimaryClip(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label and replaces whatever was on the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
