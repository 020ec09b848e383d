/*
 * Checks the bookstore tab and the book screens it opens by reading texts out of the live view
 * tree once the server's data has loaded. Most tests sign in as the guest (openHome does so too),
 * open an activity, poll with waitFor until an expected title appears, then follow a click to the
 * activity or intent it starts. The private helpers read a text by id and walk the view tree
 * depth-first for the first view of a given type; rows uses that walk to count the first
 * RecyclerView's adapter items.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavik.android.core.database.UserSearchDao;
import com.norsavik.android.core.model.bean.BookChapterBean;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.readerview.bean.Book;
import com.norsavik.android.reader.ui.BookReaderActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ShellTestBase;
import com.norsavik.android.sfreader.nim.dialog.NimSharePOP;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.ui.media.DownloadCatalogActivity;
import com.norsavik.android.sfreader.ui.media.MediaPlayerActivity;
import com.norsavik.android.sfreader.ui.other.AddCommentActivity;
import com.norsavik.android.sfreader.ui.search.SearchActivity;
import com.norsavik.android.sfreader.ui.service.MultiColumnActivity;
import com.norsavik.android.sfreader.ui.service.SingleColumnActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookstore tab and the book screens it opens, against the API server's stand-in: focus books
 * 1001, 2001, 1002, 1003; book 1001 has two volumes of two chapters; 2001 is an audiobook of three.
 * The screen is tall, so that the lists lay out every row they hold.
 */
@Config(qualifiers = "h1600dp")
public class BookstoreJobsTest extends ShellTestBase {

    @Test
    public void theHomeShowsEverySectionAndOpensItsScreens() throws Exception {
        Activity main = openHome();
        // The focus slots follow the server's order of 1001, 2001, 1002, 1003, so slot 1 shows
        // book 1001 and slot 3 shows book 1002, whose titles the detail tests below also expect.
        assertEquals("企业管理基础", text(main.findViewById(R.id.bookstore_focus_layout_1), R.id.title));
        assertEquals("沟通的艺术", text(main.findViewById(R.id.bookstore_focus_layout_3), R.id.title));
        // The recommend label is read as the layout's second child.
        assertEquals("图书分类", ((TextView) ((ViewGroup) main.findViewById(R.id.bookstore_recommend_layout_1)).getChildAt(1)).getText());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_bookstore_message_layout).getVisibility());
        assertEquals("精选课程", text(main, R.id.bookstore_suggest_1_name));
        assertEquals("资讯视频", text(main, R.id.bookstore_suggest_2_name));

        // A focus slot passes its book's id as "content_id"; slot 2 holds audiobook 2001, so it
        // opens the audio detail screen instead of the book one.
        main.findViewById(R.id.bookstore_focus_layout_1).performClick();
        Activity detail = next(main);
        assertTrue(detail instanceof BookDetailActivity);
        assertEquals("1001", detail.getIntent().getStringExtra("content_id"));
        main.findViewById(R.id.bookstore_focus_layout_2).performClick();
        assertTrue(next(main) instanceof AudioDetailActivity);
        click(main, R.id.layout_bookstore_search);
        assertTrue(next(main) instanceof SearchActivity);
    }

    @Test
    public void aColumnListsItsBooksAndTheReadingRoomOpensOnTheColumn() throws Exception {
        Activity main = openHome();
        click(main, R.id.bookstore_focus_more);
        SingleColumnActivity focus = next(main);
        // The focus column must list all four focus books; rows returns 0 until the list and its
        // adapter exist.
        waitFor(() -> rows(focus) == 4);
        assertNotNull(findByText(root(focus), "企业管理基础"));

        ((View) main.findViewById(R.id.bookstore_column_tv_2).getParent()).performClick();
        MultiColumnActivity room = next(main);
        TabLayout tabs = room.findViewById(R.id.tabLayout);
        // The room opens with six tabs and preselects index 1, the column that was tapped (the
        // second one).
        waitFor(() -> tabs.getTabCount() == 6 && tabs.getSelectedTabPosition() == 1);
        assertEquals("职场", tabs.getTabAt(1).getText().toString());
        waitFor(() -> findByText(root(room), "职场故事集") != null);
    }

    @Test
    public void aBookDetailAddsToTheShelfReadsAndShares() throws Exception {
        signInAsGuest();
        signIn("13800000002");
        BookDetailActivity detail = open(new Intent(app, BookDetailActivity.class).putExtra("content_id", "1001"));
        View root = root(detail);
        // Details load asynchronously, so every check waits on the title first.
        waitFor(() -> "企业管理基础".equals(text(root, R.id.tv_title)));
        assertEquals("刘文", text(root, R.id.tv_author));
        assertEquals("已完结", text(root, R.id.tv_status));
        // The comment count fills in separately; the wait asks for a count other than zero.
        waitFor(() -> text(root, R.id.tv_comment).startsWith("评论（") && !"评论（0）".equals(text(root, R.id.tv_comment)));

        // Adding to the shelf disables the button, relabels it and records book 1001 in the local
        // shelf store.
        click(detail, R.id.tv_add_shelf);
        assertFalse(detail.findViewById(R.id.tv_add_shelf).isEnabled());
        assertEquals("已在书架", text(root, R.id.tv_add_shelf));
        assertTrue(BookDigestsAndNoteManager.getInstance().hasAddedToShelf(1001));

        click(detail, R.id.tv_open_reader);
        // getNextStartedActivity takes the intent off Robolectric's queue, so the later checks see
        // only the starts that follow.
        Intent read = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookReaderActivity.class.getName(), read.getComponent().getClassName());

        click(detail, R.id.iv_share);
        // Sharing opens a popup window rather than an activity, so the app shadow's latest popup
        // is checked.
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof NimSharePOP);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());

        // Book 1003 shows the other status label, so both status cases are covered.
        BookDetailActivity writing = open(new Intent(app, BookDetailActivity.class).putExtra("content_id", "1003"));
        waitFor(() -> "信息安全入门".equals(text(root(writing), R.id.tv_title)));
        assertEquals("连载中", text(root(writing), R.id.tv_status));
    }

    @Test
    public void theCatalogGroupsChaptersByVolumeAndOpensTheTappedOne() throws Exception {
        signInAsGuest();
        BookDetailActivity detail = open(new Intent(app, BookDetailActivity.class).putExtra("content_id", "1001"));
        waitFor(() -> "企业管理基础".equals(text(root(detail), R.id.tv_title)));
        // The chapters come with the details; until then the catalog only says it is loading.
        waitFor(() -> {
            // The click is repeated until a start shows up; peek leaves the intent queued so that
            // next(detail) can open it.
            click(detail, R.id.include_catalog);
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        BookChapterActivity catalog = next(detail);
        View root = root(catalog);
        waitFor(() -> findByText(root, "第二卷 组织与团队") != null);
        assertNotNull(findByText(root, "第一卷 管理的起点"));

        ((View) findByText(root, "第三章 组织结构").getParent()).performClick();
        Intent read = shadowOf(catalog).getNextStartedActivity();
        assertEquals(BookReaderActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(2, read.getIntExtra("chapter_index", -1));
    }

    @Test
    public void theCatalogKeepsALastVolumeOfOneChapter() throws Exception {
        // Builds the catalog by hand: two chapters in volume 1 and one in volume 2, so the last
        // volume has a single chapter that must still be listed under its heading.
        ArrayList<BookChapterBean> chapters = new ArrayList<>();
        for (String[] row : new String[][]{{"1", "第一卷 管理的起点", "第一章 什么是管理"},
                {"1", "第一卷 管理的起点", "第二章 目标与计划"}, {"2", "第二卷 组织与团队", "第三章 组织结构"}}) {
            BookChapterBean chapter = new BookChapterBean();
            chapter.volumeId = row[0];
            chapter.volumeName = row[1];
            chapter.chapterName = row[2];
            chapters.add(chapter);
        }
        Book book = new Book();
        book.setBookName("企业管理基础");
        BookChapterActivity catalog = open(new Intent(app, BookChapterActivity.class)
                .putExtra("chapter_list", chapters).putExtra("bookbean", book));
        waitFor(() -> findByText(root(catalog), "第三章 组织结构") != null);
        assertNotNull(findByText(root(catalog), "第二卷 组织与团队"));
    }

    @Test
    public void anAudiobookDetailPlaysAndShowsItsCatalog() throws Exception {
        signInAsGuest();
        AudioDetailActivity detail = open(new Intent(app, AudioDetailActivity.class).putExtra("content_id", "2001"));
        View root = root(detail);
        waitFor(() -> "职场故事集".equals(text(root, R.id.book_detail_book_title)));
        // Audiobook 2001 has three episodes, shown both in the count and in the catalog label.
        assertEquals("3集", text(root, R.id.book_detail_book_count));
        assertEquals("目录（共3集）", text(root, R.id.book_detail_catalog));

        click(detail, R.id.book_detail_open_reader);
        Intent play = shadowOf(detail).getNextStartedActivity();
        // Playing and opening the catalog are separate buttons that start separate screens.
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        click(detail, R.id.book_detail_catalog);
        Intent catalog = shadowOf(detail).getNextStartedActivity();
        assertEquals(DownloadCatalogActivity.class.getName(), catalog.getComponent().getClassName());
    }

    @Test
    public void searchFindsBooksKeepsTheWordAndClearsTheHistory() throws Exception {
        signInAsGuest();
        SearchActivity search = open(SearchActivity.class);
        type(search, R.id.search_et, "管理");
        click(search, R.id.iv_search);
        waitFor(() -> findByText(root(search), "企业管理基础") != null);
        // One search stores its word exactly once in the history.
        assertEquals(Collections.singletonList("管理"), new UserSearchDao().getAllHistory());

        SearchActivity again = open(SearchActivity.class);
        // A fresh search screen lists the stored word as a tag, and tapping it runs the search
        // again.
        View tag = findByText(again.findViewById(R.id.history_group), "管理");
        assertNotNull(tag);
        tag.performClick();
        waitFor(() -> findByText(root(again), "企业管理基础") != null);

        again.onBackPressed();
        click(again, R.id.clear_iv);
        // Clearing asks for confirmation; the dialog's confirm button is found by its text.
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // Confirming empties both the tag group on screen and the stored history.
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.history_group)).getChildCount());
        assertTrue(new UserSearchDao().getAllHistory().isEmpty());
    }

    @Test
    public void aCommentAddedToABookShowsInItsList() throws Exception {
        signInAsGuest();
        signIn("13800000002");
        BookDetailActivity detail = open(new Intent(app, BookDetailActivity.class).putExtra("content_id", "1002"));
        View root = root(detail);
        waitFor(() -> "沟通的艺术".equals(text(root, R.id.tv_title)));
        click(detail, R.id.tv_go_comment);
        AddCommentActivity add = next(detail);
        click(add, R.id.tv_send_comment);
        // An empty comment is refused with a toast and the screen stays open.
        assertEquals("评论内容不能为空", toast());

        type(add, R.id.et_comment, "倾听这一章很实用");
        click(add, R.id.tv_send_comment);
        // A sent comment finishes the screen with RESULT_OK.
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Robolectric does not deliver results back by itself, so the test hands the detail screen
        // its own request intent with RESULT_OK, after which the new comment must appear.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> findByText(root, "倾听这一章很实用") != null);
    }

    /**
     * Waits until the last column label, the second suggest name and the fourth focus title are
     * all filled, so every section has loaded before a test reads it.
     */
    private Activity openHome() throws Exception {
        signInAsGuest();
        Activity main = open(ZQMainActivity.class);
        waitFor(() -> text(main, R.id.bookstore_column_tv_6).length() > 0 && text(main, R.id.bookstore_suggest_2_name).length() > 0
                && text(main.findViewById(R.id.bookstore_focus_layout_4), R.id.title).length() > 0);
        return main;
    }

    private static String text(Activity activity, int id) {
        return text(root(activity), id);
    }

    /** The rows of the first list on the screen. */
    private static int rows(Activity activity) {
        RecyclerView list = find(root(activity), RecyclerView.class);
        // Returns 0 while there is no list or no adapter yet, so a polling waitFor keeps waiting
        // instead of failing on null.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Depth-first, pre-order: the root itself is returned if it matches, and null comes back when
     * no view in the tree has the type.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
