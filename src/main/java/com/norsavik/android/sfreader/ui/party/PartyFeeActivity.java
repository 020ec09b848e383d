/*
 * Shows a payment web page whose address is fetched from the server when the screen opens.
 * onCreate takes the title from the appName extra, turns on JavaScript and DOM storage, and
 * requests the URL. On success the URL is loaded into the WebView. The progress bar is hidden when
 * a page finishes loading or when the request fails. onDestroy disposes of the pending request and
 * then destroys the WebView.
 */
package com.norsavik.android.sfreader.ui.party;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The party fee service (app 8): asks the server for the enterprise's dues payment page and opens
 * it.
 */
public class PartyFeeActivity extends BaseActivity<Object> {
    private WebView webView;
    private ProgressBar progressBar;
    private Disposable disposable;

    public static void start(Context context, String appName) {
        Intent intent = new Intent(context, PartyFeeActivity.class);
        intent.putExtra("appName", appName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message_url);
        initToolBar(getIntent().getStringExtra("appName"));
        progressBar = findViewById(R.id.pb_bbs);
        webView = findViewById(R.id.wb_bbs);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The progress bar stays visible from launch until the first page finishes. Later page
        // finishes just set GONE again.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // The URL is fetched on the io scheduler and delivered on the main thread, because WebView
        // methods such as loadUrl must be called on the UI thread.
        disposable = RetrofitHelper.getInstance().getZqswApis().getCCBUrl()
                .subscribeOn(Schedulers.io())
                .compose(RxUtils.handleResult())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> webView.loadUrl(url), throwable -> {
                    progressBar.setVisibility(View.GONE);
                    onNetworkError(throwable);
                });
    }

    @Override
    public void setPresenter() {
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops a late result from calling loadUrl on the WebView destroyed just
        // after.
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        webView.destroy();
        super.onDestroy();
    }
}
