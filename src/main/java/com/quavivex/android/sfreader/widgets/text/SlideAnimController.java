package com.quavivex.android.sfreader.widgets.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Slide turn: the upper page moves off to the left while the lower page follows it in.
 */
public class SlideAnimController extends AbsHorGestureAnimController {
	private final Paint mShadowPaint = new Paint();

	public SlideAnimController(Context context) {
		super(context);
	}

	@Override
	protected void drawTurn(Canvas canvas, PageCarver carver, int upper, int lower, float d, int width, int height) {
		canvas.save();
		canvas.translate(-d, 0);
		drawPageOn(canvas, carver, upper, width, height);
		canvas.restore();
		canvas.save();
		canvas.translate(width - d, 0);
		drawPageOn(canvas, carver, lower, width, height);
		canvas.restore();
		// a soft shadow on the edge between the two pages
		float edge = width - d;
		mShadowPaint.setShader(new LinearGradient(edge, 0, edge + 16, 0, 0x40000000, Color.TRANSPARENT, Shader.TileMode.CLAMP));
		canvas.drawRect(edge, 0, edge + 16, height, mShadowPaint);
	}
}
