/*
 * Shows an audio album's song list and lets the user play a song or pick songs to download. The
 * album comes from the music player's current playlist, or, when an album id extra is passed, from
 * the presenter through a swipe refresh that ends in onAudioBookDetail. The adapter holds the list
 * and the download-mode flag. The activity mirrors that flag in the bottom bar and the toggle
 * text, and keeps downloadList and hasSelectAll in step with the adapter's selection through
 * notifyDownloadList. It registers with the player and the download manager in onCreate,
 * unregisters in onDestroy, and refreshes the queued-download badge on resume, on each completed
 * download and one second after setup.
 */
package com.norsavik.android.sfreader.ui.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavik.android.core.download.AudioDownloadManager;
import com.norsavik.android.core.download.DownloadListener;
import com.norsavik.android.core.model.bean.Album;
import com.norsavik.android.core.model.bean.Song;
import com.norsavik.android.sfreader.music.MusicPlayerManager;
import com.norsavik.android.sfreader.music.OnSongChangedListener;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.adapter.DownloadCatalogAdapter;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;
import com.liulishuo.filedownloader.BaseDownloadTask;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.cpacm.library.R;

/**
 * @describe 音频下载Activity
 */

public class DownloadCatalogActivity extends
        BaseActivity<MediaPlayerContract.Presenter> implements View.OnClickListener,
        DownloadListener,
        OnSongChangedListener,
        DownloadSelectDialog.OnDownloadSongsListener,
        DownloadSelectorPopupWindow.OnRangeSelectedListener,
        MediaPlayerContract.View,
        RefreshRecyclerView.RefreshListener {

    /**
     * Opens the catalog with no extras, so initData uses the player's current album and stays in
     * browse mode.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DownloadCatalogActivity.class);
        context.startActivity(intent);
    }

    public static void start(Context context, boolean toDownload) {
        Intent intent = new Intent();
        intent.setClass(context, DownloadCatalogActivity.class);
        intent.putExtra("download", toDownload);
        context.startActivity(intent);
    }

    /**
     * An album id makes initData fetch that album through the presenter instead of reading the
     * player's playlist; -1 counts as no id.
     */
    public static void start(Context context, long albumId, boolean toDownload) {
        Intent intent = new Intent();
        intent.setClass(context, DownloadCatalogActivity.class);
        intent.putExtra("book_id", albumId);
        intent.putExtra("download", toDownload);
        context.startActivity(intent);
    }

    private View topLayout, bottomLayout, selectLayout;
    private RefreshRecyclerView refreshLayout;
    private TextView selectorTv, downloadCountTv, titleTv, downloadTv, selectAllTv,
            downloadInstantTv;
    private ImageView selectIv;
    private DownloadCatalogAdapter downloadCatalogAdapter;
    private Album album;
    /**
     * Songs currently ticked for download; set through notifyDownloadList and passed to the
     * download manager in onDownloadSongs.
     */
    private List<Song> downloadList;
    /**
     * True when every selectable song is ticked; selectAll uses it to decide whether to clear or
     * fill the selection.
     */
    private boolean hasSelectAll;

    private DownloadSelectDialog downloadSelectDialog;
    private DownloadSelectorPopupWindow selectorPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_catalog);
        //保证服务已启动
        MusicPlayerManager.startServiceIfNecessary(getApplicationContext());
        // Builds the views and loads the album; the player and download callbacks registered next
        // redraw the list, and onDestroy unregisters them again.
        initView();
        MusicPlayerManager.get().registerListener(this);
        AudioDownloadManager.getInstance().registerDownloadListener(this);
        // Created up front for the download confirmation; onClick only recreates it if it is null.
        downloadSelectDialog = new DownloadSelectDialog(this);
        downloadSelectDialog.setOnDownloadSongsListener(this);
    }

    private void initView() {
        titleTv = findViewById(R.id.title);
        refreshLayout = findViewById(R.id.refresh_recyclerview);
        downloadCatalogAdapter = new DownloadCatalogAdapter(this);
        refreshLayout.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setAdapter(downloadCatalogAdapter);
        refreshLayout.addItemDecoration(new DividerItemDecoration(this));
        // Swipe refresh and load-more start disabled; initData turns swipe refresh on only when an
        // album id must be fetched.
        refreshLayout.enableSwipeRefresh(false);
        refreshLayout.enableLoadMore(false);
        refreshLayout.setRefreshListener(this);

        topLayout = findViewById(R.id.top_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        // The bottom selection bar stays hidden until download mode is switched on.
        bottomLayout.setVisibility(View.GONE);
        findViewById(R.id.action_bar_back).setOnClickListener(this);
        downloadCountTv = findViewById(R.id.download_count);
        findViewById(R.id.download_layout).setOnClickListener(this);
        selectorTv = findViewById(R.id.chapter_selector);
        selectorTv.setOnClickListener(this);

        downloadTv = findViewById(R.id.download_change);
        downloadTv.setOnClickListener(this);

        downloadCatalogAdapter.setOnChapterSelectedListener(new DownloadCatalogAdapter
                .OnChapterSelectedListener() {
            @Override
            public void onChapterSelected(Song song) {
                // Tapping a song before any album has loaded does nothing.
                if (album == null) {
                    return;
                }
                // Plays the album's playlist from the tapped song's position and then opens the
                // player screen.
                int index = album.getPosition(song);
                MusicPlayerManager.get().playQueue(album.getMusicPlaylist(), index);
                MediaPlayerActivity.startActivity(DownloadCatalogActivity.this);
            }

            @Override
            public void onDownloadSelected(List<Song> songList) {
                // The adapter reports the whole current selection, which replaces downloadList and
                // updates the select-all label and icon.
                notifyDownloadList(songList);
            }
        });

        selectLayout = findViewById(R.id.download_select_layout);
        selectLayout.setOnClickListener(this);

        downloadInstantTv = findViewById(R.id.btn_download);
        downloadInstantTv.setOnClickListener(this);

        selectIv = findViewById(R.id.chapter_select);
        selectAllTv = findViewById(R.id.chapter_select_label);
        initData();
    }

    private void initData() {
        downloadList = new ArrayList<>();
        hasSelectAll = false;
        // An album id other than -1 takes the network path and skips the rest of this method: the
        // swipe starts after layout, onSwipeRefresh asks the presenter, and onAudioBookDetail
        // fills the list.
        if (getIntent() != null && getIntent().getLongExtra("book_id", -1) != -1) {
            refreshLayout.enableSwipeRefresh(true);
            refreshLayout.startSwipeAfterViewCreate();
            return;
        }

        // Without a playlist or album in the player there is nothing to list, so a toast is shown
        // and the screen stays empty.
        if (MusicPlayerManager.get().getMusicPlaylist() == null
                || MusicPlayerManager.get().getMusicPlaylist().getAlbum() == null) {
            Toast.makeText(this, R.string.audio_playlist_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        album = MusicPlayerManager.get().getMusicPlaylist().getAlbum();
        if (album == null || album.getSongList() == null) {
            //无音频数据
            Toast.makeText(this, R.string.audio_playlist_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        downloadCatalogAdapter.setData(album.getSongList());
        isSelectorVisible();
        refreshLayout.notifyDataSetChanged();

        if (getIntent() != null && getIntent().getBooleanExtra("download", false)) {
            //直接进入下载模式
            switchDownloadMode();
        } else {
            // In browse mode the download entry and the top selector bar are hidden, and the title
            // is set to the catalog title.
            findViewById(R.id.download_layout).setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            titleTv.setText(R.string.audio_catalog_title);
        }
        // The queued-download badge is refreshed once more one second later on the main thread, in
        // addition to the refresh in onResume.
        Flowable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        initDownloadCount();
                    }
                });
    }

    private void notifyDownloadList(List<Song> downloadList) {
        this.downloadList = downloadList;
        // Nothing ticked shows the select-all label; otherwise the count is filled into
        // download_selected_count, e.g. 3 ticked songs put 3 in the text.
        int selectSize = this.downloadList.size();
        if (selectSize <= 0) {
            selectAllTv.setText(R.string.download_select_all);
        } else {
            selectAllTv.setText(String.format(getString(R.string.download_selected_count),
                    selectSize));
        }
        // Select-all state comes from comparing the ticked count with the adapter's selectable
        // count: 10 of 10 shows the ticked icon, 9 of 10 shows the unticked one.
        if (selectSize == downloadCatalogAdapter.getSelectAllCount()) {
            hasSelectAll = true;
            selectIv.setImageResource(R.drawable.icon_download_select_yes);
        } else {
            hasSelectAll = false;
            selectIv.setImageResource(R.drawable.icon_download_select_no);
        }

    }

    private void initDownloadCount() {
        // The badge counts the entries in the download manager's task map, and a count of zero
        // hides it.
        int downloadingCount = AudioDownloadManager.getInstance().getTaskMap().size();
        if (downloadingCount <= 0) {
            downloadCountTv.setVisibility(View.GONE);
        } else {
            downloadCountTv.setVisibility(View.VISIBLE);
            downloadCountTv.setText(String.valueOf(downloadingCount));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initDownloadCount();
    }

    //全选与全不选
    private void selectAll() {
        // When all are ticked, the local list and the adapter's selection are cleared. Otherwise
        // the adapter ticks every selectable song and returns the list that becomes the new
        // selection. The list is redrawn on both paths.
        if (hasSelectAll) {
            downloadList.clear();
            downloadCatalogAdapter.disSelectAll();
            hasSelectAll = false;
            notifyDownloadList(downloadList);
        } else {
            hasSelectAll = true;
            notifyDownloadList(downloadCatalogAdapter.selectAll());
        }
        refreshLayout.notifyDataSetChanged();
    }

    @Override
    public void onSwipeRefresh() {
        // Only reached when swipe refresh is enabled, which initData does only when an album id
        // extra is present.
        long bookId = getIntent().getLongExtra("book_id", -1);
        presenter.getAudioBookDetail(bookId);
    }

    @Override
    public void setPresenter() {
        presenter = new MediaPlayerPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                super.onBackPressed();
                break;
            case R.id.download_change:
                switchDownloadMode();
                break;
            case R.id.chapter_selector:
                // The range selector needs the album's song count, so this does nothing before an
                // album is loaded.
                if (album == null) {
                    return;
                }
                // The popup is built on first use with the album's song count and then reused.
                if (selectorPopupWindow == null) {
                    selectorPopupWindow = new DownloadSelectorPopupWindow(this);
                    selectorPopupWindow.setOnRangeSelectedListener(this);
                    selectorPopupWindow.setRange(album.getSongCount(), true);
                }
                selectorPopupWindow.showAsDropDown(topLayout);
                break;
            case R.id.download_layout:
                DownloadingActivity.start(this, true);
                break;
            case R.id.download_select_layout:
                selectAll();
                break;
            case R.id.btn_download:
                // Pressing download with nothing ticked only shows a toast.
                if (downloadList == null || downloadList.size() == 0) {
                    Toast.makeText(this, R.string.download_select_none, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (downloadSelectDialog == null) {
                    downloadSelectDialog = new DownloadSelectDialog(this);
                    downloadSelectDialog.setOnDownloadSongsListener(this);
                }
                // The dialog gets the ticked songs before it is shown, and confirming it calls
                // onDownloadSongs.
                downloadSelectDialog.setDownloadSize(downloadList);
                downloadSelectDialog.show();
                break;
        }
    }

    @Override
    public void onDownloadSongs() {
        // Leaves download mode before queueing the ticked songs and opening the downloading
        // screen.
        switchDownloadMode();
        AudioDownloadManager.getInstance().addDownloadSong(downloadList);
        DownloadingActivity.start(this, true);
    }

    public void switchDownloadMode() {
        //切换模式
        downloadCatalogAdapter.switchMode();
        if (downloadCatalogAdapter.isDownloadMode()) {
            bottomLayout.setVisibility(View.VISIBLE);
            downloadTv.setText(R.string.download_cancel);
        } else {
            bottomLayout.setVisibility(View.GONE);
            downloadTv.setText(R.string.download_batch);
        }
        refreshLayout.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // In download mode, back only leaves download mode; otherwise the activity closes.
        if (downloadCatalogAdapter.isDownloadMode()) {
            switchDownloadMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicPlayerManager.get().unregisterListener(this);
        AudioDownloadManager.getInstance().unRegisterDownloadListener(this);
    }

    @Override
    public void onSongChanged(Song song) {
        // A song change redraws the list only outside download mode.
        if (!downloadCatalogAdapter.isDownloadMode()) {
            refreshLayout.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayBackStateChanged(PlaybackStateCompat state) {

    }

    //下载监听
    @Override
    public void onCompleted(BaseDownloadTask task) {
        // A finished download makes the adapter refresh its selectable songs, then the list and
        // the badge are redrawn.
        downloadCatalogAdapter.updateSelectList();
        refreshLayout.notifyDataSetChanged();
        initDownloadCount();
    }

    @Override
    public void onDownloadProgress(BaseDownloadTask task, int so_far, int total) {

    }

    @Override
    public void onWarn(BaseDownloadTask task) {

    }

    @Override
    public void onError(BaseDownloadTask task, Throwable e) {

    }

    //加载音频详情，成功
    @Override
    public void onAudioBookDetail(Album album) {
        // The album is stored before the empty check, so an empty album still replaces the
        // previous one; the swipe spinner is stopped on both paths.
        this.album = album;
        if (album.getSongList() == null || album.getSongList().size() <= 0) {
            //无音频数据
            Toast.makeText(this, R.string.audio_catalog_no_data, Toast.LENGTH_SHORT).show();
            refreshLayout.notifySwipeFinish();
            return;
        }
        downloadCatalogAdapter.setData(album.getSongList());
        isSelectorVisible();
        refreshLayout.notifySwipeFinish();
        // Once the album has loaded, swipe refresh is turned off so it is not fetched again.
        refreshLayout.enableSwipeRefresh(false);

        if (getIntent() != null && getIntent().getBooleanExtra("download", false)) {
            //直接进入下载模式
            switchDownloadMode();
        }
    }

    private void isSelectorVisible() {
        // The range selector is shown only for lists longer than 50 items; INVISIBLE keeps its
        // space in the layout.
        if (downloadCatalogAdapter.getItemCount() <= 50) {
            selectorTv.setVisibility(View.INVISIBLE);
        } else {
            selectorTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNetworkError(Throwable throwable) {
        super.onNetworkError(throwable);
        // Stops the swipe spinner after the base class has handled the network error.
        refreshLayout.notifySwipeFinish();
    }

    @Override
    public void onRangeSelected(int start, int end, String rangeName) {
        // A range name equal to the fixed literal is shown as it is, and any other name goes
        // through download_range_format.
        if (rangeName.equals("\u5168\u90e8")) {
            selectorTv.setText(rangeName);
        } else {
            selectorTv.setText(String.format(getString(R.string.download_range_format), rangeName));
        }
        List<Song> downloadSpecialList = new ArrayList<>();
        // end is clamped to the song count before subList, which takes start inclusive and end
        // exclusive; e.g. start 50 and end 100 on 80 songs lists songs 50 to 79.
        end = end > album.getSongList().size() ? album.getSongList().size() : end;
        downloadSpecialList.addAll(album.getSongList().subList(start, end));
        // The adapter now shows only the chosen range, and the previous selection is cleared so
        // the ticked songs match what is shown.
        downloadCatalogAdapter.setData(downloadSpecialList);
        hasSelectAll = false;
        downloadList.clear();
        downloadCatalogAdapter.disSelectAll();
        notifyDownloadList(downloadList);
        refreshLayout.notifyDataSetChanged();
    }

    /**
     * Load-more is disabled in initView, so nothing is done here.
     */
    @Override
    public void onLoadMore() {

    }

}
