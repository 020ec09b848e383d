/*
 * Robolectric UI tests of the reader's catalog drawer. A bookmark is added and removed from the
 * menu, and the server count is checked each time. The bookmark tab and the chapter index tab move
 * the reader, and the previous and next chapter items step between chapters. The inherited helpers
 * openReader, menu, waitFor, findByText, chapterOf and close drive the screens, and readerView is
 * the reader's page view.
 */
package com.norsavik.android.reader;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.norsavik.android.reader.ui.BookReaderActivity;
import com.norsavik.android.reader.ui.CatalogIndexFragment;
import com.norsavik.android.reader.ui.CatalogMarkFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class BookMarkCatalogTest extends ReaderTestBase {

    /**
     * Asks for all of book 1001's bookmarks as one page, page 1 with size Integer.MAX_VALUE, and
     * returns the total; blockingFirst waits for the reply.
     */
    private int serverMarks() {
        return api().getUserBookMarkList(1001, 1, Integer.MAX_VALUE).blockingFirst().getData().getTotal();
    }

    /**
     * Looks up the catalog fragment in its container and returns its first child tab of the given
     * class, or null if there is none; the catalog fragment must already exist.
     */
    private Fragment catalogTab(BookReaderActivity activity, Class<?> type) {
        Fragment catalog = activity.getSupportFragmentManager().findFragmentById(R.id.reader_catalog_container);
        for (Fragment tab : catalog.getChildFragmentManager().getFragments()) {
            if (type.isInstance(tab)) {
                return tab;
            }
        }
        return null;
    }

    @Test
    public void bookmarkListAndChapterCatalog() throws Exception {
        ActivityController<BookReaderActivity> controller = openReader(new Intent().putExtra("book_id", 1001L));
        BookReaderActivity reader = controller.get();
        View label = reader.findViewById(R.id.reader_bookmark);
        // add a bookmark on the first page from the menu
        menu(R.id.reader_mark);
        // The page's bookmark label shows at once, while the server copy arrives later, so the
        // server count is awaited.
        assertEquals(View.VISIBLE, label.getVisibility());
        waitFor(() -> serverMarks() == 1);

        // the catalog: the bookmark tab lists it, the index tab moves to a chapter
        menu(R.id.reader_catalog);
        DrawerLayout drawer = reader.findViewById(R.id.reader_drawer_layout);
        // The catalog opens as the drawer on the start side.
        waitFor(() -> drawer.isDrawerOpen(Gravity.START));
        RecyclerView marks = catalogTab(reader, CatalogMarkFragment.class).getView().findViewById(R.id.recycler_view);
        // The bookmark added above is the only entry in the list.
        waitFor(() -> marks.getAdapter().getItemCount() == 1);
        View index = catalogTab(reader, CatalogIndexFragment.class).getView();
        waitFor(() -> findByText(index, "第四章 团队协作") != null);
        // Jumps to a chapter with no bookmark, so the drawer closes and the label hides.
        findByText(index, "第四章 团队协作").performClick();
        waitFor(() -> "第四章 团队协作".equals(chapterOf(readerView)));
        waitFor(() -> !drawer.isDrawerOpen(Gravity.START));
        assertEquals(View.INVISIBLE, label.getVisibility());

        // previous chapter from the menu, then back to the bookmark from the list
        menu(R.id.reader_pre_chapter);
        // The previous chapter item moves from the fourth chapter to the third.
        waitFor(() -> "第三章 组织结构".equals(chapterOf(readerView)));
        menu(R.id.reader_catalog);
        // The same list is used again; the test waits until its single row is laid out before
        // tapping it.
        waitFor(() -> marks.getChildCount() == 1);
        marks.getChildAt(0).performClick();
        // Tapping the bookmark returns to the first chapter, where the mark was made, so the label
        // shows again.
        waitFor(() -> "第一章 什么是管理".equals(chapterOf(readerView)));
        assertEquals(View.VISIBLE, label.getVisibility());

        // and remove it again
        menu(R.id.reader_mark);
        // Pressing the mark item on a marked page removes the mark, and the label hides at once.
        assertEquals(View.INVISIBLE, label.getVisibility());
        waitFor(() -> serverMarks() == 0);
        close(controller);
    }

    @Test
    public void chaptersStepBackAndForthFromTheLast() throws Exception {
        // Book 1002: jump to the third chapter from the index, then step back twice and forward
        // twice, and check each chapter title.
        ActivityController<BookReaderActivity> controller = openReader(new Intent().putExtra("book_id", 1002L));
        menu(R.id.reader_catalog);
        View index = catalogTab(controller.get(), CatalogIndexFragment.class).getView();
        waitFor(() -> findByText(index, "第三章 有效反馈") != null);
        findByText(index, "第三章 有效反馈").performClick();
        waitFor(() -> "第三章 有效反馈".equals(chapterOf(readerView)));
        menu(R.id.reader_pre_chapter);
        waitFor(() -> "第二章 清楚表达".equals(chapterOf(readerView)));
        menu(R.id.reader_pre_chapter);
        waitFor(() -> "第一章 学会倾听".equals(chapterOf(readerView)));
        menu(R.id.reader_next_chapter);
        waitFor(() -> "第二章 清楚表达".equals(chapterOf(readerView)));
        menu(R.id.reader_next_chapter);
        waitFor(() -> "第三章 有效反馈".equals(chapterOf(readerView)));
        close(controller);
    }
}
