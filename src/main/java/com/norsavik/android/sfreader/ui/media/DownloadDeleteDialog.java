/*
 * Bottom-anchored confirmation dialog for deleting a single downloaded song. setDeleteSong stores
 * the song and writes its title into the prompt text. Confirm hands that stored song to the
 * listener, if one is set, and then dismisses; cancel, or a touch outside, only dismisses.
 * setDeleteSong must be called before the dialog is confirmed, or the listener receives null.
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
import com.norsavik.android.reader.R;

public class DownloadDeleteDialog extends Dialog {

    private TextView descTv;
    private Button cancelBtn, confirmBtn;
    private OnDownloadDeleteListener onDownloadDeleteListener;
    /**
     * Stays null until setDeleteSong is called; on confirm it is passed to the listener as is.
     */
    private Song song;

    public DownloadDeleteDialog(Context context) {
        super(context, R.style.Translucent_Theme_Dialog);
        setContentView(View.inflate(context, R.layout.dialog_download_delete, null));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
        setCanceledOnTouchOutside(true);

        cancelBtn = findViewById(R.id.cancel_btn);
        confirmBtn = findViewById(R.id.confirm_btn);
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
                if (onDownloadDeleteListener != null) {
                    onDownloadDeleteListener.onDownloadDeleteListener(song);
                }
                dismiss();
            }
        });
    }

    /**
     * The song must not be null, since its title is read to fill the placeholder in the
     * delete_please_confirm template.
     */
    public void setDeleteSong(Song song) {
        this.song = song;
        descTv.setText(String.format(getContext().getString(R.string.delete_please_confirm), song.getTitle()));
    }

    public void setOnDownloadDeleteListener(OnDownloadDeleteListener onDownloadDeleteListener) {
        this.onDownloadDeleteListener = onDownloadDeleteListener;
    }

    public interface OnDownloadDeleteListener {
        void onDownloadDeleteListener(Song song);
    }
}
