/*
 * Shows a notice popup from its constructor: creating one centres it over the given view and dims
 * the activity window, so callers only need to construct it. Its single button dismisses it, and a
 * dismiss listener restores full window alpha for any dismissal.
 */
package com.norsavik.android.sfreader.ui.nim;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.reader.R;

public class NimExitPOP extends PopupWindow {

    /**
     * Supplies the display width and the window that gets dimmed; the anchor view supplies the
     * context and the position.
     */
    private Activity mActivity;
    private TextView exitBtn;
    private View contentView;
    private View parent;

    public NimExitPOP(View v, Activity activity) {
        super(v.getContext());
        this.parent = v;
        mActivity = activity;
        initView();

    }

    private void initView() {
        contentView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nim_exit_popwindow_view, null);
        setContentView(contentView);
        setAnimationStyle(R.style.pop_scale_anim);

        // A touch outside does not close it, so the user has to press the button.
        setOutsideTouchable(false);
        setFocusable(false);
        setBackgroundDrawable(parent.getContext().getResources().getDrawable(R.drawable.share_dialog_bg));
        setWidth(mActivity.getWindowManager().getDefaultDisplay().getWidth() * 4 / 5);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Shows the popup before the button listener and the dimming are set up. This is possible
        // because the content view and size are already set by this point.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        exitBtn = contentView.findViewById(R.id.share_confirm_btn);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                backgroundAlpha(1f);

            }
        });

        backgroundAlpha(0.7f);
        // Restores full alpha whenever the popup closes, not only when it closes through the
        // button.
        setOnDismissListener(new popOnDismissListener());
    }

    /**
     * 设置背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }

    class popOnDismissListener implements OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }
}
