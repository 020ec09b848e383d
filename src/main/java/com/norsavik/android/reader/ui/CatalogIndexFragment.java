/*
 * Shows a book's chapter list grouped into volume sections with sticky headers, highlights one
 * chapter and reports taps to the hosting BookReaderActivity. Chapter lists arrive through
 * setChapterIndex or updateChapterIndex, which pass a flat list to the adapter. The adapter copies
 * that list and rebuilds volume sections from it. The highlight, the click callback and scrolling
 * all work with an index into the flat list, which is translated to and from section and item
 * positions.
 */
package com.norsavik.android.reader.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavik.android.core.model.bean.BookChapterBean;
import com.norsavik.android.core.model.bean.VolumeChapterBean;
import com.norsavik.android.reader.BaseFragment;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.ui.widgets.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class CatalogIndexFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private CatalogIndexAdapter catalogIndexAdapter;
    private BookReaderActivity bookReaderActivity;
    private View emptyLayout;
    /**
     * Flat-list position of the highlighted chapter; it stays 0 until updateChapterIndex sets it.
     */
    private int selectIndex = 0;

    public CatalogIndexFragment() {
    }

    public static CatalogIndexFragment newInstance() {
        CatalogIndexFragment catalogIndexFragment = new CatalogIndexFragment();
        return catalogIndexFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalog_index, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        catalogIndexAdapter = new CatalogIndexAdapter();
        StickyHeaderLayoutManager stickyRecyclerLayoutManager = new StickyHeaderLayoutManager();
        recyclerView.setLayoutManager(stickyRecyclerLayoutManager);
        recyclerView.setAdapter(catalogIndexAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        emptyLayout = view.findViewById(R.id.empty_layout);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof BookReaderActivity) {
            bookReaderActivity = (BookReaderActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        bookReaderActivity = null;
    }

    @Override
    public void setPresenter() {

    }

    /**
     * Requires onCreateView to have run, because emptyLayout and the adapter are created there. A
     * null or empty list only shows the empty layout and leaves the adapter's previous data in
     * place.
     */
    public void setChapterIndex(List<BookChapterBean> list) {
        if (list != null && list.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            catalogIndexAdapter.setData(list);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter is refreshed first so adapterPositionOf walks the new sections. The final notify
     * rebinds rows so the highlight follows the new selectIndex.
     */
    public void updateChapterIndex(int index, List<BookChapterBean> list) {
        catalogIndexAdapter.setData(list);
        selectIndex = index;
        recyclerView.scrollToPosition(adapterPositionOf(index));
        catalogIndexAdapter.notifyDataSetChanged();
    }

    /**
     * Converts a flat chapter index to an adapter position, which differs from the index once
     * headers take up rows. It subtracts each section's size until the index falls inside one.
     * Example: with sections of 3 and 5 chapters, index 4 is not below 3, leaving 1, which gives
     * item 1 of section 1. An index past the last section is returned unchanged.
     */
    private int adapterPositionOf(int index) {
        int item = index;
        for (int section = 0; section < catalogIndexAdapter.getNumberOfSections(); section++) {
            int count = catalogIndexAdapter.getNumberOfItemsInSection(section);
            if (item < count) {
                return catalogIndexAdapter.getAdapterPositionForSectionItem(section, item);
            }
            item -= count;
        }
        return index;
    }

    public class CatalogIndexAdapter extends SectioningAdapter {

        /**
         * Flat copy of the chapters. Each section's volume list is a subList view of it, so init
         * must rebuild the sections whenever this list changes.
         */
        private List<BookChapterBean> list;
        private List<VolumeChapterBean> volumeChapterBeanList;

        public CatalogIndexAdapter() {
            this.list = new ArrayList<>();
            this.volumeChapterBeanList = new ArrayList<>();
        }

        /**
         * Copies the given list rather than keeping a reference to it, then regroups and refreshes
         * all sections.
         */
        public void setData(List<BookChapterBean> list) {
            this.list.clear();
            this.list.addAll(list);
            init();
            notifyAllSectionsDataSetChanged();
        }

        // Groups consecutive chapters with the same volume id into sections
        private void init() {
            volumeChapterBeanList.clear();
            if (list == null || list.size() <= 0) {
                return;
            }
            String volumeId = list.get(0).getVolumeId();
            String volumeName = list.get(0).getVolumeName();
            int start = 0;
            // Example with volume ids A, A, B, B: at i = 2, B differs from A, so chapters 0 to 1
            // become section A and start moves to 2. At i = 3, the last chapter, chapters 2 to 3
            // are closed as section B. A chapter with an empty volume id starts no section and
            // stays in the range already open.
            for (int i = 0; i < list.size(); i++) {
                BookChapterBean chapterBean = list.get(i);
                if (TextUtils.isEmpty(chapterBean.getVolumeId())) {
                    continue;
                }
                if (!TextUtils.equals(volumeId, chapterBean.getVolumeId())) {
                    VolumeChapterBean volumeChapterBean = new VolumeChapterBean();
                    volumeChapterBean.setVolumeList(list.subList(start, i));
                    volumeChapterBean.setVolumeName(volumeName);
                    volumeChapterBean.setVolumeId(volumeId);
                    volumeChapterBeanList.add(volumeChapterBean);

                    volumeId = chapterBean.getVolumeId();
                    volumeName = chapterBean.getVolumeName();
                    start = i;
                }
                // The last chapter closes the open range, which takes that chapter's own volume id
                // and name.
                if (i == list.size() - 1) {
                    VolumeChapterBean volumeChapterBean = new VolumeChapterBean();
                    volumeChapterBean.setVolumeList(list.subList(start, i + 1));
                    volumeChapterBean.setVolumeName(chapterBean.getVolumeName());
                    volumeChapterBean.setVolumeId(chapterBean.getVolumeId());
                    volumeChapterBeanList.add(volumeChapterBean);
                }
            }

        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.recycler_chapter_item, parent, false);
            return new IndexViewHolder(itemView);
        }

        @Override
        public SectioningAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.recycler_chapter_header, parent, false);
            return new HeaderViewHolder(itemView);
        }

        @Override
        public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int section, int headerIndex) {
            // Only a section with a volume id has a header (doesSectionHaveHeader), so the text is
            // set for every header that is bound.
            VolumeChapterBean volumeChapterBean = volumeChapterBeanList.get(section);
            if (!TextUtils.isEmpty(volumeChapterBean.getVolumeId())) {
                HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                holder.volumeName.setText(volumeChapterBean.getVolumeName());
            }
        }

        @Override
        public void onBindItemViewHolder(ItemViewHolder viewHolder, int section, final int item, int itemIndex) {
            VolumeChapterBean chapterBean = volumeChapterBeanList.get(section);
            BookChapterBean bookChapterBean = chapterBean.getVolumeList().get(item);
            IndexViewHolder holder = (IndexViewHolder) viewHolder;
            // Flat-list position found with indexOf, which compares with equals and returns the
            // first match. It drives both the highlight and the chapter passed to the activity on
            // click.
            final int position = list.indexOf(bookChapterBean);
            if (position == selectIndex) {
                holder.chapterName.setTextColor(getResources().getColor(R.color.readerAccent));
            } else {
                holder.chapterName.setTextColor(getResources().getColor(R.color.gray));
            }
            if (!TextUtils.isEmpty(bookChapterBean.getChapterName())) {
                holder.chapterName.setText(bookChapterBean.getChapterName());
            } else {
                holder.chapterName.setText("");
            }
            holder.chapterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bookReaderActivity.onCatalogSelectChapter(position);
                }
            });
        }

        @Override
        public int getNumberOfSections() {
            return volumeChapterBeanList.size();
        }

        /**
         * A section has a header only when its volume id is not empty.
         */
        @Override
        public boolean doesSectionHaveHeader(int sectionIndex) {
            return !TextUtils.isEmpty(volumeChapterBeanList.get(sectionIndex).getVolumeId());
        }

        @Override
        public int getNumberOfItemsInSection(int sectionIndex) {
            return volumeChapterBeanList.get(sectionIndex).getVolumeList().size();
        }

        @Override
        public boolean doesSectionHaveFooter(int sectionIndex) {
            // With no footers, the rows in each section are only its optional header and its
            // chapters.
            return false;
        }

        public class IndexViewHolder extends ItemViewHolder {

            View chapterView;
            TextView chapterName;

            public IndexViewHolder(View itemView) {
                super(itemView);
                this.chapterView = itemView;
                chapterName = itemView.findViewById(R.id.book_chapter_name);
            }
        }

        public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {

            TextView volumeName;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                volumeName = itemView.findViewById(R.id.book_chapter_header);
            }
        }
    }
}
