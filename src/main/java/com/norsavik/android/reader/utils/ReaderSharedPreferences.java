/*
 * A lazily created single instance wraps the file, which it reopens through the context ReaderApp
 * holds, so ReaderApp must be registered before any read or write. Reads return the given default
 * when the key is missing. Writes go through apply, which updates memory at once and saves to disk
 * in the background.
 */
package com.norsavik.android.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsavik.android.reader.ReaderApp;

/**
 * The reader's own settings file, "reader_setting", with the typed getters and setters of core
 * GlobalSharedPreferences. Each key must keep one type.
 */
public class ReaderSharedPreferences {

    private static ReaderSharedPreferences instance;

    /**
     * synchronized so two first calls can't create two instances.
     */
    public static synchronized ReaderSharedPreferences getInstance() {
        if (instance == null) {
            instance = new ReaderSharedPreferences();
        }
        return instance;
    }

    private SharedPreferences getSharedPreferences() {
        // The file is looked up on every call; Android caches the loaded preferences, so a repeat
        // call costs only the lookup.
        return ReaderApp.getInstance().getContext().getSharedPreferences("reader_setting", Context.MODE_PRIVATE);
    }

    public int getSetting(String settingName, int defaultValue) {
        // A key stored with another type makes the typed getter throw ClassCastException.
        return getSharedPreferences().getInt(settingName, defaultValue);
    }

    public long getSetting(String settingName, long defaultValue) {
        return getSharedPreferences().getLong(settingName, defaultValue);
    }

    public boolean getSetting(String settingName, boolean defaultValue) {
        return getSharedPreferences().getBoolean(settingName, defaultValue);
    }

    public String getSetting(String settingName, String defaultValue) {
        return getSharedPreferences().getString(settingName, defaultValue);
    }

    public void setSetting(String settingName, int value) {
        // apply returns before the value reaches disk, but a read straight afterwards already sees
        // it.
        getSharedPreferences().edit().putInt(settingName, value).apply();
    }

    public void setSetting(String settingName, boolean value) {
        getSharedPreferences().edit().putBoolean(settingName, value).apply();
    }

    public void setSetting(String settingName, String value) {
        getSharedPreferences().edit().putString(settingName, value).apply();
    }
}
