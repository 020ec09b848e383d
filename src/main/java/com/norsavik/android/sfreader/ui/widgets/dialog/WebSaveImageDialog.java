/*
 * A bottom-sheet menu with save and cancel buttons. findViews inflates the layout and stores the
 * buttons, setListeners routes both to onClick, and the window is then stretched to full width at
 * the bottom with the input-method animation. A save click dismisses the dialog and calls
 * onSaveImage on the listener passed to the constructor, while cancel only dismisses.
 */
package com.norsavik.android.sfreader.ui.widgets.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.norsavik.android.reader.R;

/**
 * WebView保存图片菜单
 */
public class WebSaveImageDialog extends Dialog implements
        View.OnClickListener {
    private OnWebSaveImageMenuClickListener menuClickListener;
    private Context context;
    private View btnSave, btnCancel;

    public interface OnWebSaveImageMenuClickListener {
        void onSaveImage();
    }

    public WebSaveImageDialog(Context context,
                              OnWebSaveImageMenuClickListener menuClickListener) {
        super(context, R.style.SheetDialogStyle);
        this.menuClickListener = menuClickListener;
        // findViews inflates from this context, so it has to be assigned before findViews is
        // called just below.
        this.context = context;
        setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
        findViews();
        setListeners();
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);//宽度填充父窗口
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
    }

    @SuppressLint("InflateParams")
    private void findViews() {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_webimg_save, null);
        btnSave = contentView.findViewById(R.id.btn_save_image);
        btnCancel = contentView
                .findViewById(R.id.btn_save_image_cancel);
        setContentView(contentView);
    }

    private void setListeners() {
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /*
     * @see
     * android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key closes the dialog, and the event still goes on to Dialog's own handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                dismiss();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses first, so the save action runs after the dialog has already been
        // asked to close.
        dismiss();
        switch (v.getId()) {
            case R.id.btn_save_image:
                dismiss();
                menuClickListener.onSaveImage();
                break;
            case R.id.btn_save_image_cancel:
                dismiss();
                break;
        }
    }
}
