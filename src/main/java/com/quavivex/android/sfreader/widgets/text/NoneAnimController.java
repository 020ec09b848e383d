package com.quavivex.android.sfreader.widgets.text;

import android.content.Context;
import android.graphics.Canvas;

/**
 * No animation: a tap or a drag switches to the page at once.
 */
public class NoneAnimController extends AbsHorGestureAnimController {

	public NoneAnimController(Context context) {
		super(context);
	}

	@Override
	protected long getDuration() {
		return 0;
	}

	@Override
	protected boolean followsFinger() {
		return false;
	}

	@Override
	protected void drawTurn(Canvas canvas, PageCarver carver, int upper, int lower, float d, int width, int height) {
		drawPageOn(canvas, carver, d < width ? upper : lower, width, height);
	}
}
