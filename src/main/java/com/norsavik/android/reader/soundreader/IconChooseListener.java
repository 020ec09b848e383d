/*
 * Receives a tapped item's position along with its row view and label view.
 */
package com.norsavik.android.reader.soundreader;

import android.view.View;
import android.widget.TextView;

public interface IconChooseListener {
	public void chooseIcon(int position,View oldView,TextView oldTextView);
}
