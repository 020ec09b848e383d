package com.quavivex.android.sfreader.widgets.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Page curl: the right part of the upper page is lifted and folded over to the left, showing its
 * back side and the lower page beneath. With d gone, the fold stands at width - d and the
 * folded-over edge at width - 2d.
 */
public class CurlAnimController extends AbsHorGestureAnimController {
	private final Paint mPaint = new Paint();

	public CurlAnimController(Context context) {
		super(context);
	}

	@Override
	protected void drawTurn(Canvas canvas, PageCarver carver, int upper, int lower, float d, int width, int height) {
		float fold = width - d;
		float edge = width - 2 * d;
		// the lower page right of the fold
		canvas.save();
		canvas.clipRect(fold, 0, width, height);
		drawPageOn(canvas, carver, lower, width, height);
		canvas.restore();
		// the flat part of the upper page
		if (edge > 0) {
			canvas.save();
			canvas.clipRect(0, 0, edge, height);
			drawPageOn(canvas, carver, upper, width, height);
			canvas.restore();
		}
		// the back of the lifted part: the upper page mirrored at the fold, seen through the paper
		canvas.save();
		canvas.clipRect(Math.max(0, edge), 0, fold, height);
		canvas.drawColor(carver.getPageBackgroundColor());
		canvas.saveLayerAlpha(Math.max(0, edge), 0, fold, height, 48);
		canvas.translate(2 * fold, 0);
		canvas.scale(-1, 1);
		carver.drawPage(canvas, upper);
		canvas.restore();
		canvas.restore();
		// shadows: the flap darkens towards the fold, the lower page is shaded next to it
		mPaint.setShader(new LinearGradient(fold - 24, 0, fold, 0, Color.TRANSPARENT, 0x30000000, Shader.TileMode.CLAMP));
		canvas.drawRect(fold - 24, 0, fold, height, mPaint);
		mPaint.setShader(new LinearGradient(fold, 0, fold + 30, 0, 0x50000000, Color.TRANSPARENT, Shader.TileMode.CLAMP));
		canvas.drawRect(fold, 0, fold + 30, height, mPaint);
	}
}
