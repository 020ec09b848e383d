/*
 * A bottom-sheet menu for picking a photo source, with camera, local and cancel buttons. The
 * constructor inflates the layout in findViews and wires all three buttons to this dialog's
 * onClick in setListeners. It then sizes the window to full width at the bottom with the
 * input-method animation. onClick dismisses the dialog and, for camera or local, calls the
 * matching method on the listener given to the constructor.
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
 * 选择自定义头像来源
 */
public class UserInfoHeadDialog extends Dialog implements
        View.OnClickListener {
    private OnUserinfoMenuClickListener menuClickListener;
    private Context context;
    private View btnCamera, btnLocal, btnCancel;

    public interface OnUserinfoMenuClickListener {
        void openCamera();

        void openLocal();
    }

    public UserInfoHeadDialog(Context context,
                              OnUserinfoMenuClickListener menuClickListener) {
        super(context, R.style.SheetDialogStyle);
        this.menuClickListener = menuClickListener;
        this.context = context;
        setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
        // findViews must run before setListeners, because the button fields stay null until it has
        // inflated the layout and set the content view.
        findViews();
        setListeners();
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);//宽度填充父窗口
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
    }

    @SuppressLint("InflateParams")
    private void findViews() {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_userinfo_setphoto, null);
        btnCamera = contentView
                .findViewById(R.id.btn_userinfo_photo_Bamcera);
        btnLocal = contentView.findViewById(R.id.btn_userinfo_photo_Blocal);
        btnCancel = contentView.findViewById(R.id.btn_userinfo_photo_Bcancel);
        setContentView(contentView);
    }

    private void setListeners() {
        btnCamera.setOnClickListener(this);
        btnLocal.setOnClickListener(this);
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
        // The dialog is dismissed before the listener is called, so openCamera and openLocal run
        // with the menu already closing. The cancel button only dismisses, and any other id is
        // still dismissed by this first call.
        dismiss();
        switch (v.getId()) {
            case R.id.btn_userinfo_photo_Bamcera:
                dismiss();
                menuClickListener.openCamera();
                break;
            case R.id.btn_userinfo_photo_Blocal:
                dismiss();
                menuClickListener.openLocal();
                break;
            case R.id.btn_userinfo_photo_Bcancel:
                dismiss();
                break;
        }
    }
}
