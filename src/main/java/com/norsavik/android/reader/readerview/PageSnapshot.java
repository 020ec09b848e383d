/*
 * Gives the reader package its own page bitmap picture type, built for one page index.
 */
package com.norsavik.android.reader.readerview;

import com.quavivex.android.sfreader.widgets.text.PageBitmapPicture;

/**
 * 页面截图：一页内容录制到位图，之后直接重绘。
 */
public class PageSnapshot extends PageBitmapPicture {

    public PageSnapshot(int index) {
        super(index);
    }
}
