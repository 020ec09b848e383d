package org.zakariya.stickyheaders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in: a small working replacement of the stickyheaders library's SectioningAdapter, which
 * the registry doesn't serve. A RecyclerView adapter over sections: each section lays out as its
 * header (when doesSectionHaveHeader) followed by its items. The section layout is worked out once
 * and again on notifyAllSectionsDataSetChanged. Footers are not laid out.
 */
public class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    static final int TYPE_HEADER = 0, TYPE_ITEM = 1;

    /** Per adapter position: its kind, its section and its index in the section. */
    private int[] kinds, sections, indexes;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public int getNumberOfSections() {
        return 0;
    }

    public int getNumberOfItemsInSection(int sectionIndex) {
        return 0;
    }

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        return null;
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return null;
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
    }

    public void notifyAllSectionsDataSetChanged() {
        kinds = null;
        notifyDataSetChanged();
    }

    private void layOutSections() {
        if (kinds != null) return;
        int sectionCount = getNumberOfSections(), total = 0;
        for (int s = 0; s < sectionCount; s++) {
            total += (doesSectionHaveHeader(s) ? 1 : 0) + getNumberOfItemsInSection(s);
        }
        kinds = new int[total];
        sections = new int[total];
        indexes = new int[total];
        int p = 0;
        for (int s = 0; s < sectionCount; s++) {
            if (doesSectionHaveHeader(s)) {
                kinds[p] = TYPE_HEADER;
                sections[p++] = s;
            }
            for (int i = 0, n = getNumberOfItemsInSection(s); i < n; i++, p++) {
                kinds[p] = TYPE_ITEM;
                sections[p] = s;
                indexes[p] = i;
            }
        }
    }

    /** The section that the adapter position lies in. */
    public int getSectionForAdapterPosition(int position) {
        layOutSections();
        return sections[position];
    }

    /** The adapter position of the section's header, or -1 when it has none. */
    public int getAdapterPositionForSectionHeader(int sectionIndex) {
        layOutSections();
        for (int p = 0; p < kinds.length; p++) {
            if (sections[p] == sectionIndex) return kinds[p] == TYPE_HEADER ? p : -1;
        }
        return -1;
    }

    /** The adapter position of the item at the offset into the section. */
    public int getAdapterPositionForSectionItem(int sectionIndex, int offsetIntoSection) {
        layOutSections();
        for (int p = 0; p < kinds.length; p++) {
            if (kinds[p] == TYPE_ITEM && sections[p] == sectionIndex && indexes[p] == offsetIntoSection) return p;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        layOutSections();
        return kinds.length;
    }

    @Override
    public int getItemViewType(int position) {
        layOutSections();
        return kinds[position];
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, 0) : onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        layOutSections();
        if (kinds[position] == TYPE_HEADER) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, sections[position], 0);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, sections[position], indexes[position], 0);
        }
    }
}
