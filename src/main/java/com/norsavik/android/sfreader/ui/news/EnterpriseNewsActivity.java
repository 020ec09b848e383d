/*
 * Displays one enterprise news article in a WebView header above a comment list and records how
 * long it was open. start passes the id and name in an Intent. onCreate reads the id, sets up the
 * WebView, the comment list and their listeners, then asks EnterpriseNewsPresenter for the
 * article. The presenter calls back onGetEnterpriseNews, which loads the HTML and starts the first
 * comment page, and displayComment or noCommentData then fill the list. Fullscreen video is moved
 * into a separate FrameLayout and forced to landscape until it is hidden again. onDestroy writes
 * the reading time to two local databases.
 */
package com.norsavik.android.sfreader.ui.news;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.database.ZQContentTaskDatabase;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.core.model.bean.ZQEnterpriseNewsBean;
import com.norsavik.android.core.utils.FileUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.dialog.NimSharePOP;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.adapter.BookCommentAdapter;
import com.norsavik.android.sfreader.ui.other.AddCommentActivity;
import com.norsavik.android.sfreader.ui.widgets.dialog.WebSaveImageDialog;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;
import com.norsavik.android.sfreader.utils.ZQUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EnterpriseNewsActivity extends BaseActivity<EnterpriseNewsPresenter> implements EnterpriseNewsContract.View,  WebSaveImageDialog.OnWebSaveImageMenuClickListener, RefreshRecyclerView.RefreshListener {
    /**
     * Set in initActivityData and used in onDestroy for the content task time, apart from the
     * start time kept in userAction.
     */
    long mStartTime;

    public static void start(Context context, String id, String name) {
        Intent intent = new Intent();
        intent.putExtra("content_name", name);
        intent.putExtra("content_id", id);
        intent.setClass(context, EnterpriseNewsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is torn down here, and the remaining lines only log how long the article was
        // open.
        mWebView.pauseTimers();
        mWebView.destroy();
        userAction.setEndTime(System.currentTimeMillis());
        // The logged text combines the article id and userAction's time length, measured from the
        // start time set in onCreate.
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.EnterpriseNewsOpen, "newsId=" + enterprise_id + "&timeLength=" + userAction.getTimeLength());
        ZQContentTaskDatabase.tryOnlyUpdateTaskContentTime(enterprise_id + "", System.currentTimeMillis() - mStartTime);
    }

    WebView mWebView;
    private UserAction userAction = new UserAction();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        userAction.setStartTime(System.currentTimeMillis());
        initActivityData();
    }

    long enterprise_id;

    protected void initActivityData() {
        Intent intent = getIntent();

        initToolBar("正文");
        mStartTime = System.currentTimeMillis();
        String id1 = intent.getStringExtra("content_id");
        // An empty or missing id becomes 0, and that value is still sent to the presenter.
        if (TextUtils.isEmpty(id1)) {
            enterprise_id = 0;
        } else {
            enterprise_id = Long.parseLong(id1);
        }
        mShare = findViewById(R.id.iv_share);
        // Sharing stays hidden until an article has loaded for a logged-in user.
        mShare.setVisibility(View.GONE);

        video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
        mRecyclerView = (RefreshRecyclerView) findViewById(R.id.main_rrv);
        // The header is inflated with the list as parent but not attached, because the list adds
        // it through setHeaderView.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.activity_news_header, mRecyclerView, false);
        news_title = ((TextView) mHeaderView.findViewById(R.id.news_title));
        news_from = ((TextView) mHeaderView.findViewById(R.id.news_from));
        news_time = ((TextView) mHeaderView.findViewById(R.id.news_time));
        mWebView = (WebView) mHeaderView.findViewById(R.id.activity_news_wv);

        ProgressBar activity_news_pb = (ProgressBar) mHeaderView.findViewById(R.id.activity_news_pb);
        mWebView.requestFocusFromTouch();
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings set = mWebView.getSettings();
        set.setAllowFileAccess(true);
        // 关闭webview中缩放按钮
        set.setUseWideViewPort(false);
        set.setSupportZoom(false);
        // Shows page text at 90 percent of normal size.
        set.setTextZoom(90);
        set.setBuiltInZoomControls(false);
        set.setJavaScriptEnabled(true);
        set.setDomStorageEnabled(true);
        set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        // The page is never taken from the WebView cache, so each load fetches fresh content.
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Below API 26, every link is reloaded here with ZQUtils.appendSoJumpParam
                // applied, and the navigation is consumed; on API 26 and later the WebView follows
                // the original URL itself.
                if (Build.VERSION.SDK_INT < 26) {
                    mWebView.loadUrl(ZQUtils.appendSoJumpParam(url));
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar is local to initActivityData and is captured by these
                // callbacks, so it is visible only while a page loads.
                activity_news_pb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                activity_news_pb.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so pages with SSL errors are not shown.
                handler.cancel();
            }
        });
        webSaveImageDialog = new WebSaveImageDialog(this, this);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = mWebView.getHitTestResult();
                int type = result.getType();
                // Only image hits are handled; returning false for other types keeps the WebView's
                // default long-press behaviour.
                if (type == WebView.HitTestResult.IMAGE_TYPE
                        || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // The URL is kept in a field because the dialog reports the choice later
                    // through onSaveImage.
                    webImageUrl = result.getExtra();
                    if (!TextUtils.isEmpty(webImageUrl))
                        webSaveImageDialog.show();
                    // The long press is consumed for any image hit, even when no URL was found and
                    // no dialog opens.
                    return true;
                } else {
                    return false;
                }
            }
        });
        mComment = (TextView) mHeaderView.findViewById(R.id.hot_comment_look);
        mCommentCount = (TextView) mHeaderView.findViewById(R.id.comment_count);
        mCommentEmpty = (TextView) mHeaderView.findViewById(R.id.comment_empty);
        // The count starts at 0 and is replaced in displayComment with the server total.
        mCommentCount.setText(getString(R.string.comment_count, 0));
        commentAdapter = new BookCommentAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(commentAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        mRecyclerView.setHeaderView(mHeaderView);
        mRecyclerView.setRefreshListener(this);
        // Swipe refresh and load-more start disabled, so only noCommentData and displayComment
        // change the list's loading state.
        mRecyclerView.enableSwipeRefresh(false);
        mRecyclerView.enableLoadMore(false);
        mComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a comment requires login state 1; otherwise a toast asks the user to log
                // in.
                if (UserManager.getInstance().getLoginState() == 1) {
                    // The result of this screen comes back through onActivityResult, which reloads
                    // the comments.
                    AddCommentActivity.start(EnterpriseNewsActivity.this, enterprise_id, 2);
                } else {
                    Toast.makeText(EnterpriseNewsActivity.this, R.string.plz_login, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Loading starts only after every view above exists, because the presenter callbacks use
        // them directly.
        presenter.getEnterpriseNews(enterprise_id);
    }

    @Override
    public void onSaveImage() {
        // Saves the image URL captured by the last long press on an image.
        FileUtils.saveWebImage(this, webImageUrl);
    }

    WebSaveImageDialog webSaveImageDialog;
    String webImageUrl;

    /**
     * Routes HTML5 fullscreen video into video_fullView and keeps the callback so the page can be
     * told when fullscreen ends.
     */
    protected class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The callback is kept so onActivityHideCustomView can notify the WebView, whichever
            // side ends fullscreen.
            customViewCallback = callback;
            mRecyclerView.setVisibility(View.GONE);
            video_fullView.addView(view);
            video_fullView.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            onActivityHideCustomView();
        }
    }

    View mShare;
    private View mHeaderView;
    private RefreshRecyclerView mRecyclerView;
    TextView mComment;
    TextView mCommentCount;
    TextView mCommentEmpty;
    BookCommentAdapter commentAdapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result, whatever its code, reloads comments from the first page, so a
        // comment added elsewhere shows up.
        presenter.refreshCommentList(enterprise_id);
    }

    @Override
    public void setPresenter() {
        presenter = new EnterpriseNewsPresenter();
    }

    TextView news_from;
    TextView news_title;
    TextView news_time;

    @Override
    public void onGetEnterpriseNews(final ZQEnterpriseNewsBean bean) {
        if (bean != null) {
            // The content is passed as-is with an explicit utf-8 encoding, not as URL-encoded data.
            mWebView.loadDataWithBaseURL(null, bean.infoContent, "text/html", "utf-8", null);
            // Comments are loaded by the id from the returned article, not by enterprise_id.
            presenter.refreshCommentList(bean.id);
            if (UserManager.getInstance().getLoginState() == 1) {
                mShare.setVisibility(View.VISIBLE);
            }
            news_title.setText(bean.title);
            news_from.setText(bean.fromSource);
            try {
                // modifyTime is parsed as epoch milliseconds; a non-numeric value such as "abc"
                // throws, and a fixed fallback text is shown.
                long try1 = Long.parseLong(bean.modifyTime);
                String format = new SimpleDateFormat("yyyy-MM-dd").format(new Date(try1));
                news_time.setText(format);
            } catch (Exception e) {
                news_time.setText("00:00:00");
            }
            mShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share popup is built with the article id and title as they stand when
                    // the click happens.
                    new NimSharePOP(mShare, "4", "" + enterprise_id, bean.title, "");
                }
            });
            mRecyclerView.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView timers are global to the process, so they are resumed and paused together with
        // this activity.
        mWebView.resumeTimers();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mWebView.pauseTimers();
    }

    FrameLayout video_fullView;
    // 全屏播放时的自定义view控制器
    WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            // Back from the toolbar first leaves fullscreen video, then steps back in web history,
            // and only then closes the screen.
            if (video_fullView.getVisibility() == View.VISIBLE) {
                onActivityHideCustomView();
            } else {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    onBackPressed();
                }
            }
        }
        // true is returned for every item, so no other menu handling runs after this method.
        return true;
    }

    @Override
    public void noCommentData() {
        // The empty label depends on what the adapter already holds, so earlier comments stay
        // visible when a later page fails.
        if (commentAdapter.getItemCount() > 0) {
            mCommentEmpty.setVisibility(View.GONE);
        } else {
            mCommentEmpty.setVisibility(View.VISIBLE);
        }
        mRecyclerView.enableLoadMore(false);
        mRecyclerView.setLoadingMore(false);
        mRecyclerView.notifyDataSetChanged();
    }

    @Override
    public void displayComment(int total, List<CommentBean> beans, int curpage, boolean hasMore) {
        if (total > 0) {
            mCommentEmpty.setVisibility(View.GONE);
        } else {
            mCommentEmpty.setVisibility(View.VISIBLE);
        }
        mCommentCount.setText(getString(R.string.comment_count, total));
        // Page 1 replaces the list, which refreshCommentList always requests first; any later page
        // is appended.
        if (curpage == 1) {
            commentAdapter.updateData(beans);
        } else {
            commentAdapter.addData(beans);
        }
        // hasMore tells the list whether another page can be requested through onLoadMore.
        mRecyclerView.notifyLoadMoreFinish(hasMore);
    }

    @Override
    public void onNetworkError(Throwable throwable) {
        super.onNetworkError(throwable);
    }

    @Override
    public void onSwipeRefresh() {
        presenter.refreshCommentList(enterprise_id);
    }

    @Override
    public void onLoadMore() {
        // Loads the page after the current one, because getCommentList advances the presenter's
        // page counter first.
        presenter.getCommentList(enterprise_id);
    }

    protected void onActivityHideCustomView() {
        // The callback is null when the hide comes from the toolbar before any fullscreen has
        // started.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
        video_fullView.removeAllViews();
        video_fullView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Orientation is forced back to portrait, not restored to whatever it was before
        // fullscreen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
