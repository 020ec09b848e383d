package com.pelrotra.sfreader.shelf;

import com.pelrotra.sfreader.http.GetSystemBookmarkNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The shelf as the reader screens keep it: records of read books, folders and recent reading.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfManagerTest {

    private static GetSystemBookmarkNew.ContentInfo record(String id, String name) {
        GetSystemBookmarkNew.ContentInfo info = new GetSystemBookmarkNew.ContentInfo();
        info.contentID = id;
        info.contentName = name;
        info.contentType = "1";
        info.chapterID = "c1";
        info.position = 1;
        info.addBookmarkTime = "2020-01-01 10:00:0" + id.length();
        return info;
    }

    private static ShelfManager.ShelfItemInfo shown(String id) {
        return ShelfManager.getInstance().findOnShelfItem(id, null, ShelfManager.ShelfItemInfo.ITEM_TYPE_BOOK);
    }

    @Test
    public void listsFoldersAndRecentsFollowReading() {
        ShelfManager shelf = ShelfManager.getInstance();
        String a = "shelf-a" + System.nanoTime(), b = "shelf-b" + System.nanoTime(), c = "shelf-c" + System.nanoTime();
        assertTrue(shelf.addToRecords(record(a, "甲"), true, false, false));
        assertTrue(shelf.addToRecords(record(b, "乙"), true, false, false));
        assertTrue(shelf.addToRecords(record(c, "丙"), false, false, false));
        assertFalse("a known book is not added twice", shelf.addToRecords(record(a, "甲"), true, false, false));
        assertNotNull(shown(a));
        assertTrue(shelf.isAlreadyOnShelf(a, 0));
        assertFalse("a book read but not kept stays off the shelf", shelf.isAlreadyOnShelf(c, 0));
        assertTrue(shelf.isAlreadyInRecords(c, 0));

        // Dropping a book onto another makes a folder in its place holding both.
        int size = shelf.getShownItemList().size();
        shelf.moveToFolder(shown(a), shown(b), false);
        List<ShelfManager.ShelfItemInfo> list = shelf.getShownItemList();
        assertEquals(size - 1, list.size());
        ShelfManager.ShelfItemInfo folder = null;
        for (ShelfManager.ShelfItemInfo item : list) {
            if (item.itemType == ShelfManager.ShelfItemInfo.ITEM_TYPE_FOLDER && item.folderContentList.size() == 2) {
                folder = item;
            }
        }
        assertNotNull("no folder was made", folder);
        assertTrue(folder.contentInfo.contentName.startsWith("文件夹"));
        assertEquals(a, folder.folderContentList.get(0).contentInfo.contentID);
        assertEquals(folder.contentInfo.contentID, shown(b).itemInWhichFolder);

        // Reading a book in the folder moves it, and its folder, to the front.
        shelf.updateShelfItem(b, "c2", 120, "2", true, false, true, 0);
        assertEquals(b, folder.folderContentList.get(0).contentInfo.contentID);
        assertEquals(folder, shelf.getShownItemList().get(0));
        assertEquals(120, shelf.findBookmark(b).position);
        assertEquals("c2", shelf.findBookmark(b).chapterID);

        // Reading the hidden book with book=true puts it on the shelf; it then leaves the recents.
        shelf.updateShelfItem(c, "c3", 5, "3", true, false, true, 0);
        assertTrue(shelf.isAlreadyOnShelf(c, 0));
        assertTrue(shelf.removeFromRecent(c, 0));
        assertTrue(shown(c).itemExcludeFromRecent);

        // Everything above is stored for the next start.
        boolean stored = false;
        for (ShelfManager.ShelfItemInfo item : ShelfDB.getInstance().queryRecordsByUser("00000000")) {
            if (b.equals(item.contentInfo.contentID)) {
                stored = item.contentInfo.position == 120 && folder.contentInfo.contentID.equals(item.itemInWhichFolder);
            }
        }
        assertTrue("the shelf was not saved", stored);
    }
}
