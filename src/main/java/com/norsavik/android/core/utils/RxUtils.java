package com.norsavik.android.core.utils;

import com.norsavik.android.core.model.ApiResponse;
import com.norsavik.android.core.model.http.ApiException;
import com.norsavik.android.core.model.http.TokenException;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {

    /** The status of a success. */
    public static final int STATUS_OK = 200;
    /** The status the server gives a token it did not hand out or that has expired. */
    public static final int STATUS_TOKEN_INVALID = 401;

    /** Work on the io thread, results on the main thread. */
    public static <T> ObservableTransformer<T, T> io_main() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Unwraps the answer's data; another status becomes an ApiException, an invalid token a TokenException. */
    public static <T> ObservableTransformer<ApiResponse<T>, T> handleResult() {
        return upstream -> upstream.flatMap(response -> {
            String message = response.getMessage() == null ? "" : String.valueOf(response.getMessage());
            if (response.getStatus() == STATUS_OK) {
                // RxJava 2 takes no null item: an answer without data ends the chain empty.
                return response.getData() == null ? Observable.<T>empty() : Observable.just(response.getData());
            }
            if (response.getStatus() == STATUS_TOKEN_INVALID) {
                return Observable.error(new TokenException(message));
            }
            return Observable.error(new ApiException(message));
        });
    }
}
