/*
 * Records a page into an offscreen bitmap and paints it back onto another canvas at the origin.
 * Each instance is tagged with the page index it holds, so callers can match it against a page and
 * retag it for reuse instead of allocating a new one.
 */
package com.quavivex.android.sfreader.widgets.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

public class PageBitmapPicture implements IPagePicture {

	private Canvas mCanvas;
	private Bitmap mBitmap;
	private int mPageIndex;
	
	public PageBitmapPicture(int index) {
		this.mPageIndex = index;
	}
	
	@Override
	public boolean equals(int index) {
		return mPageIndex == index;
	}

	@Override
	public Canvas beginRecording(int width, int height) {
		// The bitmap is allocated once, at the first size asked for. Later calls clear it to
		// transparent and reuse it, so their width and height are not applied.
		if (mBitmap == null) {
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			mCanvas = new Canvas(mBitmap);
		} else {
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		return mCanvas;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	@Override
	public void setIndex(int index) {
		this.mPageIndex = index;
	}
	
	@Override
	public void destroy() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			// After recycling, the field is nulled, so draw then paints nothing and the next
			// beginRecording allocates a fresh bitmap.
			mBitmap.recycle();
			mBitmap = null;
		}
	}

}
