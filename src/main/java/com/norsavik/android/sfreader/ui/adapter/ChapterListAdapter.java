/*
 * Shows a book's table of contents as a sticky-header list. Each VolumeChapterBean is a section,
 * its volume name is the header, and its chapters are the rows. A section gets a header only when
 * its volume id is non-empty, and no section has a footer. Tapping a chapter reports its flat
 * index across all volumes to the listener given through setLister.
 */
package com.norsavik.android.sfreader.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavik.android.core.model.bean.BookChapterBean;
import com.norsavik.android.core.model.bean.VolumeChapterBean;
import com.norsavik.android.sfreader.R;

import java.util.ArrayList;

import org.zakariya.stickyheaders.SectioningAdapter;

public class ChapterListAdapter extends SectioningAdapter {

    private ArrayList<VolumeChapterBean> list;
    private Context ctx;
    private OnChapterClickListener listener;

    public ChapterListAdapter(Context ctx, ArrayList<VolumeChapterBean> list) {
        this.ctx = ctx;
        // The caller's list is used directly, so section and item counts follow any change the
        // caller makes to it.
        this.list = list;
    }

    public void setLister(OnChapterClickListener lister) {
        this.listener = lister;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_book_chapter_view, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_book_chapter_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        VolumeChapterBean bean = list.get(sectionIndex);
        // This check repeats the rule in doesSectionHaveHeader, so a header is only bound for a
        // section that was given one.
        if(!TextUtils.isEmpty(bean.getVolumeId())){
            ((HeaderViewHolder) viewHolder).mVolume.setText(bean.getVolumeName());
        }
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        // Each entry of the volume list is cast to BookChapterBean, so the list must hold only
        // that type or binding throws.
        BookChapterBean bean = (BookChapterBean)list.get(sectionIndex).getVolumeList().get(itemIndex);
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        if(!TextUtils.isEmpty(bean.getChapterName())){
            itemViewHolder.mChapterName.setText(bean.getChapterName());
        }else{
            itemViewHolder.mChapterName.setText("");
        }
        // setLister must be called before a row can be tapped. The callback receives the chapter's
        // index in the whole book: the chapters of the earlier volumes, then itemIndex.
        itemViewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = itemIndex;
                // For example, with volumes of 3 and 4 chapters, tapping item 2 of section 1 gives
                // 2 + 3 = 5.
                for (int i = 0; i < sectionIndex; i++) position += list.get(i).getVolumeList().size();
                listener.onClick(position);
            }
        });
    }

    @Override
    public int getNumberOfSections() {
        return list.size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // This is the only rule that decides headers. A section whose volume id is empty still
        // shows its chapters, just without a header.
        return !TextUtils.isEmpty(list.get(sectionIndex).getVolumeId());
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return list.get(sectionIndex).getVolumeList().size();
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        private final View mLayout;
        private final TextView mChapterName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mLayout = itemView.findViewById(R.id.rl_book_chapter);
            mChapterName = (TextView)itemView.findViewById(R.id.tv_book_chapter_name);

        }
    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        private final TextView mVolume;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mVolume = (TextView)itemView.findViewById(R.id.tv_book_chapter_volume_name);
        }
    }

    public interface OnChapterClickListener {
        /**
         * Receives the flat chapter index computed in onBindItemViewHolder, not a section index.
         */
        void onClick(int section);
    }
}
