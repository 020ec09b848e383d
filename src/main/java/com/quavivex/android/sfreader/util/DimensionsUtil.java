/*
 * Converts dp to pixels with the system display density and rounds by adding 0.5 before
 * truncating: 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
 */
package com.quavivex.android.sfreader.util;

import android.content.res.Resources;

public class DimensionsUtil {
	public static int DIPToPX(float dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
