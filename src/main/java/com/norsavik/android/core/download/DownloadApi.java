package com.norsavik.android.core.download;

/**
 * Retrofit service with no calls; DownloadHelper creates it for HttpUtils.norsavik_url.
 */
public interface DownloadApi {
}
