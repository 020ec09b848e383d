/*
 * Lists current audio downloads and lets the user start, pause or delete all of them. onCreate
 * builds the views, loads the list through DownloadingAdapter and registers a listener with the
 * AudioDownloadManager singleton, which onDestroy removes again. That listener moves the adapter's
 * current-item marker on progress and reloads the list on completion. Each bulk action runs its
 * manager call on a new background thread, then reloads the adapter on the main thread. Delete-all
 * goes through a confirmation dialog whose callback is this activity.
 */
package com.norsavik.android.sfreader.ui.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norsavik.android.core.download.AudioDownloadManager;
import com.norsavik.android.core.download.DownloadListener;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.adapter.DownloadingAdapter;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;
import com.liulishuo.filedownloader.BaseDownloadTask;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * @说明 下载页面
 */
public class DownloadingActivity extends BaseActivity
        implements View.OnClickListener, DownloadDeleteAllDialog.OnDownloadDeleteAllListener {

    private RecyclerView recyclerView;
    private DownloadingAdapter downloadingAdapter;
    private View downloadDoneTv;
    private DownloadDeleteAllDialog downloadDeleteAllDialog;

    /**
     * Opens this screen; download_complete controls whether the link to the completed-downloads
     * screen is shown.
     */
    public static void start(Context context, boolean download_complete) {
        Intent intent = new Intent(context, DownloadingActivity.class);
        intent.putExtra("download_complete", download_complete);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloading);
        initView();
        initData();
        // Registered after initView has created the adapter, since the listener calls into it;
        // onDestroy unregisters it so the manager stops calling into this activity once it is
        // finished.
        AudioDownloadManager.getInstance().registerDownloadListener(downloadListener);
    }

    @Override
    public void setPresenter() {

    }

    private void initView() {
        recyclerView = findViewById(R.id.downloading_rv);
        downloadingAdapter = new DownloadingAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(downloadingAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.start_all_tv).setOnClickListener(this);
        findViewById(R.id.pause_all_tv).setOnClickListener(this);
        findViewById(R.id.delete_tv).setOnClickListener(this);
        downloadDoneTv = findViewById(R.id.download_done_tv);
        downloadDoneTv.setOnClickListener(this);
        downloadDeleteAllDialog = new DownloadDeleteAllDialog(this);
        downloadDeleteAllDialog.setDescText(R.string.download_all_clear);
        downloadDeleteAllDialog.setOnDownloadDeleteListener(this);
        // The extra defaults to false, so a launch without it hides the completed-downloads link.
        if(getIntent() !=null && getIntent().getBooleanExtra("download_complete", false)) {
            downloadDoneTv.setVisibility(View.VISIBLE);
        } else {
            downloadDoneTv.setVisibility(View.GONE);
        }
    }

    private void initData() {
        downloadingAdapter.initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioDownloadManager.getInstance().unRegisterDownloadListener(downloadListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;
            case R.id.delete_tv:
                // With nothing listed, the delete button does nothing, so the confirmation dialog
                // never opens over an empty list.
                if (downloadingAdapter.getItemCount() <= 0) {
                    return;
                }
                // initView already created the dialog; this rebuilds it with the same text and
                // callback only if the field is null.
                if (downloadDeleteAllDialog == null) {
                    downloadDeleteAllDialog = new DownloadDeleteAllDialog(this);
                    downloadDeleteAllDialog.setOnDownloadDeleteListener(this);
                    downloadDeleteAllDialog.setDescText(R.string.download_all_clear);
                }
                downloadDeleteAllDialog.show();
                break;
            case R.id.pause_all_tv:
                if (downloadingAdapter.getItemCount() <= 0) {
                    return;
                }
                // Flowable.just(1) serves only as a trigger: map runs pauseAll on a new thread,
                // off the main thread. Its true result is used only to reload the adapter on the
                // main thread once the call returns.
                Flowable.just(1)
                        .subscribeOn(Schedulers.newThread())
                        .map(new Function<Integer, Boolean>() {
                            @Override
                            public Boolean apply(Integer integer) throws Exception {
                                AudioDownloadManager.getInstance().pauseAll();
                                return true;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean result) throws Exception {
                                downloadingAdapter.initData();
                            }
                        }, new Consumer<Throwable>() {
                            // If pauseAll throws, the exception reaches this empty consumer and
                            // the list is not reloaded.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });
                break;
            case R.id.start_all_tv:
                if (downloadingAdapter.getItemCount() <= 0) {
                    return;
                }
                // Same pattern as pause-all, with startAll run on the background thread before the
                // main-thread reload.
                Flowable.just(1)
                        .subscribeOn(Schedulers.newThread())
                        .map(new Function<Integer, Boolean>() {
                            @Override
                            public Boolean apply(Integer integer) throws Exception {
                                AudioDownloadManager.getInstance().startAll();
                                return true;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean result) throws Exception {
                                downloadingAdapter.initData();
                            }
                        }, new Consumer<Throwable>() {
                            // If startAll throws, this empty consumer receives it and the list is
                            // not reloaded.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });
                break;
            case R.id.download_done_tv:
                DownloadCompleteActivity.start(this, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDownloadDeleteAllListener() {
        Flowable.just(1)
                .subscribeOn(Schedulers.newThread())
                .map(new Function<Integer, Boolean>() {
                    @Override
                    public Boolean apply(Integer integer) throws Exception {
                        AudioDownloadManager.getInstance().deleteAll();
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        downloadingAdapter.initData();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Kept in a field so the same instance is passed to both the register and the unregister
     * calls.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Each progress event hands its task to the adapter, which uses it to track which
            // entry is currently downloading.
            downloadingAdapter.setCurrentDownloadingIndex(task);
        }

        @Override
        public void onWarn(BaseDownloadTask task) {
        }

        @Override
        public void onError(BaseDownloadTask task, Throwable e) {
        }

        @Override
        public void onCompleted(BaseDownloadTask task) {
            // A completed task triggers a full reload of the list rather than an update of one
            // row.
            downloadingAdapter.initData();
        }
    };
}
