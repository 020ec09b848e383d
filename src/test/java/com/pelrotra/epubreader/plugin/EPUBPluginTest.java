/*
 * Builds an EPUB in memory with a title, an author, a cover image and one chapter, writes it to
 * the books folder in external storage, and checks that PluginManager picks EPUBPlugin for that
 * path. The plugin's metadata must carry the title, the author, the file path as content id and
 * the cover URI, and the cover file it saves must hold exactly the bytes given.
 */
package com.pelrotra.epubreader.plugin;

import android.os.Environment;

import com.quavivex.bookformats.BookMetaInfo;
import com.quavivex.bookformats.FormatPlugin;
import com.quavivex.bookformats.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EPUBPluginTest {

    @Test
    public void epubSuffixPicksTheEpubPluginWhichReadsMetadataAndSavesTheCover() throws Exception {
        // These exact bytes are what the saved cover file must match in the last assertion.
        byte[] cover = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Book book = new Book();
        book.getMetadata().addTitle("样书");
        book.getMetadata().addAuthor(new Author("三", "张"));
        book.setCoverImage(new Resource(cover, "cover.png"));
        book.addSection("第一章", new Resource("<html><body><p>天亮了。</p></body></html>".getBytes(StandardCharsets.UTF_8), "c1.html"));
        File file = new File(Environment.getExternalStorageDirectory(), "books/sample.epub");
        // mkdirs creates the books folder when it is missing, since FileOutputStream cannot create
        // parent folders.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        new EpubWriter().write(book, out);
        // The stream is closed before the plugin reads the file, so the archive is complete on
        // disk.
        out.close();

        FormatPlugin plugin = PluginManager.instance().getPlugin(file.getPath());
        assertTrue(plugin instanceof EPUBPlugin);
        BookMetaInfo meta = plugin.getBookMetaInfo();
        assertEquals("样书", meta.getBookTitle());
        // Author("三", "张") is expected to come back as its first argument, a space, then its
        // second.
        assertEquals("三 张", meta.getAuthor());
        assertEquals(file.getPath(), meta.contentId);
        assertEquals(EPUBPlugin.getEpubCoverUri(file.getPath()), meta.coverUrl);
        assertArrayEquals(cover, Files.readAllBytes(new File(EPUBPlugin.getEpubCoverPath(file.getPath())).toPath()));
    }
}
