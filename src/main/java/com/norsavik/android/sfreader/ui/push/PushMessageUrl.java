/*
 * Shows a pushed URL in a WebView, with a progress bar, long-press saving of images and a
 * full-screen container for video. Unless the caller marks the URL as common, it is passed through
 * ZQUtils.appendSoJumpParam before loading. Below Android O, every link the page follows gets the
 * same treatment. As in the plain notice, the time between initActivityData and onDestroy is
 * stored against the URL as originally passed. The lifecycle methods pause and resume the WebView
 * with the activity, and the home button first leaves full-screen video, then goes back in
 * history, and only then closes.
 */
package com.norsavik.android.sfreader.ui.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.norsavik.android.core.database.ZQContentTaskDatabase;
import com.norsavik.android.core.utils.FileUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.widgets.dialog.WebSaveImageDialog;
import com.norsavik.android.sfreader.utils.ZQUtils;

public class PushMessageUrl extends BaseActivity implements WebSaveImageDialog.OnWebSaveImageMenuClickListener {
    WebSaveImageDialog webSaveImageDialog;
    String webImageUrl;
    WebView mWebView;
    String mContentUrl;
    FrameLayout video_fullView;
    boolean mContentCommon;
    long mStartTime;

    /**
     * The URL travels under the "content_id" key, so the timing record in onDestroy is keyed by
     * it. When contentCommon is false, the jump parameter is appended.
     */
    public static void start(Context context, String contentUrl, String contentName, boolean contentCommon) {
        Intent intent = new Intent();
        intent.putExtra("content_id", contentUrl);
        intent.putExtra("content_name", contentName);
        intent.putExtra("content_common", contentCommon);
        intent.setClass(context, PushMessageUrl.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message_url);
        initActivityData();
    }

    protected void initActivityData() {
        Intent mIntent = getIntent();
        String contentName = mIntent.getStringExtra("content_name");
        if (TextUtils.isEmpty(contentName))
            initToolBar("消息详情");
        else
            initToolBar(contentName);
        mStartTime = System.currentTimeMillis();
        mContentUrl = mIntent.getStringExtra("content_id");
        mContentCommon = mIntent.getBooleanExtra("content_common", false);
        mWebView = (WebView) findViewById(R.id.wb_bbs);
        video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
        webSaveImageDialog = new WebSaveImageDialog(this, this);
        // Declared final so the anonymous WebViewClient can show and hide it around each page
        // load.
        final ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.pb_bbs);

        // web view settings
        mWebView.requestFocusFromTouch();
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setUseWideViewPort(false);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With no cache, every load and back navigation fetches the page again.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSaveImageDialog = new WebSaveImageDialog(this, this);
        // Only a long press on an image, or on a linked image, is consumed. The hit result's extra
        // is kept as the URL that onSaveImage later saves, and the dialog opens only when that URL
        // is non-empty.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean result = false;
                WebView.HitTestResult hitTestResult = mWebView.getHitTestResult();
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    result = true;
                    webImageUrl = hitTestResult.getExtra();
                    if (!TextUtils.isEmpty(webImageUrl)) {
                        webSaveImageDialog.show();
                    }
                }
                return result;
            }
        });

        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Below Android O, the WebView is made to load the rewritten URL, and returning
                // true stops it from also loading the original. On O and later, returning false
                // lets the WebView load the URL unchanged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    mWebView.loadUrl(ZQUtils.appendSoJumpParam(url));
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load of a page whose certificate failed, rather than
                // proceeding.
                handler.cancel();
            }
        });

        // An empty URL shows a blank page, which also keeps the startsWith call below from running
        // on null.
        if (TextUtils.isEmpty(mContentUrl)) {
            mWebView.loadUrl("about:blank");
        } else {
            // The parameter is appended before the scheme check, so a URL without a scheme gets it
            // too.
            if (!mContentCommon)
                mContentUrl = ZQUtils.appendSoJumpParam(mContentUrl);

            if (mContentUrl.startsWith("http"))
                mWebView.loadUrl(mContentUrl);
            else
                mWebView.loadUrl("http://" + mContentUrl);
        }
    }

    /**
     * For full-screen video, the page is hidden, the player view is hosted in video_fullView and
     * the screen turns landscape. The callback is kept so that onActivityHideCustomView can tell
     * the WebView the view was dismissed.
     */
    protected class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            customViewCallback = callback;
            mWebView.setVisibility(View.GONE);
            video_fullView.addView(view);
            video_fullView.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            onActivityHideCustomView();
        }
    }

    @Override
    public void onSaveImage() {
        FileUtils.saveWebImage(this, webImageUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        // resumeTimers and pauseTimers act on all WebViews in the process, not just this one.
        mWebView.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public void setPresenter() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        long mDeventTime = System.currentTimeMillis() - mStartTime;
        // The url serves as the content key here: what was passed as "content_id", before the
        // jump parameter was appended.
        ZQContentTaskDatabase.tryOnlyUpdateTaskContentTime(getIntent().getStringExtra("content_id"), mDeventTime);
        // The view is destroyed only after the timing record is written.
        mWebView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Back order: close the video, then page history, then the activity. Every menu item is
        // reported as handled.
        if (android.R.id.home == item.getItemId()) {
            if (video_fullView.getVisibility() == View.VISIBLE) {
                onActivityHideCustomView();
            } else if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        }
        return true;
    }

    /**
     * Reverses onShowCustomView and is shared by the chrome client and the home button. The
     * callback check covers the case where no custom view was ever shown, and orientation is
     * forced back to portrait.
     */
    protected void onActivityHideCustomView() {
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
        video_fullView.removeAllViews();
        video_fullView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    WebChromeClient.CustomViewCallback customViewCallback;

}
