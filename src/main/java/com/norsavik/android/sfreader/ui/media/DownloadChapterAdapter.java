/*
 * Lists the downloaded songs of one album, as reported by AudioDownloadManager, in two modes. In
 * play mode, tapping a row plays the whole list as a queue starting at that row and opens the
 * player screen. In delete mode, each row shows a selector icon, and taps toggle that row's
 * position in selectMap; after each toggle the listener receives the current selection. Every mode
 * change clears the selection. initData only takes a snapshot, so it must be called again when the
 * downloads change.
 */
package com.norsavik.android.sfreader.ui.media;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.core.download.AudioDownloadManager;
import com.norsavik.android.core.model.bean.Album;
import com.norsavik.android.core.model.bean.Song;
import com.norsavik.android.core.utils.DateUtils;
import com.norsavik.android.core.utils.FileUtils;
import com.norsavik.android.reader.R;
import com.norsavik.android.sfreader.music.MusicPlayerManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadChapterAdapter extends RecyclerView.Adapter<DownloadChapterAdapter.ChapterViewHolder> {

    private Context context;
    private List<Song> songList;
    private OnChapterSelectedListener onChapterSelectedListener;
    /**
     * False shows rows for playback; true shows selector icons and makes taps toggle selection
     * instead.
     */
    private boolean deleteMode;
    /**
     * Keys are row positions in songList. An entry exists only while its row is selected, and its
     * value is always true, because unselecting deletes the key rather than storing false.
     */
    private SparseBooleanArray selectMap;
    private long albumId;

    /**
     * Loads the album's downloads at once, so the list is filled before the adapter is attached.
     */
    public DownloadChapterAdapter(Context context, long albumId) {
        this.context = context;
        songList = new ArrayList<>();
        deleteMode = false;
        selectMap = new SparseBooleanArray();
        this.albumId = albumId;
        initData();
    }


    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * Replaces the list with a fresh query to the download manager and rebinds every row.
     */
    public void initData() {
        songList.clear();
        List<Song> songs = AudioDownloadManager.getInstance().getDownloadedSongs(albumId);
        songList.addAll(songs);
        notifyDataSetChanged();
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_media_item, parent, false);
        return new ChapterViewHolder(view);
    }

    /**
     * Clearing comes first, so entering or leaving delete mode always starts with nothing
     * selected.
     */
    public void setDownloadMode(boolean deleteMode) {
        selectMap.clear();
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    public void switchMode() {
        setDownloadMode(!deleteMode);
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so the result follows list order:
     * selecting rows 3 then 0 gives [song0, song3].
     */
    private List<Song> getSelectedList() {
        List<Song> selectList = new ArrayList<>();
        for (int i = 0; i < selectMap.size(); i++) {
            int index = selectMap.keyAt(i);
            selectList.add(songList.get(index));
        }
        return selectList;
    }

    /**
     * Marks every position from 0 to size-1 and returns all songs in list order; an empty list
     * gives an empty result.
     */
    public List<Song> selectAll() {
        selectMap.clear();
        for (int i = 0; i < songList.size(); i++) {
            selectMap.put(i, true);
        }
        notifyDataSetChanged();
        return getSelectedList();
    }

    public void disSelectAll() {
        selectMap.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ChapterViewHolder holder, int position) {
        final Song song = songList.get(position);
        holder.chapterName.setText(song.getTitle());
        holder.chapterDuration.setText(DateUtils.getTimeSize(song.getDuration()));
        holder.chapterSize.setText(FileUtils.getFileSize(song.getSize()));

        if (!deleteMode) {
            holder.selector.setVisibility(View.GONE);
            holder.selfView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole downloaded list becomes the play queue, and the tapped row is the
                    // start index. If newAlbum returns null nothing plays, but the listener is
                    // still told about the song.
                    int audioIndex = holder.getAdapterPosition();
                    Album album = Album.newAlbum(songList, audioIndex);
                    if (album != null) {
                        MusicPlayerManager.get().playQueue(album.getMusicPlaylist(), audioIndex);
                        MediaPlayerActivity.startActivity(context);
                    }
                    if (onChapterSelectedListener != null) {
                        onChapterSelectedListener.onChapterSelected(song);
                    }
                }
            });
        } else {
            holder.selector.setVisibility(View.VISIBLE);
            boolean select = selectMap.get(position, false);
            holder.selector.setImageResource(select ? R.drawable.icon_selector_circular_yes : R.drawable.icon_selector_circular_no);

            holder.selfView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is changed directly on this holder instead of notifying the
                    // adapter, so only the tapped row redraws. The listener then receives the full
                    // current selection, not just the toggled song.
                    boolean selected = selectMap.get(holder.getAdapterPosition(), false);
                    if (selected) {
                        holder.selector.setImageResource(R.drawable.icon_selector_circular_no);
                        selectMap.delete(holder.getAdapterPosition());
                    } else {
                        holder.selector.setImageResource(R.drawable.icon_selector_circular_yes);
                        selectMap.put(holder.getAdapterPosition(), true);
                    }
                    if (onChapterSelectedListener != null) {
                        onChapterSelectedListener.onDeleteSelected(getSelectedList());
                    }
                }
            });
        }


    }

    public void setOnChapterSelectedListener(OnChapterSelectedListener onChapterSelectedListener) {
        this.onChapterSelectedListener = onChapterSelectedListener;
    }

    @Override
    public int getItemCount() {
        return songList.size();
    }

    public interface OnChapterSelectedListener {
        void onChapterSelected(Song song);

        void onDeleteSelected(List<Song> list);
    }


    /**
     * Looks up the row's child views once, so binding only has to set values.
     */
    public class ChapterViewHolder extends RecyclerView.ViewHolder {
        View selfView;
        TextView chapterDuration, chapterName, chapterSize;
        ImageView selector;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            selfView = itemView;
            chapterDuration = itemView.findViewById(R.id.chapter_duration);
            chapterName = itemView.findViewById(R.id.chapter_name);
            chapterSize = itemView.findViewById(R.id.chapter_size);
            selector = itemView.findViewById(R.id.selector);
        }
    }
}
