/*
 * Lists the downloaded songs of one album, given by album id and name extras, and lets the user
 * tick songs and delete them. The adapter loads the songs for the album id and owns the
 * delete-mode flag and the selection. The activity mirrors that mode in its bottom bars and edit
 * text, tracks the ticked songs in deleteList, and deletes them through the download manager after
 * the confirmation dialog. A download listener reloads the adapter when a download completes; it
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.norsavik.android.sfreader.ui.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavik.android.core.download.AudioDownloadManager;
import com.norsavik.android.core.download.DownloadListener;
import com.norsavik.android.core.model.bean.Song;
import com.norsavik.android.sfreader.music.MusicPlayerManager;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.List;

import net.cpacm.library.R;

/**
 * @describe 音频下载Activity
 */

public class DownloadChapterActivity extends BaseActivity implements View.OnClickListener,
        DownloadChapterAdapter.OnChapterSelectedListener, DownloadDeleteAllDialog
                .OnDownloadDeleteAllListener {

    /**
     * The album id is required; initView closes the screen when it is missing or -1.
     */
    public static void start(Context context, long albumId, String albumName) {
        Intent intent = new Intent(context, DownloadChapterActivity.class);
        intent.putExtra("album_id", albumId);
        intent.putExtra("album_name", albumName);
        context.startActivity(intent);
    }

    private long albumId;
    private String albumName;
    private TextView editTv, title;
    private ImageView selectIv;
    private View selectLayout, deleteLayout;
    private boolean hasSelectAll;
    /**
     * Ticked songs, set only through notifyDeleteList, and null until the first selection.
     */
    private List<Song> deleteList;
    private DownloadDeleteAllDialog downloadDeleteAllDialog;

    private DownloadChapterAdapter downloadChapterAdapter;
    private RecyclerView recyclerView;
    /**
     * Only completed downloads are handled here: each one makes the adapter reload the album's
     * songs.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onCompleted(BaseDownloadTask task) {
            downloadChapterAdapter.initData();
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
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_chapter);
        //保证服务已启动
        MusicPlayerManager.startServiceIfNecessary(getApplicationContext());
        // Registered before initView, which can finish the activity early; onDestroy still
        // unregisters it.
        AudioDownloadManager.getInstance().registerDownloadListener(downloadListener);
        albumId = -1L;
        initView();

        // The confirmation dialog is prepared once; onClick only recreates it if it is null.
        downloadDeleteAllDialog = new DownloadDeleteAllDialog(this);
        downloadDeleteAllDialog.setDescText(R.string.download_delete_selected_confirm);
        downloadDeleteAllDialog.setOnDownloadDeleteListener(this);
    }

    private void initView() {
        // A missing or -1 album id closes the screen before any view is bound.
        if (getIntent() == null || getIntent().getLongExtra("album_id", -1) == -1) {
            finish();
            return;
        }
        albumId = getIntent().getLongExtra("album_id", -1);
        albumName = getIntent().getStringExtra("album_name");
        if (albumId == -1) {
            //无音频数据，直接关闭页面
            finish();
            return;
        }
        findViewById(R.id.action_bar_back).setOnClickListener(this);
        findViewById(R.id.edit_layout).setOnClickListener(this);
        title = findViewById(R.id.title);
        title.setText(albumName);
        editTv = findViewById(R.id.edit_tv);

        downloadChapterAdapter = new DownloadChapterAdapter(this, albumId);
        downloadChapterAdapter.setOnChapterSelectedListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(downloadChapterAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));

        selectLayout = findViewById(R.id.bottom_layout);
        // The select-all and delete bars start hidden, and updateSelectMode shows them in delete
        // mode.
        selectLayout.setVisibility(View.GONE);
        deleteLayout = findViewById(R.id.layout_delete);
        deleteLayout.setOnClickListener(this);
        deleteLayout.setVisibility(View.GONE);
        selectIv = findViewById(R.id.select_all_iv);
        findViewById(R.id.download_select_layout).setOnClickListener(this);
    }

    private void updateSelectMode() {
        // Mirrors the adapter's delete-mode flag in both bars and in the edit button text.
        if (downloadChapterAdapter.isDeleteMode()) {
            selectLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            editTv.setText(R.string.download_cancel);
        } else {
            selectLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            editTv.setText(R.string.download_edit);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioDownloadManager.getInstance().unRegisterDownloadListener(downloadListener);
    }

    @Override
    public void setPresenter() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                onBackPressed();
                break;
            case R.id.edit_layout:
                //切换模式
                downloadChapterAdapter.switchMode();
                // The adapter flips its mode first, so updateSelectMode reads the new state.
                updateSelectMode();
                break;
            case R.id.download_select_layout:
                selectAll();
                break;
            case R.id.layout_delete:
                // Pressing delete with nothing ticked only shows a toast; otherwise confirming the
                // dialog calls onDownloadDeleteAllListener.
                if (deleteList == null || deleteList.size() <= 0) {
                    //未选择任何章节，提示Toast
                    Toast.makeText(this, R.string.download_delete_none_selected, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (downloadDeleteAllDialog == null) {
                    downloadDeleteAllDialog = new DownloadDeleteAllDialog(this);
                    downloadDeleteAllDialog.setDescText(R.string.download_delete_selected_confirm);
                    downloadDeleteAllDialog.setOnDownloadDeleteListener(this);
                }
                downloadDeleteAllDialog.show();
                break;
        }
    }

    @Override
    public void onChapterSelected(Song song) {

    }

    private void notifyDeleteList(List<Song> deleteList) {
        this.deleteList = deleteList;
        // All are ticked when the ticked count equals the adapter's item count, e.g. 5 of 5; this
        // decides what the select-all control does next.
        if (this.deleteList.size() == downloadChapterAdapter.getItemCount()) {
            hasSelectAll = true;
            selectIv.setImageResource(R.drawable.icon_download_select_yes);
        } else {
            hasSelectAll = false;
            selectIv.setImageResource(R.drawable.icon_download_select_no);
        }
    }

    //全选与全不选
    private void selectAll() {
        // With all ticked, the list and the adapter's selection are cleared; otherwise the adapter
        // ticks everything and its returned list becomes deleteList.
        if (hasSelectAll) {
            deleteList.clear();
            downloadChapterAdapter.disSelectAll();
            hasSelectAll = false;
            notifyDeleteList(deleteList);
        } else {
            hasSelectAll = true;
            notifyDeleteList(downloadChapterAdapter.selectAll());
        }
    }

    @Override
    public void onDeleteSelected(List<Song> deleteList) {
        // The adapter passes its whole current selection each time it changes.
        notifyDeleteList(deleteList);
    }

    @Override
    public void onDownloadDeleteAllListener() {
        // After deleting, the adapter reloads the album and leaves delete mode, and
        // updateSelectMode hides the bars again.
        AudioDownloadManager.getInstance().deleteSongList(deleteList);
        downloadChapterAdapter.initData();
        downloadChapterAdapter.setDownloadMode(false);
        updateSelectMode();
    }
}
