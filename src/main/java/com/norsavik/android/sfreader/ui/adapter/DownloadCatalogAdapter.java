/*
 * Shows a song list in one of two modes. In normal mode, rows show playing or downloaded state and
 * a tap reports the song. In download mode, rows not yet downloaded can be ticked, and each change
 * reports the full selection. The selection lives in selectMap, keyed by list position, so setData
 * and every mode change clear it. Callers set data, toggle the mode with switchMode or
 * setDownloadMode, and call updateSelectList after a download completes so that finished songs
 * drop out of the selection.
 */
package com.norsavik.android.sfreader.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.core.model.bean.Song;
import com.norsavik.android.core.utils.DateUtils;
import com.norsavik.android.core.utils.FileUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.music.MusicPlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录Adapter
 */
public class DownloadCatalogAdapter extends RecyclerView.Adapter<DownloadCatalogAdapter.CatalogViewHolder> {
    private Context context;
    private List<Song> songList;
    private OnChapterSelectedListener onChapterSelectedListener;
    private boolean downloadMode;
    /**
     * Positions of ticked rows. Only true entries are kept, because deselecting deletes the key,
     * so the map's size is the selection count and its keys come back in ascending order.
     */
    private SparseBooleanArray selectMap;
    /**
     * Number of songs whose download value is not 1. For example, values [1, 0, 2] give 2. It is
     * recomputed only in setData, so later downloads do not change it.
     */
    private int canSelectCount = 0;

    public DownloadCatalogAdapter(Context context) {
        this.context = context;
        this.songList = new ArrayList<>();
        this.downloadMode = false;
        selectMap = new SparseBooleanArray();
    }

    /**
     * Replaces the list and clears the selection, because the selection's keys are positions into
     * the old list.
     */
    public void setData(List<Song> data) {
        songList.clear();
        selectMap.clear();
        songList.addAll(data);
        canSelectCount = 0;
        for (int i = 0; i < songList.size(); i++) {
            if (songList.get(i).getDownload() != 1) {
                canSelectCount++;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Every mode change drops the current selection, so entering download mode starts with nothing
     * ticked.
     */
    public void setDownloadMode(boolean downloadMode) {
        this.downloadMode = downloadMode;
        notifyDataSetChanged();
        selectMap.clear();
    }

    /**
     * 切换模式
     */
    public void switchMode() {
        setDownloadMode(!downloadMode);
    }

    public boolean isDownloadMode() {
        return this.downloadMode;
    }

    /**
     * 全选
     *
     * @return 下载列表
     */
    public List<Song> selectAll() {
        // Starts from an empty map, so rows that became ineligible since the last call are not
        // left selected.
        selectMap.clear();
        for (int i = 0; i < songList.size(); i++) {
            if (songList.get(i).getDownload() != 1) {
                selectMap.put(i, true);
            }
        }
        notifyDataSetChanged();
        // Returns the selection in ascending position order. With download values [1, 0, 2],
        // positions 1 and 2 are ticked and those two songs are returned.
        return getSelectedList();
    }

    /**
     * 可选择的全选数量
     *
     * @return 数量
     */
    public int getSelectAllCount() {
        return canSelectCount;
    }

    /**
     * Unticks every row without calling the listener, so a caller that shows the selection must
     * update it itself.
     */
    public void disSelectAll() {
        selectMap.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取已选择的下载列表
     *
     * @return data
     */
    private List<Song> getSelectedList() {
        // Each key must still be a valid index into songList, which holds because setData clears
        // the map whenever the list is replaced.
        List<Song> songs = new ArrayList<>();
        for (int i = 0; i < selectMap.size(); i++) {
            int position = selectMap.keyAt(i);
            songs.add(songList.get(position));
        }
        return songs;
    }

    /**
     * 下载完一个后重新更新选中列表
     */
    public void updateSelectList() {
        // The selection only exists in download mode, so outside it there is nothing to prune or
        // report.
        if (!downloadMode) {
            return;
        }
        List<Song> songs = new ArrayList<>();
        for (int i = 0; i < selectMap.size(); i++) {
            int position = selectMap.keyAt(i);
            Song song = songList.get(position);
            if (song.getDownload() == 1) {
                // delete shifts the later keys down one slot, so i is stepped back to read the
                // entry that moved into this slot. With keys [0, 3, 5] and song 3 done, the next
                // pass reads key 5 at index 1.
                selectMap.delete(position);
                i--;
            } else {
                songs.add(song);
            }
        }
        // The listener receives the pruned selection even when nothing was removed.
        if (onChapterSelectedListener != null) {
            onChapterSelectedListener.onDownloadSelected(getSelectedList());
        }
    }

    @Override
    public CatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View agentView = LayoutInflater.from(context).inflate(R.layout.item_download_catalog, parent, false);
        return new CatalogViewHolder(agentView);
    }

    @Override
    public void onBindViewHolder(CatalogViewHolder holder, final int position) {
        final Song song = songList.get(position);
        // All row state is set in setMode, including the click listener, because holders are
        // reused across positions and modes.
        holder.setMode(downloadMode, song, position);
    }

    @Override
    public int getItemCount() {
        return songList.size();
    }

    /**
     * Caches the row views and binds one song in the current mode. Its listeners reach the
     * adapter's selectMap and listener directly.
     */
    public class CatalogViewHolder extends RecyclerView.ViewHolder {
        TextView chapterDuration;
        TextView chapterName;
        TextView chapterSize;
        TextView downloaded;
        ImageView selector;
        View selfView;

        public CatalogViewHolder(View itemView) {
            super(itemView);
            selfView = itemView;
            chapterDuration = (TextView) itemView.findViewById(R.id.chapterDuration);
            chapterName = (TextView) itemView.findViewById(R.id.chapterName);
            chapterSize = (TextView) itemView.findViewById(R.id.chapterSize);
            downloaded = (TextView) itemView.findViewById(R.id.downloaded);
            selector = (ImageView) itemView.findViewById(R.id.selector);
        }

        /**
         * Every view is set on each bind, since a reused holder may still show another row's
         * selector, label or listener.
         */
        public void setMode(boolean downloadMode, final Song songInfo, final int position) {
            chapterName.setText(songInfo.getTitle());
            chapterDuration.setText(DateUtils.getTimeSize(songInfo.getDuration()));
            chapterSize.setText(FileUtils.getFileSize(songInfo.getSize()));
            if (!downloadMode) {
                // 非下载状态
                if (MusicPlayerManager.get().isPlaying() && MusicPlayerManager.get().getPlayingSong() == songInfo) {
                    selector.setVisibility(View.VISIBLE);
                    downloaded.setVisibility(View.GONE);
                    // The drawable is then cast to AnimationDrawable and started, since an
                    // animation drawable does not run until start is called.
                    selector.setImageResource(R.drawable.anim_audio_playing);
                    ((AnimationDrawable) selector.getDrawable()).start();
                } else {
                    selector.setVisibility(View.GONE);
                    if (songInfo.getDownload() == 1) {
                        downloaded.setVisibility(View.VISIBLE);
                        downloaded.setText(R.string.download_done_label);
                    } else {
                        downloaded.setVisibility(View.GONE);
                    }
                }
                // In normal mode, a tap on any row, downloaded or not, goes to onChapterSelected.
                selfView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onChapterSelectedListener != null) {
                            onChapterSelectedListener.onChapterSelected(songInfo);
                        }
                    }
                });
            } else {
                // 下载模式
                if (songInfo.getDownload() == 1) {
                    selector.setVisibility(View.GONE);
                    downloaded.setVisibility(View.VISIBLE);
                    downloaded.setText(R.string.download_done_label);
                    // Clears any listener a recycled holder may still carry, so a downloaded song
                    // cannot be ticked.
                    selfView.setOnClickListener(null);
                } else {
                    downloaded.setVisibility(View.GONE);
                    selector.setVisibility(View.VISIBLE);
                    // position is the index at bind time and stays fixed for this listener until
                    // the row is bound again.
                    boolean selected = selectMap.get(position, false);
                    selector.setImageResource(selected ? R.drawable.icon_download_select_yes : R.drawable.icon_download_select_no);
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the map again at tap time rather than using the value from
                            // bind, so repeated taps toggle correctly without a rebind.
                            boolean selected = selectMap.get(position, false);
                            if (selected) {
                                selector.setImageResource(R.drawable.icon_download_select_no);
                                // Deselecting deletes the key rather than storing false, which
                                // keeps the map's size equal to the number of ticked rows.
                                selectMap.delete(position);
                            } else {
                                selector.setImageResource(R.drawable.icon_download_select_yes);
                                selectMap.put(position, true);
                            }
                            if (onChapterSelectedListener != null) {
                                // Each toggle sends a fresh list of the whole selection, not just
                                // the song that changed.
                                onChapterSelectedListener.onDownloadSelected(getSelectedList());
                            }
                        }
                    };
                    selfView.setOnClickListener(listener);
                }
            }
        }
    }


    public void setOnChapterSelectedListener(OnChapterSelectedListener onChapterSelectedListener) {
        this.onChapterSelectedListener = onChapterSelectedListener;
    }

    /**
     * onChapterSelected fires for taps in normal mode. onDownloadSelected fires whenever the
     * download-mode selection changes or is pruned.
     */
    public interface OnChapterSelectedListener {
        void onChapterSelected(Song chapterInfo);

        void onDownloadSelected(List<Song> list);
    }
}
