/*
 * Keeps one OkHttpClient that init() builds and every service from getApiService shares. init()
 * must therefore run before getApiService, since the client only exists after it. All requests go
 * through a single interceptor that stamps them at send time.
 */
package com.norsavik.android.core.model.http;

import com.norsavik.android.core.UserManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services: Gson answers, RxJava 2 calls, and an OkHttp client that sends the
 * user's token (unless the call sets its own "token" header) and the client version.
 */
public class BaseRetrofitHelper {

    private OkHttpClient okHttpClient;

    protected BaseRetrofitHelper() {
    }

    public void init() {
        // Connect times out after 15 s and reading after 30 s, for every service built on this
        // client.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // The interceptor runs for each request and reads the token at send time. A
                    // login or logout therefore changes later requests without rebuilding the
                    // client.
                    Request request = chain.request();
                    // header() replaces any clientVersion the call set itself. The token, unlike
                    // this, is only added when missing.
                    Request.Builder builder = request.newBuilder()
                            .header("clientVersion", HttpUtils.getClientVersion());
                    String token = UserManager.getInstance().getUserToken();
                    // A token header already set on the call wins. With no user token the header
                    // is left out, not sent empty.
                    if (request.header("token") == null && token != null) {
                        builder.header("token", token);
                    }
                    return chain.proceed(builder.build());
                })
                .build();
    }

    public <T> T getApiService(String baseUrl, Class<T> service) {
        // Each call builds a new Retrofit and a new service proxy. Callers that keep the result
        // avoid rebuilding it.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
