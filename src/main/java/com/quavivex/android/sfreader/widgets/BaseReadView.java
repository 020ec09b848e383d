/*
 * Sets up a reader view's text paint, font sizes, page-turn animation and page margins from stored
 * preferences and density-scaled sizes, and names the cover image to draw.
 */
package com.quavivex.android.sfreader.widgets;

import android.content.Context;
import android.graphics.Paint;

import com.norsavik.android.reader.R;
import com.quavivex.android.sfreader.util.DimensionsUtil;
import com.quavivex.android.sfreader.util.FontUtil;
import com.quavivex.android.sfreader.util.PreferencesUtil;

public abstract class BaseReadView extends AbsBaseReadView {

    protected PreferencesUtil preferencesUtil;

    public BaseReadView(Context context) {
        super(context);
    }

    @Override
    protected void initVar() {
        // This is assigned before super.initVar(), so the preference helper is already set for the
        // superclass setup and for the lines below.
        preferencesUtil = PreferencesUtil.getInstance(getContext());
        super.initVar();

        FONT_SIZE_FRAME = FontUtil.getFontSize(mContext, 18);
        textSize = FontUtil.getFontSize(mContext);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // textSize must be set before the paint is configured, and the paint before mTextHeight is
        // measured, because each step reads the one before it.
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        mTextHeight = getTextHeight(textPaint);
        setAnimType(preferencesUtil.getAnimType());
    }

    @Override
    protected void getResolution(int width, int height) {

        chapterNameTextSize = DimensionsUtil.DIPToPX(12);
        bookNameTextSize = DimensionsUtil.DIPToPX(25);
        bookAuthorTextSize = DimensionsUtil.DIPToPX(18);
        // The book name sits at 20% of the view height, so a view 1000 px tall gives 200. The
        // width is not used.
        bookNameTextPosition = (int) (height * 0.2F);
        PADDING_TOP = DimensionsUtil.DIPToPX(15);
        PADDING_LEFT = DimensionsUtil.DIPToPX(15);
        PADDING_RIGHT = DimensionsUtil.DIPToPX(15);
    }

    @Override
    protected int getCoverBitmapRes() {
        return R.drawable.book_second_cover;
    }
}
