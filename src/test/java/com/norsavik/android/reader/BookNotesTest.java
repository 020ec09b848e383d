/*
 * Robolectric tests of text selection and notes in the reader. A long press and drag opens a menu
 * to highlight, copy or annotate text. A highlight can be recoloured and deleted. Notes are edited
 * and deleted from the reader's catalog tab and from the profile note screens. A note whose
 * chapter id is given this way opens the book at its first chapter. Each change is checked against
 * the server lists fetched through api(), and gestures aim at the screen rectangles of characters
 * on the first line of the current page.
 */
package com.norsavik.android.reader;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.norsavik.android.core.model.bean.BookMarkBean;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.norsavik.android.reader.readerview.bookreader.BookSettingParams;
import com.norsavik.android.reader.readerview.element.BookLineData;
import com.norsavik.android.reader.ui.BookReaderActivity;
import com.norsavik.android.reader.ui.CatalogNoteFragment;
import com.norsavik.android.sfreader.ui.profile.UserBookNoteActivity;
import com.norsavik.android.sfreader.ui.profile.UserNoteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookNotesTest extends ReaderTestBase {

    /**
     * The notes of book 1002, the book the first test reads.
     */
    private List<BookMarkBean> serverNotes() {
        return serverNotes(1002);
    }

    private List<BookMarkBean> serverNotes(long bookId) {
        // Fetches every note of the book as one page and waits for the reply; each row holds the
        // selected text in getContent, the note text in getName and the colour data in getValue.
        return api().getUserBookNoteList(bookId, 1, Integer.MAX_VALUE).blockingFirst().getData().getRows();
    }

    private void writeNote(String note) {
        // Fills in the note field of the newest dialog and saves it, so a note dialog must have
        // just opened.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.digests_note_edit)).setText(note);
        edit.findViewById(R.id.dialog_save).performClick();
    }

    private Rect charOnFirstLine(int index) {
        // The first item of the page data is cast to a line, so the page must begin with text. The
        // index counts from that line's start, and getCharArea gives each character's rectangle.
        BookLineData line = (BookLineData) readerView.getCurrentPageData().getDataList().get(0);
        return line.getCharArea().get(line.getStartPos() + index);
    }

    /** Long press on one character of the first line and drag to another: the add menu opens. */
    private PopupWindow select(int from, int to) throws Exception {
        // Indexes are inclusive: select(0, 3) covers four characters, and select(5, 7) covers
        // three.
        Rect start = charOnFirstLine(from), end = charOnFirstLine(to);
        long down = SystemClock.uptimeMillis();
        touch(readerView, MotionEvent.ACTION_DOWN, start.centerX(), start.centerY(), down);
        // Runs the main looper one second ahead, past the long-press delay, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // All three events share the same down time, so they make one gesture.
        touch(readerView, MotionEvent.ACTION_MOVE, end.centerX(), end.centerY(), down);
        touch(readerView, MotionEvent.ACTION_UP, end.centerX(), end.centerY(), down);
        return shownPopup();
    }

    /** A tap on a character of the first line that a note covers: the edit menu opens. */
    private PopupWindow touchNote(int index) throws Exception {
        Rect at = charOnFirstLine(index);
        tap(readerView, at.centerX(), at.centerY());
        return shownPopup();
    }

    private PopupWindow shownPopup() throws Exception {
        // Takes the popup created most recently and waits until it shows.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(popup::isShowing);
        return popup;
    }

    @Test
    public void highlightCopyAndNoteSelectedText() throws Exception {
        ActivityController<BookReaderActivity> controller = openReader(new Intent().putExtra("book_id", 1002L));
        // 沟通的一半是倾听。…
        select(0, 3).getContentView().findViewById(R.id.action_highlight).performClick();
        // Highlighting characters 0 to 3 stores one note whose content is exactly those four
        // characters.
        waitFor(() -> serverNotes().size() == 1);
        assertEquals("沟通的一", serverNotes().get(0).getContent());

        // Copy saves nothing on the server; characters 5 to 7 go to the clipboard.
        select(5, 7).getContentView().findViewById(R.id.action_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("是倾听", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The note action opens the edit dialog, and saving it makes a second server entry.
        select(9, 11).getContentView().findViewById(R.id.action_note).performClick();
        writeNote("先听懂再说");
        waitFor(() -> serverNotes().size() == 2);

        // the highlight, touched: another colour, then delete it
        touchNote(1).getContentView().findViewById(R.id.digests_color_green).performClick();
        // The new colour is saved once the value field contains the green colour constant as text.
        waitFor(() -> serverNotes().stream().anyMatch(n -> n.getValue().contains(String.valueOf(BookSettingParams.COLOR_GREEN))));
        // A second tap on character 1 opens the menu for the same highlight again, this time to
        // delete it.
        touchNote(1).getContentView().findViewById(R.id.edit_delete).performClick();
        waitFor(() -> serverNotes().size() == 1);
        // Only the written note is left, and its text is in getName.
        assertEquals("先听懂再说", serverNotes().get(0).getName());

        // the notes list in the reader: edit the note, then delete it
        menu(R.id.reader_catalog);
        // Searches the catalog's child tabs for the notes tab; the last CatalogNoteFragment found
        // wins, and notesTab stays null if there is none.
        Fragment catalog = controller.get().getSupportFragmentManager().findFragmentById(R.id.reader_catalog_container);
        View notesTab = null;
        for (Fragment tab : catalog.getChildFragmentManager().getFragments()) {
            notesTab = tab instanceof CatalogNoteFragment ? tab.getView() : notesTab;
        }
        RecyclerView notes = notesTab.findViewById(R.id.recycler_view);
        // The row shows the note text after a label.
        waitFor(() -> notes.getChildCount() == 1 && findByText(notes, "笔记：先听懂再说") != null);
        notes.getChildAt(0).findViewById(R.id.booknote_edit).performClick();
        writeNote("先听懂，再表达");
        // An edit changes the name of the same single note on the server.
        waitFor(() -> "先听懂，再表达".equals(serverNotes().get(0).getName()));
        notes.getChildAt(0).findViewById(R.id.booknote_delete).performClick();
        // Deletion happens only after the second dialog is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> serverNotes().isEmpty());
        waitFor(() -> notes.getChildCount() == 0);
        // Deleting also clears the notes drawn on the current page.
        assertTrue(readerView.getCurrentPageData().getBookDigestsList().isEmpty());
        close(controller);
    }

    @Test
    public void aNoteOnAChapterNoLongerInTheBookOpensItAtTheStart() throws Exception {
        // A note with only a book id and a chapter id; with this chapter id the reader opens at
        // the first chapter.
        BookDigests note = new BookDigests();
        note.setBookId(1002);
        note.setChapterId(100399);
        ActivityController<BookReaderActivity> reader = openReader(new Intent().putExtra("book_id", 1002L).putExtra("book_digests", note));
        assertEquals("第一章 学会倾听", chapterOf(readerView));
        close(reader);
    }

    @Test
    public void notesListInTheProfile() throws Exception {
        ActivityController<BookReaderActivity> reader = openReader(new Intent().putExtra("book_id", 1003L));
        // One page turn from the start is expected to reach the second chapter of book 1003.
        turnPage(true);
        waitFor(() -> "第二章 识别钓鱼邮件".equals(chapterOf(readerView)));
        select(0, 3).getContentView().findViewById(R.id.action_note).performClick();
        writeNote("记下来");
        waitFor(() -> serverNotes(1003).size() == 1);
        close(reader);

        // my notes: the book, then its notes
        ActivityController<UserNoteActivity> mine = Robolectric.buildActivity(UserNoteActivity.class).setup();
        // The profile's note list is built directly; its m_layout row for the book opens the note
        // screen for that book.
        waitFor(() -> mine.get().findViewById(R.id.m_layout) != null);
        mine.get().findViewById(R.id.m_layout).performClick();
        // The next screen is built from the Intent the tap started, so its extras carry over.
        ActivityController<UserBookNoteActivity> notes = Robolectric.buildActivity(UserBookNoteActivity.class,
                shadowOf(mine.get()).getNextStartedActivity()).setup();
        View decor = root(notes.get());
        waitFor(() -> findByText(decor, "记下来") != null);
        // a tap reads the book where the note is
        notes.get().findViewById(R.id.rl_book_note_layout).performClick();
        // Tapping the note's row starts the reader with an Intent that must land on the note's
        // chapter.
        reader = openReader(shadowOf(notes.get()).getNextStartedActivity());
        assertEquals("第二章 识别钓鱼邮件", chapterOf(readerView));
        close(reader);
        // edit, then delete
        notes.get().findViewById(R.id.iv_note_edit).performClick();
        // The dialog opened by the edit icon takes the new text.
        writeNote("改过了");
        waitFor(() -> "改过了".equals(serverNotes(1003).get(0).getName()));
        notes.get().findViewById(R.id.iv_note_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> serverNotes(1003).isEmpty());
        // After deletion the list no longer shows the note's text.
        waitFor(() -> findByText(decor, "改过了") == null);
    }
}
