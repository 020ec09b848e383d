/*
 * Keeps one lazily created instance that holds the application context taken from CoreApplication,
 * so callers can get a context without holding an Activity.
 */
package com.norsavik.android.nim;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.norsavik.android.core.CoreApplication;

public class NimApp {

    @SuppressLint("StaticFieldLeak")
    private static NimApp instance;

    public static NimApp getInstance() {
        // The first call builds the instance, and later calls return the same one.
        if(instance == null) {
            instance = new NimApp(CoreApplication.getInstance());
        }
        return instance;
    }

    private Context context;

    public Context getContext() {
        return context;
    }

    private NimApp(Application context) {
        super();
        // Storing the application context keeps a context that lives as long as the process in the
        // static field.
        this.context = context.getApplicationContext();
    }

}
