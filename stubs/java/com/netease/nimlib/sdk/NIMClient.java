package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.LocalServer;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small
// working replacement written from the app's calls. This is the app's client: its options, its services and
// its device on the in-memory com.netease.nimlib.LocalServer. Callbacks and observers run on the main thread.
public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static Handler main;
    private static Context context;
    private static SDKOptions options = new SDKOptions();
    private static NimStrings strings = new NimStrings();
    private static boolean notifying;
    private static LocalServer.Device device;

    /** Starts the client afresh, as a new process does: no services yet, no device signed in. */
    public static void init(Context context, com.netease.nimlib.sdk.auth.LoginInfo info, SDKOptions options) {
        synchronized (NIMClient.class) {
            services.clear();
        }
        connect(null, null);
        notifying = false;
        NIMClient.context = context.getApplicationContext();
        if (options != null) {
            NIMClient.options = options;
        }
        if (info != null) {
            getService(com.netease.nimlib.sdk.auth.AuthService.class).login(info);
        }
    }

    /** One instance of each service. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                service = clazz.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        return (T) service;
    }

    /** Whether incoming messages are shown in the status bar. */
    public static void toggleNotification(boolean on) {
        notifying = on;
    }

    public static boolean isNotifying() {
        return notifying;
    }

    public static void updateStrings(NimStrings strings) {
        NIMClient.strings = strings;
    }

    public static NimStrings getStrings() {
        return strings;
    }

    public static Context getContext() {
        return context;
    }

    public static SDKOptions getOptions() {
        return options;
    }

    /** The SDK's folder: the configured root, else the app's files. */
    public static File storageDir() {
        return TextUtils.isEmpty(options.sdkStorageRootPath)
                ? new File(context.getFilesDir(), "nim") : new File(options.sdkStorageRootPath);
    }

    public static LocalServer.Device device() {
        return device;
    }

    /** The signed-in account, or null. */
    public static String account() {
        return device == null ? null : device.account;
    }

    /** Signs this client in on the server as account (null signs out). */
    public static void connect(String account, String token) {
        if (device != null) {
            device.logout();
        }
        device = account == null ? null : LocalServer.get().login(account, token, SINK);
    }

    public static void post(Runnable r) {
        synchronized (NIMClient.class) {
            if (main == null) {
                main = new Handler(Looper.getMainLooper());
            }
        }
        main.post(r);
    }

    public static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        synchronized (observers) {
            observers.remove(observer);
            if (register) {
                observers.add(observer);
            }
        }
    }

    /** Hands the event to each observer on the main thread. */
    public static <T> void fire(List<Observer<T>> observers, final T event) {
        final List<Observer<T>> copy;
        synchronized (observers) {
            copy = new ArrayList<>(observers);
        }
        post(() -> {
            for (Observer<T> o : copy) {
                o.onEvent(event);
            }
        });
    }

    private static final LocalServer.Sink SINK = new LocalServer.Sink() {
        @Override
        public void onMessage(IMMessage stored) {
            post(() -> getService(MsgService.class).receive(stored));
        }

        @Override
        public void onKicked() {
            device = null;
            getService(AuthServiceObserver.class).setStatus(StatusCode.KICKOUT);
        }

        @Override
        public void onTeams(List<Team> teams) {
            fire(getService(TeamServiceObserver.class).teamObservers, teams);
        }

        @Override
        public void onUsers(List<NimUserInfo> users) {
            fire(getService(UserServiceObserve.class).userObservers, users);
        }
    };
}
