package com.norsavik.android.core.model.http;

/**
 * The app's API, ZQSWApis, at HttpUtils.norsavik_url.
 */
public class RetrofitHelper extends BaseRetrofitHelper {

    private static RetrofitHelper instance;
    private ZQSWApis zqswApis;
    private String baseUrl;

    public static synchronized RetrofitHelper getInstance() {
        if (instance == null) {
            instance = new RetrofitHelper();
            instance.init();
        }
        return instance;
    }

    public synchronized ZQSWApis getZqswApis() {
        // The base URL is read on use, so a changed setting takes effect.
        if (zqswApis == null || !HttpUtils.norsavik_url.equals(baseUrl)) {
            baseUrl = HttpUtils.norsavik_url;
            zqswApis = getApiService(baseUrl, ZQSWApis.class);
        }
        return zqswApis;
    }
}
