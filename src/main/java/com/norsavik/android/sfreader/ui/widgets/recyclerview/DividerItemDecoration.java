package com.norsavik.android.sfreader.ui.widgets.recyclerview;

import android.content.Context;

/**
 * The reader's list divider, under the app's name.
 */
public class DividerItemDecoration extends com.norsavik.android.reader.ui.widgets.DividerItemDecoration {

    public DividerItemDecoration(Context context) {
        super(context);
    }
}
