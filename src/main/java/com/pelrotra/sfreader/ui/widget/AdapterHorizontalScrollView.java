package com.pelrotra.sfreader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal row of the views an adapter makes, scrolled sideways.
 */
public class AdapterHorizontalScrollView extends HorizontalScrollView {

	public AdapterHorizontalScrollView(Context context) {
		super(context);
	}

	public AdapterHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Context context, ListAdapter adapter) {
		removeAllViews();
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < adapter.getCount(); i++) {
			row.addView(adapter.getView(i, null, row));
		}
		addView(row);
	}
}
