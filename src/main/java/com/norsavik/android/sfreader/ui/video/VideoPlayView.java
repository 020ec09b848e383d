package com.norsavik.android.sfreader.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The surface that plays the video. VideoPlayer drives it: source, start, pause, seek, position,
 * duration and the prepared, completion and error listeners.
 */
public class VideoPlayView extends VideoView {

    public VideoPlayView(Context context) {
        super(context);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
