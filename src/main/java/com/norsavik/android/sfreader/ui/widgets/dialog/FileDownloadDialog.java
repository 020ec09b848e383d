/*
 * A download confirmation dialog whose layout is built in onCreate, so its buttons exist only once
 * the dialog has been created for showing. Both buttons use this dialog as their click listener.
 * onClick routes by view id to ok or cancel on the listener registered with
 * setOnFileDownloadListener.
 */
package com.norsavik.android.sfreader.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.norsavik.android.reader.R;

public class FileDownloadDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Button confirmBtn,cancelBtn;
    private OnFileDownloadListener onFileDownloadListener;

    public FileDownloadDialog(Context context) {
        this(context, R.style.SheetDialogStyle);
    }

    /**
     * The context is kept because inflation waits until onCreate. The theme id goes to Dialog, and
     * the one-argument constructor supplies the sheet style.
     */
    public FileDownloadDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_filedownload_confirm, null);
        confirmBtn = (Button) view.findViewById(R.id.btn_download_confirm);
        confirmBtn.setOnClickListener(this);
        cancelBtn = (Button) view.findViewById(R.id.btn_download_cancel);
        cancelBtn.setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_download_cancel:
                if (onFileDownloadListener!=null)
                    onFileDownloadListener.cancel();
                break;
            case R.id.btn_download_confirm:
                if (onFileDownloadListener!=null)
                    onFileDownloadListener.ok();
                break;
        }
    }

    public void setOnFileDownloadListener(OnFileDownloadListener onFileDownloadListener) {
        this.onFileDownloadListener = onFileDownloadListener;
    }

    public interface OnFileDownloadListener{
        void ok();
        void cancel();
    }
}
