/*
 * Keeps tag views whose child order is their display order, with the newest at index 0, and lays
 * them out in wrapping rows. addHistoryTag removes any child with the same text, inserts a new
 * styled tag at the front and trims from the end down to the limit; setLimit trims at once.
 * onMeasure and onLayout both use placeChildren, which only computes the height when measuring and
 * positions children when laying out, so both agree on where rows break.
 */
package com.norsavik.android.sfreader.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tags laid out left to right in rows that wrap. addHistoryTag puts the newest tag first, moves a
 * repeated tag to the front and keeps at most the limit. A tap on a tag reports its text.
 */
public class TagGroup extends ViewGroup {
    /**
     * Eight dp in pixels. It is the gap between tags and rows, and the base for the padding,
     * corner radius and stroke.
     */
    private final int spacing;
    /**
     * There is no limit until setLimit is called. A limit of 0 or less removes every tag,
     * including one just added.
     */
    private int limit = Integer.MAX_VALUE;
    private OnTagListener onTagListener;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setOnTagListener(OnTagListener onTagListener) {
        this.onTagListener = onTagListener;
    }

    public void setLimit(int limit) {
        this.limit = limit;
        trimToLimit();
    }

    public void addHistoryTag(final String tag) {
        // Walks backward so removing a child does not shift the ones still to be checked. Every
        // duplicate is removed, not only the first.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (tag.equals(((TextView) getChildAt(i)).getText().toString())) {
                removeViewAt(i);
            }
        }
        TextView tagView = new TextView(getContext());
        tagView.setText(tag);
        tagView.setTextColor(Color.DKGRAY);
        // At density 2, spacing is 16 px, which gives 24 px side padding, 8 px top and bottom
        // padding, a 32 px corner radius and a 2 px stroke.
        tagView.setPadding(spacing * 3 / 2, spacing / 2, spacing * 3 / 2, spacing / 2);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(spacing * 2);
        background.setStroke(Math.max(1, spacing / 8), Color.LTGRAY);
        tagView.setBackground(background);
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTagListener != null) {
                    // Reports the text captured when the tag was created.
                    onTagListener.onTagClick(tag);
                }
            }
        });
        // Inserting at index 0 puts the newest tag first, so trimming from the end drops the
        // oldest tags.
        addView(tagView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        trimToLimit();
    }

    public void clearTags() {
        removeAllViews();
    }

    private void trimToLimit() {
        while (getChildCount() > limit) {
            removeViewAt(getChildCount() - 1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
        // The height is the bottom of the last row plus the bottom padding, resolved against the
        // parent's spec. The width is always the spec's size.
        setMeasuredDimension(width, resolveSize(placeChildren(width - getPaddingRight(), false) + getPaddingBottom(),
                heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeChildren(r - l - getPaddingRight(), true);
    }

    /** Rows from the left, a new one where a child would pass right; lays them out if asked. Returns the bottom. */
    private int placeChildren(int right, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A new row starts only when the current row already holds a tag. A tag wider than the
            // row therefore sits alone on its row, with no empty row before it.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
                x = getPaddingLeft();
                // With right at 300, 120 px tags, 16 px spacing and no padding, tags go at x 0 and
                // 136. The third would end at 392, which is past 300, so it wraps to the next row.
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // With no children, this is just the top padding.
        return y + rowHeight;
    }

    public interface OnTagListener {
        void onTagClick(String tag);
    }
}
