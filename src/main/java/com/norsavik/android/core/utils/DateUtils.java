/*
 * Turns millisecond times into display text. It gives relative ages for lists, day-aware stamps
 * for comments, and mm:ss or HH:mm:ss for playback and durations. The String overloads parse
 * first. They return the input unchanged, or empty for null, when it is not a number.
 */
package com.norsavik.android.core.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    /**
     * A day is a fixed 24 hours here, not a calendar day.
     */
    private static final long DAY = 24 * HOUR;

    /**
     * 相对时间：刚刚、n分钟前、n小时前、昨天、n天前；更早为日期
     *
     * @param timestamp 毫秒
     */
    public static String convertTimeToFormat(long timestamp) {
        // A future timestamp gives a negative diff, so it shows as 刚刚.
        long diff = System.currentTimeMillis() - timestamp;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            // Integer division truncates: a diff of 150000 ms gives 2分钟前.
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 2 * DAY) {
            // Counts 24-hour spans: something 30 hours ago shows as 昨天, even if its calendar date
            // is two days back.
            return "昨天";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        // Thirty days or more falls back to the plain date.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timestamp));
    }

    /**
     * @param timestamp 毫秒数的文本；无法解析时原样返回
     */
    public static String convertTimeToFormat(String timestamp) {
        try {
            return convertTimeToFormat(Long.parseLong(timestamp.trim()));
        } catch (Exception e) {
            return timestamp == null ? "" : timestamp;
        }
    }

    /**
     * 评论时间：今天为 HH:mm，今年为 MM-dd HH:mm，更早为 yyyy-MM-dd
     */
    public static String formatCommentTime(String timestamp) {
        long time;
        try {
            time = Long.parseLong(timestamp.trim());
        } catch (Exception e) {
            return timestamp == null ? "" : timestamp;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern = "yyyy-MM-dd";
        // The year is compared first because DAY_OF_YEAR repeats every year.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 播放时间 mm:ss
     */
    public static String getTime(int ms) {
        // Negative input clamps to 0. Minutes are not capped at 59: 3725000 ms is 3725 s and gives
        // 62:05.
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 时长：不足一小时为 mm:ss，否则 HH:mm:ss
     */
    public static String getTimeSize(long ms) {
        long seconds = Math.max(ms, 0) / 1000;
        if (seconds < 3600) {
            return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
        }
        // Example: 3725000 ms is 3725 s, giving 01:02:05.
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
