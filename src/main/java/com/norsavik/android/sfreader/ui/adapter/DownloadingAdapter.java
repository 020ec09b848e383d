/*
 * Lists the download tasks held in AudioDownloadManager's task map, showing each song's title,
 * duration, size and a progress, paused or waiting status. A tap pauses a song whose download
 * value is 2 and resumes any other, swapping in the task the resume call returns. A long press
 * opens a DownloadDeleteDialog; its confirmation deletes the song through the manager and reloads
 * the whole list with initData. setCurrentDownloadingIndex lets callers refresh only the row
 * holding a given task.
 */
package com.norsavik.android.sfreader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavik.android.core.download.AudioDownloadManager;
import com.norsavik.android.core.model.bean.Song;
import com.norsavik.android.core.utils.DateUtils;
import com.norsavik.android.core.utils.FileUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.media.DownloadDeleteDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;
import java.util.List;

public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.DownloadingViewHolder> implements DownloadDeleteDialog.OnDownloadDeleteListener {
    private Context context;
    private List<BaseDownloadTask> downloadTasks;
    /**
     * Created in the constructor and reused for every long press; each show first sets the pressed
     * row's song.
     */
    private DownloadDeleteDialog downloadDeleteDialog;

    public DownloadingAdapter(Context context) {
        this.context = context;
        downloadTasks = new ArrayList<>();
        downloadDeleteDialog = new DownloadDeleteDialog(context);
        // Registers this adapter so that confirmed deletions arrive at onDownloadDeleteListener.
        downloadDeleteDialog.setOnDownloadDeleteListener(this);
    }

    /**
     * Copies the map's non-null values in the map's key order, so the list holds only tasks.
     */
    public void setData(LongSparseArray<BaseDownloadTask> map) {
        downloadTasks.clear();
        for (int i = 0; i < map.size(); i++) {
            BaseDownloadTask task = map.valueAt(i);
            if (task != null) {
                downloadTasks.add(task);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public DownloadingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View agentView = LayoutInflater.from(context).inflate(R.layout.item_downloading, parent, false);
        return new DownloadingViewHolder(agentView);
    }

    @Override
    public void onBindViewHolder(final DownloadingViewHolder holder, int position) {
        if (position >= downloadTasks.size()) {
            notifyDataSetChanged();
        }
        final BaseDownloadTask task = downloadTasks.get(position);
        if (task == null) {
            downloadTasks.remove(position);
            notifyDataSetChanged();
        }
        // The Song is read from the task's tag under key 0 and cast, so each task in the map is
        // expected to carry one there.
        final Song song = (Song) task.getTag(0);
        holder.chapterName.setText(song.getTitle());
        holder.chapterDuration.setText(DateUtils.getTimeSize(song.getDuration()));
        holder.chapterSize.setText(FileUtils.getFileSize(song.getSize()));
        // Default text, replaced by the status branches below.
        holder.downloadStatusTv.setText(R.string.download_status_paused);
        holder.selfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Song's download value is checked at tap time, so the same row pauses or
                // resumes depending on its state at that moment.
                if (song.getDownload() == 2) {
                    AudioDownloadManager.getInstance().pauseDownloadingSong(task);
                } else {
                    // Resuming yields a new task object, which replaces the old one at the
                    // holder's current adapter position so that later taps and
                    // setCurrentDownloadingIndex find it.
                    BaseDownloadTask newTask = AudioDownloadManager.getInstance().resumeDownloadingSong(task);
                    downloadTasks.set(holder.getAdapterPosition(), newTask);
                }
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        holder.selfView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Recreated only if the field is null; otherwise the dialog from the constructor
                // is reused.
                if (downloadDeleteDialog == null) {
                    downloadDeleteDialog = new DownloadDeleteDialog(context);
                    downloadDeleteDialog.setOnDownloadDeleteListener(DownloadingAdapter.this);
                }
                downloadDeleteDialog.setDeleteSong(song);
                downloadDeleteDialog.show();
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        // The colour is reset first because a reused holder may still carry the progress colour
        // from another row.
        holder.downloadStatusTv.setTextColor(context.getResources().getColor(R.color.download_status_normal));
        if (song.getDownload() == 2) {
            // Progress is shown only once some bytes have arrived and the total is known;
            // otherwise the row says waiting.
            if (task.getSmallFileSoFarBytes() > 0 && task.getSmallFileTotalBytes() != 0) {
                // The percentage comes from the small-file byte counts and is truncated: 512 of
                // 2048 bytes gives 512 * 100 / 2048 = 25.
                int progress = (int) (task.getSmallFileSoFarBytes() * 100f / task.getSmallFileTotalBytes());
                holder.downloadStatusTv.setText(String.format(context.getString(R.string.download_status_progress), progress));
                holder.downloadStatusTv.setTextColor(context.getResources().getColor(R.color.download_status_progress));
            } else {
                holder.downloadStatusTv.setText(R.string.download_status_waiting);
            }
        } else if (song.getDownload() == 3) {
            // A value of 3 shows paused; any value other than 2 or 3 falls through to waiting.
            holder.downloadStatusTv.setText(R.string.download_status_paused);
        } else {
            holder.downloadStatusTv.setText(R.string.download_status_waiting);
        }
    }

    public void initData() {
        // Rebuilds the list from the manager's current task map.
        setData(AudioDownloadManager.getInstance().getTaskMap());
    }

    public void setCurrentDownloadingIndex(BaseDownloadTask task) {
        // Finds the row holding this task. A task not in the list gives -1, and nothing is
        // refreshed.
        int index = downloadTasks.indexOf(task);
        if (index >= 0 && index < getItemCount()) {
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemCount() {
        return downloadTasks.size();
    }

    public class DownloadingViewHolder extends RecyclerView.ViewHolder {
        TextView chapterDuration;
        TextView chapterName;
        TextView chapterSize;
        TextView downloadStatusTv;
        View selfView;

        public DownloadingViewHolder(View itemView) {
            super(itemView);
            selfView = itemView;
            chapterDuration = (TextView) itemView.findViewById(R.id.chapterDuration);
            chapterName = (TextView) itemView.findViewById(R.id.chapterName);
            chapterSize = (TextView) itemView.findViewById(R.id.chapterSize);
            downloadStatusTv = (TextView) itemView.findViewById(R.id.downloading_status_tv);
        }
    }

    @Override
    public void onDownloadDeleteListener(Song song) {
        // Deletes first, then reloads the full list from the manager so the removed task
        // disappears.
        AudioDownloadManager.getInstance().deleteSong(song);
        initData();
    }
}
