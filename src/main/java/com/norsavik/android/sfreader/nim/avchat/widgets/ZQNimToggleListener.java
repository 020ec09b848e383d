/*
 * Callbacks for a toggle's on, off and disabled changes, each receiving the view.
 */
package com.norsavik.android.sfreader.nim.avchat.widgets;

import android.view.View;

public interface ZQNimToggleListener {
    void toggleOn(View v);

    void toggleOff(View v);

    void toggleDisable(View v);
}
