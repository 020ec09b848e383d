/*
 * A bottom sheet with a description and cancel and confirm buttons. The constructor inflates the
 * layout, stretches the window to full width at the bottom with the input-method animation, and
 * wires both buttons. Cancel just dismisses. Confirm first calls the listener set by
 * setConfirmListener, if any, and then dismisses. setDescText replaces the description with a
 * string resource.
 */
package com.norsavik.android.sfreader.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norsavik.android.reader.R;

public class CommonBottomDialog extends Dialog {

    private TextView descTv;
    private Button cancelBtn;
    private Button confirmBtn;
    private OnBottomConfirmListener confirmListener;

    public CommonBottomDialog(final Context context) {
        super(context, R.style.SheetDialogStyle);
        setContentView(View.inflate(context, R.layout.dialog_clear_cache, null));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);//宽度填充父窗口
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
        setCanceledOnTouchOutside(true);
        cancelBtn = (Button) findViewById(R.id.cancel);
        confirmBtn = (Button) findViewById(R.id.confirm);
        descTv = (TextView) findViewById(R.id.desc);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, confirm behaves exactly like cancel.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        });
    }

    public void setDescText(int resId) {
        descTv.setText(resId);
    }

    public void setConfirmListener(OnBottomConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface OnBottomConfirmListener {
        void onConfirm();
    }

}
