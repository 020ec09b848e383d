/*
 * Checks reader rules without any screen: HtmlParser.trim strips whitespace, full-width spaces
 * included, and BookDigestsAndNoteManager's sync lets a server copy replace a stored bookmark or
 * note only when dated well enough after it. The data brackets that limit: 20 minutes newer keeps
 * the stored copy, 40 minutes replaces it. It uses the plain Robolectric runner, so no server or
 * sign-in is involved.
 */
package com.norsavik.android.reader;

import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.norsavik.android.reader.readerview.bean.BookMark;
import com.norsavik.android.reader.utils.HtmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {

    @Test
    public void textIsTrimmedOfWhitespaceOnly() {
        assertEquals("voices", HtmlParser.trim(" \n voices\t "));
        assertEquals("/usr/s", HtmlParser.trim("/usr/s"));
        // U+3000 ideographic spaces, which indent Chinese paragraphs, are removed here, though
        // String.trim keeps them.
        assertEquals("段落", HtmlParser.trim("　　段落　"));
    }

    @Test
    public void aServerMarkReplacesTheLocalOneOnlyWhenHalfAnHourNewer() {
        BookDigestsAndNoteManager manager = BookDigestsAndNoteManager.getInstance();
        long now = System.currentTimeMillis();
        manager.synchronizeBookMark(systemMark(100101, now));
        // Only 20 minutes newer, under the limit, so the stored mark stays at 100101.
        manager.synchronizeBookMark(systemMark(100102, now + 20 * 60 * 1000));
        assertEquals(100101, manager.getSystemBookMark(1001).getChapterId());
        // Replacement shows the date is compared with the stored mark (40 minutes) and not with
        // the rejected one (20 minutes).
        manager.synchronizeBookMark(systemMark(100201, now + 40 * 60 * 1000));
        assertEquals(100201, manager.getSystemBookMark(1001).getChapterId());
    }

    @Test
    public void aServerNoteEditedOverHalfAnHourLaterReplacesTheStoredOne() {
        BookDigestsAndNoteManager manager = BookDigestsAndNoteManager.getInstance();
        // Both dates lie in the past: edited is an hour ago and the first note 40 minutes before
        // that.
        long edited = System.currentTimeMillis() - 60 * 60 * 1000;
        manager.synchronizeBookDigestList(Collections.singletonList(serverNote("先听", edited - 40 * 60 * 1000)));
        // The same server id 7 makes this the same note, 40 minutes newer, so its text replaces
        // the stored one.
        manager.synchronizeBookDigestList(Collections.singletonList(serverNote("先听懂再说", edited)));
        assertEquals("先听懂再说", manager.getAllBookDigests(1002).get(0).getMsg());
    }

    private static BookDigests serverNote(String note, long date) {
        BookDigests digests = new BookDigests();
        digests.setServerId(7);
        digests.setBookId(1002);
        digests.setChapterId(100301);
        digests.setMsg(note);
        digests.setDate(date);
        return digests;
    }

    private static BookMark systemMark(long chapterId, long date) {
        BookMark mark = new BookMark();
        mark.setBookId(1001);
        mark.setChapterId(chapterId);
        mark.setBookMarkType(0);
        mark.setDate(date);
        return mark;
    }
}
