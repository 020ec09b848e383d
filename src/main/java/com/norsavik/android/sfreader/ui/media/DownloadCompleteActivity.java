/*
 * Screen that lists finished downloads, both albums and books, through DownloadCompleteAdapter. It
 * can also show a banner that leads to the in-progress list, with a badge counting the active
 * tasks. A download listener is registered in onCreate and removed in onDestroy. Each completed
 * download rebuilds both the list and the badge, and onStart reloads the list so that changes made
 * on other screens appear on return.
 */
package com.norsavik.android.sfreader.ui.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norsavik.android.core.download.AudioDownloadManager;
import com.norsavik.android.core.download.DownloadListener;
import com.norsavik.android.reader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;
import com.liulishuo.filedownloader.BaseDownloadTask;

public class DownloadCompleteActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private DownloadCompleteAdapter downloadCompleteAdapter;
    private View downloadingLayout;
    private TextView downloadCountTv;

    /**
     * The flag travels as the download_ing extra, which initView reads to show or hide the
     * in-progress banner.
     */
    public static void start(Context context, boolean isDownloading) {
        Intent intent = new Intent(context, DownloadCompleteActivity.class);
        intent.putExtra("download_ing", isDownloading);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_complete);
        initView();
        // Registered only after initView has run, since the callbacks use the adapter and the
        // count view.
        AudioDownloadManager.getInstance().registerDownloadListener(downloadListener);
        initDownloadCount();
    }

    /**
     * Shows the size of the download manager's task map as a badge and hides the badge when the
     * count is zero or less.
     */
    private void initDownloadCount() {
        int count = AudioDownloadManager.getInstance().getTaskMap().size();
        if (count <= 0) {
            downloadCountTv.setVisibility(View.GONE);
        } else {
            downloadCountTv.setVisibility(View.VISIBLE);
            downloadCountTv.setText(String.valueOf(count));
        }
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        downloadCompleteAdapter = new DownloadCompleteAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(downloadCompleteAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));

        downloadCountTv = (TextView) findViewById(R.id.download_count_tv);
        downloadingLayout = findViewById(R.id.downloading_layout);
        downloadingLayout.setOnClickListener(this);
        findViewById(R.id.left_back_iv).setOnClickListener(this);

        // A missing intent or a missing extra counts as false, which hides the banner.
        if (getIntent() != null && getIntent().getBooleanExtra("download_ing", false)) {
            downloadingLayout.setVisibility(View.VISIBLE);
        } else {
            downloadingLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void setPresenter() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioDownloadManager.getInstance().unRegisterDownloadListener(downloadListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, including the first one that directly follows the adapter
        // constructor's own load, so deletions made on other screens show on return.
        downloadCompleteAdapter.initData();
    }

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onWarn(BaseDownloadTask baseDownloadTask) {

        }

        @Override
        public void onDownloadProgress(BaseDownloadTask baseDownloadTask, int i, int i2) {

        }

        @Override
        public void onCompleted(BaseDownloadTask baseDownloadTask) {
            // A finished task can add a new album or chapters, so the list and the badge are both
            // rebuilt here; the other callbacks are left empty.
            downloadCompleteAdapter.initData();
            initDownloadCount();
        }

        @Override
        public void onError(BaseDownloadTask baseDownloadTask, Throwable throwable) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.downloading_layout:
                DownloadingActivity.start(this, false);
                break;
            case R.id.left_back_iv:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
