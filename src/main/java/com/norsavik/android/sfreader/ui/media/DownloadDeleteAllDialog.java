/*
 * Full-width confirmation dialog anchored to the bottom of the screen, used for deleting
 * downloads. Cancel, or a touch outside, only dismisses it. Confirm calls the registered listener,
 * if one is set, and then dismisses. All views are bound in the constructor, so setDescText and
 * the listener can be set at any time before the user confirms.
 */
package com.norsavik.android.sfreader.ui.media;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norsavik.android.reader.R;

public class DownloadDeleteAllDialog extends Dialog {

    private TextView descTv;
    private Button cancelBtn, confirmBtn;
    private OnDownloadDeleteAllListener onDownloadDeleteListener;

    public DownloadDeleteAllDialog(Context context) {
        super(context, R.style.Translucent_Theme_Dialog);
        setContentView(View.inflate(context, R.layout.dialog_download_delete_all, null));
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
                    // The listener runs before dismiss; with no listener set, confirm just closes
                    // the dialog.
                    onDownloadDeleteListener.onDownloadDeleteAllListener();
                }
                dismiss();
            }
        });
    }

    /**
     * Takes a string resource id rather than literal text.
     */
    public void setDescText(int resId) {
        descTv.setText(resId);
    }

    public void setOnDownloadDeleteListener(OnDownloadDeleteAllListener onDownloadDeleteListener) {
        this.onDownloadDeleteListener = onDownloadDeleteListener;
    }

    public interface OnDownloadDeleteAllListener {
        void onDownloadDeleteAllListener();
    }
}
