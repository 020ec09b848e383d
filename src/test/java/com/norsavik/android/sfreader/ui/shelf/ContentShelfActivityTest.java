/*
 * Checks the bookshelf against the server: a book added from its detail page shows up on the
 * server shelf and in the shelf grid, followed by a tile for adding more. Opening the book starts
 * the reader on its first chapter. Organise mode, chosen from the title bar's popup, selects books
 * for deletion, and its select-all must work again on each later visit. serverShelf reads the
 * whole server shelf afresh for each check, and the organise helper repeats the popup steps.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.core.model.bean.ShelfBean;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.ReaderTestBase;
import com.norsavik.android.reader.ui.BookReaderActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ContentShelfActivityTest extends ReaderTestBase {

    private List<ShelfBean> serverShelf() {
        // Asks for page 1 with Integer.MAX_VALUE rows per page, so one reply holds the whole
        // shelf.
        return api().getShelfBookMarks(1, Integer.MAX_VALUE).blockingFirst().getData().getRows();
    }

    @Test
    public void addOpenOrganiseAndRemove() throws Exception {
        // add from the book's detail page
        ActivityController<BookDetailActivity> detail = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent().putExtra("content_id", "1002")).setup();
        TextView add = detail.get().findViewById(R.id.tv_add_shelf);
        // Clicks again on every check until the button is disabled, the sign that the add has gone
        // through; the server shelf must then hold exactly one book.
        waitFor(() -> {
            add.performClick();
            return !add.isEnabled();
        });
        waitFor(() -> serverShelf().size() == 1);
        assertFalse(add.isEnabled());

        ActivityController<ContentShelfActivity> controller = Robolectric.buildActivity(ContentShelfActivity.class).setup();
        ContentShelfActivity shelf = controller.get();
        RecyclerView grid = shelf.findViewById(R.id.shelf_layout);
        // the book, then the tile that adds more
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("沟通的艺术", ((TextView) grid.getChildAt(0).findViewById(R.id.item_book_name)).getText().toString());

        // open it: the reader starts on the book
        grid.getChildAt(0).performClick();
        Intent open = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookReaderActivity.class.getName(), open.getComponent().getClassName());
        // openReader runs the started intent through the reader, whose first page must be the
        // book's first chapter.
        openReader(open);
        assertEquals("第一章 学会倾听", readerView.getCurrentPageData().getChapterName());

        // organise: choose it and remove it from the shelf
        shelf.findViewById(R.id.title_bar_right_image).performClick();
        // The title bar's right image opens a popup with two options; the first turns on organise
        // mode, which shows each book's checkbox.
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = options.getContentView().findViewById(R.id.popup_window_option_lv);
        waitFor(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> grid.getChildAt(0).findViewById(R.id.type_check).isShown());
        grid.getChildAt(0).performClick();
        // Tapping the book in organise mode selects it, raising the header's selected count to 1.
        assertEquals("1", ((TextView) shelf.findViewById(R.id.shelf_header_selected_count)).getText().toString());
        shelf.findViewById(R.id.function_to_delete).performClick();
        // Confirming the dialog's delete button removes the book on the server, leaving only the
        // add tile in the grid.
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        waitFor(() -> serverShelf().isEmpty());
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals(R.id.back_icon_add, grid.getChildAt(0).findViewById(R.id.back_icon_add).getId());
    }

    @Test
    public void selectAllSelectsTheBooksEachTimeAndDeleteWantsAChosenBook() throws Exception {
        // openDetail opens the detail page of book 1002, whose add button is clicked until it
        // disables, as in the test above.
        ActivityController<BookDetailActivity> detail = openDetail(1002);
        TextView add = detail.get().findViewById(R.id.tv_add_shelf);
        waitFor(() -> {
            add.performClick();
            return !add.isEnabled();
        });
        ContentShelfActivity shelf = Robolectric.buildActivity(ContentShelfActivity.class).setup().get();
        RecyclerView grid = shelf.findViewById(R.id.shelf_layout);
        waitFor(() -> grid.getChildCount() == 2);

        // select all, finish, organise again: select all chooses the book again
        organise(shelf);
        shelf.findViewById(R.id.shelf_menut_option_select_text).performClick();
        shelf.findViewById(R.id.shelf_menut_option_select_finish).performClick();
        organise(shelf);
        shelf.findViewById(R.id.shelf_menut_option_select_text).performClick();
        // After a finished round, select-all on a second visit must still select the book, which
        // shows the header's selected image frame.
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.shelf_header_selected_image_frame).getVisibility());

        // with the book unchosen nothing is left to delete: delete asks to choose one, no confirm
        waitFor(() -> grid.getChildAt(0).findViewById(R.id.type_check).isSelected());
        // Once the book's checkbox shows selected, tapping the book unchooses it, so delete only
        // shows the no-choice toast.
        grid.getChildAt(0).performClick();
        shelf.findViewById(R.id.function_to_delete).performClick();
        assertEquals(shelf.getString(R.string.delete_book_err_no_choose), toast());
    }

    private void organise(ContentShelfActivity shelf) throws Exception {
        // Opens the popup, picks its first option and waits until the first book's checkbox is
        // shown.
        shelf.findViewById(R.id.title_bar_right_image).performClick();
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = options.getContentView().findViewById(R.id.popup_window_option_lv);
        waitFor(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        RecyclerView grid = shelf.findViewById(R.id.shelf_layout);
        waitFor(() -> grid.getChildAt(0).findViewById(R.id.type_check).isShown());
    }
}
