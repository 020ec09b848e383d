package com.norsavik.android.reader.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The reader's seek bar (page progress, brightness), styled in the layouts.
 */
public class BookReaderSeekBar extends SeekBar {

    public BookReaderSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
