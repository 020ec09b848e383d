/*
 * Holds a page as a recorded Picture tagged with its page index for matching and reuse; destroy
 * releases nothing.
 */
package com.quavivex.android.sfreader.widgets.text;

import android.graphics.Picture;

public class PagePicture extends Picture implements IPagePicture {
	
	private int mPageIndex;

	public PagePicture(int index) {
		this.mPageIndex = index;	
	}
	
	@Override
	public boolean equals(int index) {
		return mPageIndex == index;
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public void setIndex(int index) {
		this.mPageIndex = index;
	}
	
}
