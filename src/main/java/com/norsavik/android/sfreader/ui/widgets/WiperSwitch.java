package com.norsavik.android.sfreader.ui.widgets;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. The listener hears only the user's taps, not setChecked calls.
 */
public class WiperSwitch extends SwitchCompat {
    private OnChangedListener onChangedListener;

    public WiperSwitch(Context context) {
        super(context);
    }

    public WiperSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangedListener(OnChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    @Override
    public void toggle() {
        super.toggle();
        if (onChangedListener != null) {
            onChangedListener.OnChanged(this, isChecked());
        }
    }

    public interface OnChangedListener {
        void OnChanged(View view, boolean checkState);
    }
}
