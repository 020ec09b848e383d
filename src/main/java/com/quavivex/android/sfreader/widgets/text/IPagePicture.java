package com.quavivex.android.sfreader.widgets.text;

import android.graphics.Canvas;

/**
 * A recorded page that can be replayed onto a canvas.
 */
public interface IPagePicture {
	boolean equals(int index);

	Canvas beginRecording(int width, int height);

	void draw(Canvas canvas);

	void setIndex(int index);

	void destroy();
}
