/*
 * Drives the reader activities under Robolectric with a paused main looper, feeding them books
 * built on the spot: plain text, UMD files assembled byte by byte, EPUB, and CEB files from
 * CebWriter, some encrypted. Helpers write each sample into the books folder, wrap it in a Book,
 * and start the screen through open, which runs the looper until loading ends. render, turnTo and
 * waitForLoad repeat that pumping after each page change. Assertions read the shown text through
 * content, and also check the saved bookmark, toasts, dialogs and the current catalog.
 */
package com.quavivex.android.sfreader.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.handmark.pulltorefresh.PullToRefreshScrollView;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.pelrotra.sfreader.shelf.ShelfManager;
import com.quavivex.android.sfreader.dao.BookDigestsDB;
import com.quavivex.android.sfreader.dao.DRMDataDB;
import com.quavivex.android.sfreader.data.Bookmark;
import com.quavivex.android.sfreader.model.Book;
import com.quavivex.android.sfreader.widgets.BookReaderView;
import com.quavivex.android.sfreader.widgets.BookTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.Deflater;

import apistub.CebWriter;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older reader screens, each opened with the intent that BaseReaderActivity.getReaderIntent
 * builds: a Book in "extra_name_book" whose file suffix picks the format plugin.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LegacyReaderActivityTest {
    /**
     * Sixteen ASCII bytes that encrypt the charged CEB file and, Base64-encoded, form the stored
     * ticket; the two must be the same key for the chapter to decrypt.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    /**
     * Writes the bytes under books/ in external storage, creating the folder if needed; a file
     * with the same name is truncated and replaced.
     */
    private static File sample(String name, byte[] data) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "books/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * Builds the Book the screens read from "extra_name_book"; type and fromType pass through
     * unchanged, and the tests pair "10" with 4 for text and UMD files and single digits with 3
     * for CEB screens.
     */
    private static Book book(File file, String contentID, String type, int fromType) {
        Book book = new Book();
        book.contentID = contentID;
        book.filePath = file.getPath();
        book.name = "样书";
        book.type = type;
        book.fromType = fromType;
        return book;
    }

    /**
     * Each page string becomes chapter i with id "c" + (i + 1) and title "第" + (i + 1) + "章"; two
     * pages give ids c1 and c2. The book id is always "1001", and a null key writes the chapters
     * unencrypted.
     */
    private static byte[] ceb(byte[] key, String... pages) {
        String[][] chapters = new String[pages.length][];
        for (int i = 0; i < pages.length; i++) {
            chapters[i] = new String[]{"c" + (i + 1), "第" + (i + 1) + "章", pages[i]};
        }
        return CebWriter.build("1001", "样书", "作者", Arrays.asList(chapters), key);
    }

    /** Starts the screen and waits until its loader thread has shown the first chapter. */
    private static <T extends BaseReaderActivity> T open(Class<T> type, Book book) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("extra_name_book", book);
        return open(type, intent);
    }

    private static <T extends BaseReaderActivity> T open(Class<T> type, Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible before the wait
        // begins.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Up to 500 rounds of idle plus a 10 ms sleep, about five seconds, until the first chapter
        // is marked read and the waiting view is hidden. The sleep gives the loader thread time to
        // work, and idle delivers what it posts to the main thread.
        for (int i = 0; i < 500 && !(activity.isStartRead && activity.mWaitingView.getVisibility() != View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Frames are drawn before the checks, so the assertions see the screen after its first
        // frames.
        render(activity);
        // The latest toast goes into the failure message to show why the screen closed, if it did.
        assertFalse("the reader closed: " + ShadowToast.getTextOfLatestToast(), activity.isFinishing());
        assertTrue("the first chapter was not shown", activity.isStartRead);
        return activity;
    }

    /** Draws frames for two seconds, as the screen does while a page turns. */
    private static void render(BaseReaderActivity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view, so the view must already have a non-zero width
        // and height; Bitmap.createBitmap rejects zero sizes.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 120 frames of 16 ms each advance the looper by 1.92 seconds.
        for (int frame = 0; frame < 120; frame++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Turns to a page, or past the last one into the next chapter, and waits for the load. */
    private static void turnTo(BaseReaderActivity activity, int page) throws Exception {
        activity.isStartRead = false;
        // A page number past getPageNums() moves into the next chapter, which the tests rely on
        // with getPageNums() + 1.
        activity.gotoPage(page);
        render(activity);
        waitForLoad(activity);
    }

    /** Runs the main looper until the screen's loading view is gone, then draws. */
    private static void waitForLoad(BaseReaderActivity activity) throws Exception {
        // Up to 300 rounds, about three seconds; the sleep comes before idle so that results
        // posted by a background load are waiting when the looper runs.
        for (int i = 0; i < 300 && activity.mWaitingView.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        render(activity);
    }

    /**
     * Returns the first direct child of the reader content layout that has the given type.
     * Otherwise it falls back to the first child inside the pull-to-refresh scroll view; that cast
     * throws if the child has another type and yields null if the scroll view is empty.
     */
    private static <V extends View> V content(BaseReaderActivity activity, Class<V> type) {
        for (int i = 0; i < activity.getReaderContentLay().getChildCount(); i++) {
            View child = activity.getReaderContentLay().getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        PullToRefreshScrollView pull = activity.findViewById(R.id.pull_refresh_scrollview);
        return type.cast(pull.getRefreshableView().getChildAt(0));
    }

    @Test
    public void readerStartedWithoutABookClosesQuietly() {
        // Only create() runs, with no "extra_name_book" extra, and the screen must already be
        // finishing afterwards.
        ActivityController<BookReaderActivity> controller = Robolectric.buildActivity(BookReaderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookReaderActivity.class)).create();
        assertTrue(controller.get().isFinishing());
        // Destroying the activity ends its lifecycle.
        controller.destroy();
    }

    @Test
    public void txtOpensInTextReaderAndPagingMarksThePage() throws Exception {
        StringBuilder text = new StringBuilder();
        // 400 paragraphs ending in CRLF make the chapter long enough for more than two pages.
        for (int i = 0; i < 400; i++) {
            text.append("第").append(i).append("段：清晨的阳光照进书房。\r\n");
        }
        File file = sample("sample.txt", text.toString().getBytes(StandardCharsets.UTF_8));
        // The file path doubles as the content id, which is why the bookmark is looked up by path
        // below.
        TextReaderActivity activity = open(TextReaderActivity.class, book(file, file.getPath(), "10", 4));
        assertTrue(content(activity, BookTextView.class).getContentText().toString().startsWith("第0段：清晨"));
        assertTrue(activity.getPageNums() > 2);

        // The first page only holds the chapter title; page 3 starts inside the text.
        turnTo(activity, 3);
        assertEquals(3, activity.getCurPage());
        Bookmark mark = ShelfManager.getInstance().findBookmark(file.getPath());
        assertNotNull("paging saved no reading position", mark);
        // The single chapter of a text file is stored with chapter id "0".
        assertEquals("0", mark.chapterID);
        assertTrue(mark.position > 1);

        // Laid out again, as on reopening or after a change of font, the text keeps its page: the
        // page's first position, its last character, and a character on the chapter's last row.
        BookTextView view = content(activity, BookTextView.class);
        String chapter = view.getContentText().toString();
        view.setPageData(chapter, false, mark.position, false);
        assertEquals(3, activity.getCurPage());
        // The page's last character position plus one must still resolve to page 3.
        view.setPageData(chapter, false, view.getWordLastPositionByPageNumAndLineNum() + 1, false);
        assertEquals(3, activity.getCurPage());
        // With "完" appended, position chapter.length() + 1 asks for the new final character, which
        // must land on the last page.
        view.setPageData(chapter + "完", false, chapter.length() + 1, false);
        assertEquals(activity.getPageNums(), activity.getCurPage());
    }

    /**
     * Concatenates the chapters as UTF-16LE, records each chapter's starting byte offset as a
     * little-endian 32-bit value, and writes each title as a length byte followed by its UTF-16LE
     * bytes. For the two-chapter sample, "天亮了，他推开窗。" has 9 characters, or 18 bytes, so the offsets
     * are 0 and 18, and each three-character title has length byte 6.
     */
    private static byte[] umd(String title, String[] chapterTitles, String[] chapters) throws Exception {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        ByteArrayOutputStream offsets = new ByteArrayOutputStream();
        ByteArrayOutputStream titles = new ByteArrayOutputStream();
        for (int i = 0; i < chapters.length; i++) {
            offsets.write(le32(text.size()));
            text.write(chapters[i].getBytes(StandardCharsets.UTF_16LE));
            byte[] t = chapterTitles[i].getBytes(StandardCharsets.UTF_16LE);
            // write(int) keeps only the low byte, so the length field covers titles of up to 255
            // bytes.
            titles.write(t.length);
            titles.write(t);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(text.toByteArray());
        deflater.finish();
        byte[] zip = new byte[32768];
        // A single deflate call into a 32768-byte buffer; copyOf trims the buffer to the count
        // actually written, so the compressed text must fit in 32768 bytes, which the short
        // samples do.
        zip = Arrays.copyOf(zip, deflater.deflate(zip));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(le32(0xDE9A9B89));
        section(out, 0x01, new byte[]{1, 0, 0});
        section(out, 0x02, title.getBytes(StandardCharsets.UTF_16LE));
        section(out, 0x03, "作者".getBytes(StandardCharsets.UTF_16LE));
        // Section 0x0B carries the uncompressed text length in bytes, here the size of the
        // UTF-16LE text.
        section(out, 0x0B, le32(text.size()));
        // The value 0x1001 written here is reused as the check of the following additional block,
        // which holds the offsets; 0x2002 pairs with the titles in the same way.
        section(out, 0x83, le32(0x1001));
        additional(out, 0x1001, offsets.toByteArray());
        section(out, 0x84, le32(0x2002));
        additional(out, 0x2002, titles.toByteArray());
        // The compressed text goes last, in an additional block with check 0x3003.
        additional(out, 0x3003, zip);
        return out.toByteArray();
    }

    /**
     * Example: le32(18) gives the bytes 18, 0, 0, 0.
     */
    private static byte[] le32(int v) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
    }

    private static void section(ByteArrayOutputStream out, int id, byte[] payload) throws Exception {
        // The header is 0x23, the id's low and high bytes, a zero, and the total length 5 +
        // payload as one byte; a 3-byte payload gives 8. The single length byte limits payloads to
        // 250 bytes.
        out.write(new byte[]{0x23, (byte) id, (byte) (id >> 8), 0, (byte) (5 + payload.length)});
        out.write(payload);
    }

    private static void additional(ByteArrayOutputStream out, int check, byte[] data) throws Exception {
        // An additional block starts with 0x24, then the check and a length that counts its own 9
        // header bytes, so 18 bytes of data give a length of 27.
        out.write(0x24);
        out.write(le32(check));
        out.write(le32(9 + data.length));
        out.write(data);
    }

    @Test
    public void umdOpensInTextReaderAndPagingPastTheEndOpensTheNextChapter() throws Exception {
        File file = sample("sample.umd", umd("样书", new String[]{"第一章", "第二章"},
                new String[]{"天亮了，他推开窗。", "傍晚，他回到家。"}));
        TextReaderActivity activity = open(TextReaderActivity.class, book(file, file.getPath(), "10", 4));
        // The title comes from section 0x02, and the catalog holds one entry per title in the
        // titles block.
        assertEquals("样书", activity.mFormatPlugin.getBookMetaInfo().bookTitle);
        assertEquals(2, activity.catalogList.size());
        assertEquals("第二章", activity.catalogList.get(1).getNavLabel());
        assertEquals("天亮了，他推开窗。", content(activity, BookTextView.class).getContentText().toString());

        // One page past the last page of chapter 0 opens chapter 1.
        turnTo(activity, activity.getPageNums() + 1);
        assertEquals(1, activity.getCurrentCatalog());
        assertEquals("傍晚，他回到家。", content(activity, BookTextView.class).getContentText().toString());
    }

    @Test
    public void aChapterEndingInAOneCharacterLineShowsThatCharacterOnItsLastPage() throws Exception {
        File file = sample("last.umd", umd("样书", new String[]{"第一章"}, new String[]{"天亮了，他推开窗。\n完"}));
        TextReaderActivity activity = open(TextReaderActivity.class, book(file, file.getPath(), "10", 4));
        turnTo(activity, activity.getPageNums());
        BookTextView view = content(activity, BookTextView.class);
        // The last page must end on the final character "完", whose position is the text length
        // minus one.
        assertEquals(view.getContentText().length() - 1, view.getWordLastPositionByPageNumAndLineNum());
    }

    @Test
    public void epubOpensInTextReaderAsPlainTextAndPagingPastTheEndOpensTheNextChapter() throws Exception {
        // The EPUB library's Book is fully qualified because Book here refers to the app's model
        // class.
        nl.siegmann.epublib.domain.Book epub = new nl.siegmann.epublib.domain.Book();
        epub.getMetadata().addTitle("样书");
        // The head title and the <b> tag must not appear in the shown text; only the paragraph's
        // characters remain.
        epub.addSection("第一章", new Resource("<html><head><title>样书</title></head><body><p>天亮了，他<b>推开</b>窗。</p></body></html>".getBytes(StandardCharsets.UTF_8), "c1.html"));
        epub.addSection("第二章", new Resource("<html><body><p>傍晚，他回到家。</p></body></html>".getBytes(StandardCharsets.UTF_8), "c2.html"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new EpubWriter().write(epub, out);
        File file = sample("sample.epub", out.toByteArray());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BaseReaderActivity.OpenBookResult result = BaseReaderActivity.getReaderIntent(RuntimeEnvironment.getApplication(),
                file.getPath(), "样书", "10", null);
        // The .epub suffix resolves to TextReaderActivity, so the EPUB is read as plain text.
        assertEquals(TextReaderActivity.class.getName(), result.intent.getComponent().getClassName());
        TextReaderActivity activity = open(TextReaderActivity.class, result.intent);
        assertEquals("第一章", activity.catalogList.get(activity.getCurrentCatalog()).getNavLabel());
        assertEquals("天亮了，他推开窗。", content(activity, BookTextView.class).getContentText().toString());

        turnTo(activity, activity.getPageNums() + 1);
        assertEquals("傍晚，他回到家。", content(activity, BookTextView.class).getContentText().toString());
        assertEquals("第二章", activity.catalogList.get(activity.getCurrentCatalog()).getNavLabel());
    }

    @Test
    public void cebOpensInBookReaderAndPagingMarksThePage() throws Exception {
        StringBuilder html = new StringBuilder("<html><body>");
        // 200 paragraphs make the first chapter span more than two pages.
        for (int i = 0; i < 200; i++) {
            html.append("<p>第").append(i).append("段，清晨的阳光照进书房。</p>");
        }
        File file = sample("sample.ceb", ceb(null, html.append("</body></html>").toString(), "<html><body><p>终章。</p></body></html>"));
        // A local CEB file on the SD card takes its book id and type from its metadata.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BaseReaderActivity.OpenBookResult result = BaseReaderActivity.getReaderIntent(RuntimeEnvironment.getApplication(),
                file.getPath(), "样书", "10", null);
        assertEquals(BookReaderActivity.class.getName(), result.intent.getComponent().getClassName());
        // The intent's book carries "1001", the id CebWriter wrote into the file, rather than the
        // path passed in.
        assertEquals("1001", ((Book) result.intent.getSerializableExtra("extra_name_book")).contentID);
        BookReaderActivity activity = open(BookReaderActivity.class, result.intent);
        assertEquals("第1章", content(activity, BookReaderView.class).getChapterName());
        assertTrue(content(activity, BookReaderView.class).getContentText().toString().startsWith("第0段，清晨"));
        assertTrue(activity.getPageNums() > 2);

        turnTo(activity, 3);
        // The bookmark is stored under the CEB book id, with chapter id "c1" as ceb() names the
        // first chapter.
        Bookmark mark = ShelfManager.getInstance().findBookmark("1001");
        assertNotNull("paging saved no reading position", mark);
        assertEquals("c1", mark.chapterID);
        assertTrue(mark.position > 1);
    }

    @Test
    public void cebTextAfterTheLastParagraphIsShown() throws Exception {
        // "他推开窗。" sits outside any paragraph after the last </p>, yet it must follow the
        // paragraph's text in the view.
        File file = sample("tail.ceb", ceb(null, "<html><body><p>天亮了。</p>他推开窗。</body></html>"));
        BookReaderActivity activity = open(BookReaderActivity.class, book(file, "1003", "1", 3));
        assertEquals("天亮了。他推开窗。", content(activity, BookReaderView.class).getContentText().toString().trim());
    }

    @Test
    public void openingABookKeepsOneCopyOfEachNote() throws Exception {
        BookDigests note = new BookDigests();
        note.setBookId(1004);
        note.setChapterId(0);
        note.setMsg("好句子");
        // The note is stored for book 1004 before the book is opened, so opening must update it,
        // not add a second row.
        BookDigestsDB.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdateBookDigest(note);
        File file = sample("notes.ceb", ceb(null, "<html><body><p>天亮了，他推开窗。</p></body></html>"));
        // Opening the book rewrites its stored notes with the book's author.
        open(BookReaderActivity.class, book(file, "1004", "1", 3));
        assertEquals(1, BookDigestsDB.getInstance(RuntimeEnvironment.getApplication()).getListBookDigests("1004").size());
    }

    @Test
    public void longReadingReminderOffersReadingAloudWhichGoesOnToTheNextChapter() throws Exception {
        File file = sample("speech.ceb", ceb(null, "<html><body><p>天亮了，他推开窗。</p></body></html>",
                "<html><body><p>傍晚，他回到家。</p></body></html>"));
        BookReaderActivity activity = open(BookReaderActivity.class, book(file, "1002", "1", 3));
        // After an hour of reading the reminder appears, offering to listen instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertNotNull("no reminder after an hour", reminder);
        // The reminder's button for reading aloud is clicked directly.
        reminder.findViewById(R.id.long_time_to_TTS).performClick();
        assertNotNull("reading aloud did not start", activity.mSpeech);
        assertTrue(BaseReaderActivity.sPlayingTTS);

        // The speech stand-in reads the chapter; at its end the reader opens the next one.
        for (int i = 0; i < 100 && activity.getCurrentCatalog() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertEquals(1, activity.getCurrentCatalog());
        assertEquals("第2章", content(activity, BookReaderView.class).getChapterName());
    }

    @Test
    public void chargedCebChapterIsDecryptedWithTheStoredTicketKey() throws Exception {
        DRMDataDB db = new DRMDataDB(RuntimeEnvironment.getApplication());
        db.open();
        // The ticket is stored under "1001", the id in both the CEB file and the Book opened
        // below, as the Base64 of KEY.
        db.saveContentTicket("1001", Base64.getEncoder().encodeToString(KEY));
        db.close();
        File file = sample("charged.ceb", ceb(KEY, "<html><body><p>付费章节的内容。</p></body></html>"));
        BookReaderActivity activity = open(BookReaderActivity.class, book(file, "1001", "1", 3));
        assertEquals("付费章节的内容。", content(activity, BookReaderView.class).getContentText().toString().trim());
    }

    /**
     * A SMIL page with one 300 by 400 region that shows a single image.
     */
    private static String smil(String image) {
        return "<smil><head><layout><root-layout width=\"300\" height=\"400\" background-color=\"RGB(255,255,255)\"/>"
                + "<region id=\"r1\" left=\"0\" top=\"0\" width=\"300\" height=\"400\"/></layout></head>"
                + "<body><seq region=\"r1\"><img src=\"" + image + "\" region=\"r1\"/></seq></body></smil>";
    }

    @Test
    public void comicAndMagazineCebOpenInTheirScreensAndTurnPages() throws Exception {
        // Three SMIL chapters give three pages.
        File file = sample("comic.ceb", ceb(null, smil("OEBPS/p1.png"), smil("OEBPS/p2.png"), smil("OEBPS/p3.png")));
        for (Class<? extends SmilReaderActivity> screen : Arrays.asList(CartoonReaderActivity.class, MagazineReaderActivity.class)) {
            // Each screen gets its own content id; "2" opens the cartoon screen and "3" the
            // magazine screen.
            SmilReaderActivity activity = open(screen, book(file, screen.getSimpleName(), screen == CartoonReaderActivity.class ? "2" : "3", 3));
            assertEquals(3, activity.getPageNums());
            assertEquals(1, activity.getCurPage());
            turnTo(activity, 2);
            assertEquals(2, activity.getCurPage());
            // The first screen is finished before the same file opens in the second one.
            activity.finish();
        }
    }

    @Test
    public void streamMagazineCebOpensInItsScreen() throws Exception {
        StringBuilder guide = new StringBuilder("<html><body>");
        // 80 paragraphs make the guide chapter span more than one page.
        for (int i = 0; i < 80; i++) {
            guide.append("<p>本期导读第").append(i).append("段。</p>");
        }
        File file = sample("magazine.ceb", ceb(null, guide.append("</body></html>").toString(),
                "<html><body><p>第二篇文章。</p></body></html>", "<html><body></body></html>"));
        StreamMagazineReaderActivity activity = open(StreamMagazineReaderActivity.class, book(file, "3001", "6", 3));
        assertEquals(3, activity.catalogList.size());
        assertEquals(0, activity.getCurrentCatalog());
        int pages = activity.getPageNums();
        assertTrue(pages > 1);

        // An empty chapter shows its tip and leaves the shown chapter as it was.
        activity.selectCatalog(2);
        waitForLoad(activity);
        assertEquals("当前章节没内容！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.getCurrentCatalog());
        assertEquals(pages, activity.getPageNums());
    }
}
