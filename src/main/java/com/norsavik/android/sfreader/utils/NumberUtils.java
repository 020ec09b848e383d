package com.norsavik.android.sfreader.utils;

/**
 * Lenient number parsing: surrounding blanks are ignored, a decimal text is cut to its whole
 * part for a long, and anything unreadable gives the default.
 */
public class NumberUtils {

    public static long toLong(String value) {
        return toLong(value, 0L);
    }

    public static long toLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            double d = toDouble(value, Double.NaN);
            return Double.isNaN(d) ? defaultValue : (long) d;
        }
    }

    public static double toDouble(String value) {
        return toDouble(value, 0d);
    }

    private static double toDouble(String value, double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
