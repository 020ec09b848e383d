/*
 * A bottom sheet for choosing among three options whose labels are MALE, FEMALE and SECRET. The
 * constructor inflates the layout and places the window at the bottom at full width. It wires each
 * radio button to check itself, copy its label into the TextView passed in, store a number through
 * UserManager and dismiss. setCurrentSex checks the radio matching a label, so the current value
 * can be shown when the dialog opens.
 */
package com.norsavik.android.sfreader.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norsavik.android.core.UserManager;
import com.norsavik.android.reader.R;

public class SexDialog extends Dialog {

    /**
     * These labels are shown in the passed TextView and compared by setCurrentSex. They are
     * instance fields, so each dialog holds its own copies.
     */
    private String MALE = "男", FEMALE = "女", SECRET = "保密" ;

    public SexDialog(Context context, final TextView sex) {
        super(context, R.style.SheetDialogStyle);
        setCanceledOnTouchOutside(true);
        setContentView(View.inflate(context, R.layout.dialog_set_sex,
                null));
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);//宽度填充父窗口
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Male stores 1, female stores 2 and secret stores 0 through setUserSex. The label and the
        // stored number must stay paired across the three handlers.
        findViewById(R.id.radio_dialog_male).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCurrentSex(MALE);
                sex.setText(MALE);
                UserManager.getInstance().setUserSex(1);
                dismiss();
            }
        });
        findViewById(R.id.radio_dialog_female).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCurrentSex(FEMALE);
                sex.setText(FEMALE);
                UserManager.getInstance().setUserSex(2);
                dismiss();
            }
        });
        findViewById(R.id.radio_dialog_secret).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCurrentSex(SECRET);
                sex.setText(SECRET);
                UserManager.getInstance().setUserSex(0);
                dismiss();
            }
        });
    }

    /**
     * Matching is by exact string equality. Any label other than MALE or FEMALE, including an
     * empty one, checks the secret button.
     */
    public void setCurrentSex(String sexName) {
        if (sexName.equals(MALE)) {
            ((RadioButton) this
                    .findViewById(R.id.radio_dialog_male))
                    .setChecked(true);
        } else if (sexName.equals(FEMALE)) {
            ((RadioButton) this
                    .findViewById(R.id.radio_dialog_female))
                    .setChecked(true);
        } else {
            ((RadioButton) this
                    .findViewById(R.id.radio_dialog_secret))
                    .setChecked(true);
        }
    }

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
}
