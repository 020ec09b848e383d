package com.netease.nimlib.sdk;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
/** The outcome of a call, done when the call returns; the callback is handed it on the main thread. */
public class InvocationFuture<T> {
    private final int code;
    private final T result;

    private InvocationFuture(int code, T result) {
        this.code = code;
        this.result = result;
    }

    public static <T> InvocationFuture<T> success(T result) {
        return new InvocationFuture<>(200, result);
    }

    public static <T> InvocationFuture<T> failed(int code) {
        return new InvocationFuture<>(code, null);
    }

    public void setCallback(final RequestCallback<T> callback) {
        if (callback != null) {
            NIMClient.post(() -> {
                if (code == 200) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            });
        }
    }
}
