/*
 * Eases out with sin(input*pi/2): 0 gives 0, 0.5 about 0.707 and 1 gives 1, so motion slows near
 * the end.
 */
package com.pelrotra.sfreader.shelf;

import android.view.animation.Interpolator;

/**正弦缓动曲线：sin(input * π / 2)
 * 
 */
public class RoundInterpolator implements Interpolator
{

	/* (non-Javadoc)
	 * @see android.animation.TimeInterpolator#getInterpolation(float)
	 */
	@Override
	public float getInterpolation(float input)
	{
		return (float)Math.sin((input * (float)Math.PI / 2));
	}

}
