/*
 * Shows a confirmation popup with a book cover and a formatted message, plus cancel and confirm
 * buttons. Both buttons close the popup first and then call the optional listener. The constructor
 * inflates the layout and wires the buttons, so setDetail and setDialogActionListener can be
 * called any time after construction. Showing dims the host window to alpha 0.7 and dismissing
 * restores it to 1. This requires the context passed in to be an Activity.
 */
package com.norsavik.android.sfreader.ui.nim;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsavik.android.reader.R;

public class NimCollectionSelectPOP extends PopupWindow {
    /**
     * Must be an Activity, because initView and backgroundAlpha cast it to reach the window
     * manager and the window.
     */
    private Context parent;
    private TextView cancelBtn, okBtn;
    private ImageView bookCover;
    private TextView bookTitle;
    private OnDialogActionListener dialogActionListener;

    public NimCollectionSelectPOP(Context context) {
        super(context);
        this.parent = context;
        initView();
    }

    public void setDetail(String url, String coverName) {
        // The default cover drawable is shown until Glide has loaded the image from url.
        Glide.with(parent).load(url).placeholder(R.drawable.book_cover_default).into(bookCover);
        bookTitle.setText(parent.getString(R.string.collection_sheet_msg, coverName));
    }

    private void initView() {
        View mView = ((LayoutInflater) parent.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nim_collection_sheet_view, null);
        setContentView(mView);
        // An outside-touchable, non-focusable popup with a background drawable closes through the
        // overridden dismiss on a touch outside, so the dimming is undone on that path too.
        setOutsideTouchable(true);
        setFocusable(false);
        setBackgroundDrawable(parent.getResources().getDrawable(R.drawable.share_dialog_bg));
        // Integer math multiplies first, so a 1080 px wide display gives 1080 * 4 / 5 = 864 px.
        setWidth(((Activity) parent).getWindowManager().getDefaultDisplay().getWidth() * 4 / 5);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelBtn = mView.findViewById(R.id.share_cancel_btn);
        okBtn = mView.findViewById(R.id.share_confirm_btn);
        bookCover = mView.findViewById(R.id.collection_icon);
        bookTitle = mView.findViewById(R.id.share_mag);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing before calling the listener restores the window alpha even if the
                // listener finishes the activity.
                dismiss();
                if (dialogActionListener != null)
                    dialogActionListener.doCancelAction();

            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogActionListener != null)
                    dialogActionListener.doOkAction();
            }
        });

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Dims only after the popup is added; the popup lives in its own window, so it stays fully
        // opaque.
        backgroundAlpha(0.7f);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        backgroundAlpha(1f);
    }

    public void setDialogActionListener(OnDialogActionListener dialogActionListener) {
        this.dialogActionListener = dialogActionListener;
    }

    public interface OnDialogActionListener {
        void doOkAction();

        void doCancelAction();
    }

    /**
     * 设置背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole host activity window; values run from 0.0 (invisible) to
        // 1.0 (opaque).
        WindowManager.LayoutParams lp = ((Activity) parent).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) parent).getWindow().setAttributes(lp);
    }
}
