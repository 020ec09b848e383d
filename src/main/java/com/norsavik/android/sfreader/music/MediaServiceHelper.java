/*
 * Process-wide singleton that starts and binds MusicService and keeps the bound instance. get
 * stores the given context on the shared instance, replacing any earlier one, so initService uses
 * whichever context was passed last. When the binding arrives the service is taken from the binder
 * and setUp is called; getService returns null before that and after a disconnect.
 */
package com.norsavik.android.sfreader.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Helper class for connecting to {@link MusicService}
 */

public class MediaServiceHelper {
    private static MediaServiceHelper instance = new MediaServiceHelper();
    Context cxt;

    public MusicService getService() {
        return mService;
    }

    MusicService mService;

    public static MediaServiceHelper get(Context cxt) {
        instance.cxt = cxt;
        return instance;
    }

    private MediaServiceHelper() {
    }

    public void initService() {
        // Guards only once a connection has arrived; the service is set asynchronously in the
        // callback.
        if (mService != null) {//service already initialized
            return;
        }
        Intent intent = new Intent(cxt, MusicService.class);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
                mService = binder.getService();
                mService.setUp();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // Starting as well as binding keeps the service alive on its own when the binding goes
        // away.
        cxt.startService(intent);
        cxt.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }


}
