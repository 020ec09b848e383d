/*
 * Tests CEBPlugin on CEB files that CebWriter writes into a temporary folder. The open helper
 * builds a two-chapter book, encrypted only when a file key is given, and initialises the plugin
 * with a ticket made from a separate ticket key and passed as an ISO-8859-1 string. Chapter
 * parsing runs on a worker thread, as in the reader. The tests cover the stream magazine page
 * handler, a plain chapter's text, and a mismatched ticket, which still lists the table of
 * contents but makes chapter parsing throw.
 */
package com.quavivex.bookformats;

import android.app.Application;

import com.quavivex.bookformats.ceb.CEBPlugin;
import com.quavivex.bookformats.ceb.streammagazine.StreamMagazineHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import javax.xml.parsers.SAXParserFactory;

import apistub.CebWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * A downloaded book as the reader opens it (BookReaderPresenter): the CEB file the API server's
 * stand-in writes and the ticket string the app stores.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CEBPluginTest {
    /**
     * Sixteen ASCII bytes, used as the file key or the ticket key depending on the test.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CEBPlugin open(byte[] fileKey, byte[] ticketKey) throws Exception {
        List<String[]> chapters = Arrays.asList(
                new String[]{"2001", "第一章 起程", "<html><head><title>第一章 起程</title></head><body><p>天亮了。</p></body></html>"},
                new String[]{"2002", "第二章 归来", "<html><head><title>第二章 归来</title></head><body><p>他回来了，</p><p>带着书。</p></body></html>"});
        // nanoTime gives each open call in a test its own file.
        File file = new File(tmp.getRoot(), System.nanoTime() + ".ceb");
        Files.write(file.toPath(), CebWriter.build("1001", "书名", "作者", chapters, fileKey));
        CEBPlugin plugin = new CEBPlugin();
        // ISO-8859-1 maps each byte 0–255 to one char and back, so the ticket bytes pass through
        // the String unchanged.
        plugin.init(new String(CebWriter.ticket(ticketKey), StandardCharsets.ISO_8859_1), file.getPath());
        return plugin;
    }

    /** The reader parses chapters off the main thread. */
    private static <T> T inBackground(Callable<T> call) throws Exception {
        // get() rethrows any failure of the call wrapped in an ExecutionException, which the key
        // test expects.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void aStreamMagazinePageParsesIntoItsTitleAndParagraphs() throws Exception {
        StreamMagazineHandler handler = new StreamMagazineHandler(open(null, KEY));
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new ByteArrayInputStream(
                "<page><title>本期</title><p>第一段</p><p> </p></page>".getBytes(StandardCharsets.UTF_8)), handler);
        assertEquals("本期", handler.getPageData().title);
        assertEquals(1, handler.getPageData().resList.size());
    }

    @Test
    public void unencryptedBookNeedsNoKeyButAnotherKeyOpensNoCharge() throws Exception {
        final CEBPlugin plain = open(null, KEY);
        // Only the paragraph text comes back; the head title is not part of the content.
        assertEquals("天亮了。", inBackground(() -> plain.parseChapterContent(0)).getContent());
        final CEBPlugin wrong = open(KEY, "fedcba9876543210".getBytes(StandardCharsets.US_ASCII));
        // The table of contents still lists both chapters with the wrong key; only the chapter
        // bodies need the matching key.
        assertEquals(2, wrong.getTocItems().size());
        try {
            inBackground(() -> wrong.parseChapterContent(0));
            fail("a ticket for another key decrypted the chapter");
        } catch (java.util.concurrent.ExecutionException expected) {
        }
    }
}
