/*
 * Lays rows out vertically as a LinearLayoutManager. A decoration added on attach and removed on
 * detach rebinds one reused header holder to the top row's section header and draws it over the
 * list, pushed up by the next header, so it takes no taps.
 */
package org.zakariya.stickyheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in: a small working replacement of the stickyheaders library's StickyHeaderLayoutManager,
 * which the registry doesn't serve. Lays a SectioningAdapter's rows out top to bottom, and keeps
 * the header of the section at the top drawn over the list until the next header pushes it away.
 */
public class StickyHeaderLayoutManager extends LinearLayoutManager {

    private final RecyclerView.ItemDecoration stickyHeader = new RecyclerView.ItemDecoration() {
        private SectioningAdapter.ViewHolder header;

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            if (!(parent.getAdapter() instanceof SectioningAdapter) || parent.getChildCount() == 0) return;
            SectioningAdapter adapter = (SectioningAdapter) parent.getAdapter();
            View top = parent.getChildAt(0);
            int position = parent.getChildAdapterPosition(top);
            if (position == RecyclerView.NO_POSITION) return;
            int section = adapter.getSectionForAdapterPosition(position);
            int headerPosition = adapter.getAdapterPositionForSectionHeader(section);
            if (headerPosition < 0 || (headerPosition == position && top.getTop() >= 0)) return;
            if (header == null) {
                header = adapter.createViewHolder(parent, SectioningAdapter.TYPE_HEADER);
            }
            adapter.bindViewHolder(header, headerPosition);
            View view = header.itemView;
            view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            int offset = 0;
            for (int i = 1; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int p = parent.getChildAdapterPosition(child);
                if (p != RecyclerView.NO_POSITION && adapter.getItemViewType(p) == SectioningAdapter.TYPE_HEADER) {
                    offset = Math.min(0, child.getTop() - view.getHeight());
                    break;
                }
            }
            canvas.save();
            canvas.translate(0, offset);
            view.draw(canvas);
            canvas.restore();
        }
    };

    public StickyHeaderLayoutManager() {
        super((Context) null);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(stickyHeader);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(stickyHeader);
        super.onDetachedFromWindow(view, recycler);
    }
}
