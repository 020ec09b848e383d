package com.norsavik.android.core;

import android.app.Application;

/**
 * The application of the core module: core classes reach the running application through getInstance().
 */
public class CoreApplication extends Application {

    private static CoreApplication instance;

    public static CoreApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
