package com.pelrotra.sfreader.ui.adapter;

import android.view.View;

/**
 * Holds the views of one list row; BaseListArrayAdapter keeps the row's position in it.
 */
public class ViewHolder {
	private int currentPosition;

	protected View get(View parent, int id) {
		return parent.findViewById(id);
	}

	protected int getCurrentPosition() {
		return currentPosition;
	}

	void setCurrentPosition(int position) {
		currentPosition = position;
	}
}
