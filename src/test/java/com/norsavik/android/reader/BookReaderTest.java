/*
 * Drives the book reader end to end through ReaderTestBase: each test opens screens with
 * Robolectric, taps or clicks as a user would, and polls with waitFor until the looper, drawn
 * frames and network threads reach the expected state. Reading progress is checked in three
 * places: the local database, the server's system bookmark list read through the app's own API
 * client, and what a reopened reader shows. Within a test, later steps depend on state left by
 * earlier ones; the offline read, for example, needs the finished download.
 */
package com.norsavik.android.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.norsavik.android.core.cache.GlobalSharedPreferences;
import com.norsavik.android.core.model.bean.BookMarkBean;
import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.http.HttpUtils;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.db.BookDownloadManager;
import com.norsavik.android.reader.readerview.bean.Book;
import com.norsavik.android.reader.readerview.bookreader.BookSettingParams;
import com.norsavik.android.reader.ui.BookReaderActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookDetailActivity;
import com.norsavik.android.sfreader.ui.media.DownloadCompleteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookReaderTest extends ReaderTestBase {

    @Test
    public void readOnlineAndRestoreProgress() throws Exception {
        // readFrom keeps tapping Read until an intent is started; reusing this same intent later
        // reopens the book exactly as the detail page would.
        Intent read = readFrom(openDetail(1003));
        ActivityController<BookReaderActivity> reader = openReader(read);
        assertEquals("第一章 保护好密码", chapterOf(readerView));
        turnPage(true);
        waitFor(() -> "第二章 识别钓鱼邮件".equals(chapterOf(readerView)));
        // Closing pauses, stops and destroys the reader; the place is saved during that teardown
        // and uploaded over the network, so the server check below is polled.
        close(reader);
        // leaving saves the place locally and uploads it
        waitFor(() -> systemMarks(1003).getTotal() == 1);
        // The uploaded mark must carry the chapter the reader was on when it closed, not the first
        // one.
        assertEquals(100402L, systemMarks(1003).getRows().get(0).getChapterId());
        // With the setting still off, leaving does not shelve the book; this is the baseline for
        // the check after the next close.
        assertFalse(BookDigestsAndNoteManager.getInstance().hasAddedToShelf(1003));
        // with 阅读后自动加入书架 on, leaving puts the book on the shelf
        GlobalSharedPreferences.getInstance().setSetting("add_bookstore", true);
        reader = openReader(read);
        assertEquals("第二章 识别钓鱼邮件", chapterOf(readerView));
        close(reader);
        assertTrue(BookDigestsAndNoteManager.getInstance().hasAddedToShelf(1003));
        // on another device (nothing stored here) the place comes from the server
        BookDigestsAndNoteManager.getInstance().clearBookReaderData();
        // A bare book_id intent opens the reader without going through the detail page.
        reader = openReader(new Intent().putExtra("book_id", 1003L));
        assertEquals("第二章 识别钓鱼邮件", chapterOf(readerView));
        close(reader);
    }

    @Test
    public void readDownloadedBookOfflineAndDeleteIt() throws Exception {
        ActivityController<BookDetailActivity> detail = openDetail(1002);
        TextView download = detail.get().findViewById(R.id.tv_download);
        // The click only opens a confirm dialog; the download starts after its confirm button.
        download.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        String done = detail.get().getString(R.string.book_download_completed);
        // The button text switching to the completed string signals that the file is written and
        // recorded.
        waitFor(() -> done.contentEquals(download.getText()));
        // no network from here on: the reader takes the chapters from the CEB file
        try (ServerSocket nobody = new ServerSocket(0)) {
            HttpUtils.norsavik_url = "http://127.0.0.1:" + nobody.getLocalPort() + "/";
        }
        ActivityController<BookReaderActivity> reader = openReader(readFrom(detail));
        assertEquals("第一章 学会倾听", chapterOf(readerView));
        // Text matching the book's first words shows the page came from the downloaded file, since
        // the server can no longer be reached.
        assertTrue(readerView.getCurrentPageData().getContent().startsWith("沟通的一半是倾听"));
        turnPage(true);
        waitFor(() -> "第二章 清楚表达".equals(chapterOf(readerView)));
        close(reader);

        // Listed among finished downloads; it opens in the reader where reading stopped, and is deleted with a
        // long press.
        File file = new File(BookDownloadManager.getInstance().query(1002).getPath());
        // The start is only recorded on the detail activity; open builds the screen from the
        // recorded intent.
        DownloadCompleteActivity.start(detail.get(), true);
        Activity downloads = open(shadowOf(detail.get()).getNextStartedActivity());
        // row walks up from the title to the RecyclerView's child, so a non-null result means the
        // row is laid out.
        waitFor(() -> row(downloads, "沟通的艺术") != null);
        row(downloads, "沟通的艺术").performClick();
        // The row starts the reader with a parcelled Book rather than a book_id extra.
        Intent read = shadowOf(downloads).getNextStartedActivity();
        assertEquals(BookReaderActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1002, ((Book) read.getParcelableExtra("book")).getId());
        reader = openReader(read);
        // Resumes at chapter two, from the place saved when the offline reader closed.
        assertEquals("第二章 清楚表达", chapterOf(readerView));
        close(reader);
        // The long press asks first; only confirm deletes both the record and the file.
        row(downloads, "沟通的艺术").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertNull(BookDownloadManager.getInstance().query(1002));
        // The file was taken before deletion because query(1002) now returns null and its path is
        // gone.
        assertFalse(file.exists());
        waitFor(() -> row(downloads, "沟通的艺术") == null);
    }

    @Test
    public void bookDetailsOpenTheDetailScreen() throws Exception {
        ActivityController<BookReaderActivity> reader = openReader(new Intent().putExtra("book_id", 1001L));
        menu(R.id.reader_more);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("企业管理基础", ((TextView) details.findViewById(R.id.book_title)).getText().toString());
        details.findViewById(R.id.book_layout).performClick();
        assertFalse(details.isShowing());
        Intent detail = shadowOf(reader.get()).getNextStartedActivity();
        // The detail screen takes a String content_id while the reader took a long book_id, so the
        // id must be converted.
        assertEquals("1001", detail.getStringExtra("content_id"));
        // Resolving through the package manager requires the intent to match a manifest entry, not
        // just name the class.
        assertEquals(BookDetailActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(detail, 0).activityInfo.name);
        close(reader);
        // The detail screen is built from that same intent and must load the title itself.
        TextView title = Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get().findViewById(R.id.tv_title);
        waitFor(() -> "企业管理基础".contentEquals(title.getText()));
    }

    /** Pixels of the spoken text's underline on the current page. */
    private int spokenMarks() {
        Bitmap page = readerView.getCurrentCacheBitmap();
        int marks = 0;
        // A null bitmap skips the loop, so a page not yet drawn counts 0.
        for (int y = 0; page != null && y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                // Only pixels exactly equal to COLOR_TTS_LINE count, so the total shows whether
                // the underline is drawn, not its length.
                marks += page.getPixel(x, y) == BookSettingParams.COLOR_TTS_LINE ? 1 : 0;
            }
        }
        return marks;
    }

    @Test
    public void readAloudMarksTheSpokenTextAndMovesOn() throws Exception {
        ActivityController<BookReaderActivity> reader = openReader(new Intent().putExtra("book_id", 1001L));
        // Reading aloud starts with the dialog; marks appear without any further tap.
        menu(R.id.reader_speech);
        Dialog sound = ShadowDialog.getLatestDialog();
        assertTrue(sound.isShowing());
        waitFor(() -> spokenMarks() > 0);
        // the voice chosen in the dialog is kept
        ((View) findByText(sound.findViewById(R.id.choose_scrollbar), "女声").getParent()).performClick();
        assertEquals("xiaoyan", readerView.getSettingParams().getSpeechVoiceName());
        // the page is read to its end, then reading goes on on the next one
        waitFor(() -> "第二章 目标与计划".equals(chapterOf(readerView)), 1000);
        // Marks reappearing on the new page show that reading went on rather than stopping.
        waitFor(() -> spokenMarks() > 0);
        sound.findViewById(R.id.quit_voice_read).performClick();
        assertFalse(sound.isShowing());
        // Quitting clears the underline at once, without a wait.
        assertEquals(0, spokenMarks());
        close(reader);
    }

    private static PageDataBean<BookMarkBean> systemMarks(long bookId) {
        // blockingFirst waits on this thread for the first response; getData is the page of marks
        // the server holds for the book.
        return api().getSystemBookMarkList(bookId, 1, 1).blockingFirst().getData();
    }
}
