/*
 * Bottom-anchored dialog that confirms a download of chosen songs. It shows their combined size
 * next to the device's usable space. Confirm calls a listener that takes no arguments and then
 * dismisses; cancel, or a touch outside, only dismisses. setDownloadSize fills the space text, so
 * it should be called before show.
 */
package com.norsavik.android.sfreader.ui.media;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norsavik.android.core.model.bean.Song;
import com.norsavik.android.core.utils.FileUtils;
import com.norsavik.android.reader.R;

import java.util.List;

public class DownloadSelectDialog extends Dialog {

    private Button cancelBtn, confirmBtn;
    private TextView spaceTv, descTv;
    private OnDownloadSongsListener onDownloadSongsListener;

    public DownloadSelectDialog(Context context) {
        super(context, R.style.Translucent_Theme_Dialog);
        setContentView(View.inflate(context, R.layout.dialog_download_select, null));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
        setCanceledOnTouchOutside(true);

        cancelBtn = findViewById(R.id.cancel_btn);
        confirmBtn = findViewById(R.id.confirm_btn);
        spaceTv = findViewById(R.id.space_tv);
        descTv = findViewById(R.id.desc_tv);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDownloadSongsListener != null) {
                    onDownloadSongsListener.onDownloadSongs();
                }
                dismiss();
            }
        });
    }

    public void setOnDownloadSongsListener(OnDownloadSongsListener onDownloadSongsListener) {
        this.onDownloadSongsListener = onDownloadSongsListener;
    }

    /**
     * Sums the sizes of the given songs, for example 2, 3 and 5 MB give 10 MB. It formats that
     * total and FileUtils' usable-space figure into the template; an empty list shows a total of
     * 0.
     */
    public void setDownloadSize(List<Song> songs) {
        long totalSize = 0;
        for (Song song : songs) {
            totalSize += song.getSize();
        }

        String template = getContext().getString(R.string.dialog_remain_size_tips);
        String space = String.format(template, FileUtils.FormatFileSize(totalSize),
                FileUtils.FormatFileSize(FileUtils.getUsableSpace()));
        spaceTv.setText(space);
    }

    /**
     * Carries no arguments, so the caller must keep its own list of the songs to download.
     */
    public interface OnDownloadSongsListener {
        void onDownloadSongs();
    }
}
