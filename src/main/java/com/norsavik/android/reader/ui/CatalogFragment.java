/*
 * Hosts the reader's catalog panel: a title showing the book name and a three-tab pager for the
 * chapter index, bookmarks and notes. The book arrives as a Parcelable argument set by newInstance
 * and is read back in onCreate, before the pager adapter builds the bookmark and note tabs from
 * it. The activity passes chapter lists through setChapterIndex and updateBookCatalog. These reach
 * the index tab only once the pager has created or restored it; until then they do nothing.
 */
package com.norsavik.android.reader.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavik.android.core.model.bean.BookChapterBean;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.readerview.bean.Book;

import java.util.List;

public class CatalogFragment extends Fragment {

    private BookReaderActivity bookReaderActivity;
    private TextView titleTv;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CatalogFragmentAdapter catalogFragmentAdapter;
    private CatalogMarkFragment catalogMarkFragment;
    private CatalogNoteFragment catalogNoteFragment;
    private CatalogIndexFragment catalogIndexFragment;
    private boolean displayCatalog = false;
    private Book book;

    /**
     * Creating the fragment through this factory stores the book under the "book" argument that
     * onCreate reads back.
     */
    public static CatalogFragment newInstance(@NonNull Book book) {
        CatalogFragment catalogFragment = new CatalogFragment();
        Bundle data = new Bundle();
        data.putParcelable("book", book);
        catalogFragment.setArguments(data);
        return catalogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        catalogFragmentAdapter = new CatalogFragmentAdapter(getChildFragmentManager());
        // The book is read here, before onCreateView, so the title and the bookmark and note tabs
        // can use it.
        book = getArguments().getParcelable("book");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalog, container, false);
        viewPager = view.findViewById(R.id.catalog_viewpager);
        tabLayout = view.findViewById(R.id.catalog_tablayout);
        viewPager.setAdapter(catalogFragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // With three tabs, a limit of 3 keeps every tab's fragment alive once it has been created,
        // so switching tabs does not tear down the index list.
        viewPager.setOffscreenPageLimit(3);
        titleTv = view.findViewById(R.id.catalog_title);
        if (book != null) {
            titleTv.setText(String.format("《%s》", book.getBookName()));
        }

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

    public void setChapterIndex(List<BookChapterBean> list) {
        if (catalogIndexFragment != null) {
            catalogIndexFragment.setChapterIndex(list);
        }
    }

    /**
     * index is the flat position in list of the chapter to highlight and scroll to.
     */
    public void updateBookCatalog(int index, List<BookChapterBean> list) {
        if (catalogIndexFragment != null) {
            catalogIndexFragment.updateChapterIndex(index, list);
        }
    }

    public boolean isDisplayCatalog() {
        return displayCatalog;
    }

    private class CatalogFragmentAdapter extends FragmentPagerAdapter {

        /**
         * Tab titles by position. Its length is the tab count, so it must stay in step with the
         * cases in getItem.
         */
        private int[] title = {R.string.catalog_index, R.string.catalog_bookmark, R.string.catalog_booknote};

        public CatalogFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: {
                    if (catalogIndexFragment == null) {
                        catalogIndexFragment = CatalogIndexFragment.newInstance();
                    }
                    return catalogIndexFragment;
                }
                case 1: {
                    if (catalogMarkFragment == null) {
                        catalogMarkFragment = CatalogMarkFragment.newInstance(book);
                    }
                    return catalogMarkFragment;
                }
                case 2: {
                    if (catalogNoteFragment == null) {
                        catalogNoteFragment = CatalogNoteFragment.newInstance(book);
                    }
                    return catalogNoteFragment;
                }
                default:
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can return a fragment the FragmentManager restored, without
            // calling getItem. The index tab is therefore recaptured here, so catalogIndexFragment
            // points at the fragment actually shown.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                catalogIndexFragment = (CatalogIndexFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CatalogFragment.this.getString(title[position]);
        }
    }

}
