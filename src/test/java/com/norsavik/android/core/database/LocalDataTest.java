/*
 * Robolectric tests of the local tables. Search history keeps the 30 newest words and moves a
 * repeated word to the front. Unread messages count only for the signed-in account and its eid.
 * Reading time is added to every task of one content. Saved accounts keep one row per phone
 * number. The tests call the DAO and database classes directly, on the setup inherited from
 * ShellTestBase.
 */
package com.norsavik.android.core.database;

import com.google.gson.Gson;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.model.bean.UserMessageBean;
import com.norsavik.android.sfreader.ShellTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the local tables in "zhdj.db" that the sign-in, search and message jobs rest on.
 */
public class LocalDataTest extends ShellTestBase {

    @Test
    public void searchHistoryKeepsTheNewestThirtyWords() throws Exception {
        UserSearchDao dao = new UserSearchDao();
        // Thirty-one words, one more than the history keeps, so the oldest, word1, must be
        // dropped.
        for (int i = 1; i <= 31; i++) {
            assertTrue(dao.addSearchHistory("word" + i));
            // Gives each insert a later time, so the order from newest to oldest is well defined.
            later();
        }
        List<String> history = dao.getAllHistory();
        assertEquals(30, history.size());
        assertEquals("word31", history.get(0));
        assertFalse(history.contains("word1"));
        // a word searched again moves to the front, without a second row
        later();
        // A repeated word returns false because no row is added, yet the word still moves to the
        // front and the size stays 30.
        assertFalse(dao.addSearchHistory("word5"));
        assertEquals("word5", dao.getAllHistory().get(0));
        assertEquals(30, dao.getAllHistory().size());
    }

    /** Searches are ordered by their time: the next one comes a little later. */
    private static void later() throws InterruptedException {
        // Moves the Robolectric clock forward and also really waits 5 ms, so each search gets its
        // own time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        Thread.sleep(5);
    }

    @Test
    public void unreadMessagesCountForTheSignedInAccountOnly() throws Exception {
        // The account is set up but not yet signed in, so the first count below must be 0.
        UserManager.getInstance().getUser().setPhoneNumber("13800000002");
        UserManager.getInstance().setEid("1");
        // Gson reads this loosely, so the unquoted keys and single quotes are accepted.
        UserMessageBean message = new Gson().fromJson("{id:7,title:'t',msgType:'5',modifyTime:'1'}", UserMessageBean.class);
        ZQUserMessageDatabase.insertOrUpdateUserMessage(Arrays.asList(message));
        assertEquals(0, ZQUserMessageDatabase.getUnreadMessageCount());
        UserManager.getInstance().setLoginState(1);
        assertEquals(1, ZQUserMessageDatabase.getUnreadMessageCount());
        // With another eid the same message is not counted, so the count depends on the eid as
        // well as on sign-in.
        UserManager.getInstance().setEid("2");
        assertEquals(0, ZQUserMessageDatabase.getUnreadMessageCount());
        UserManager.getInstance().setEid("1");
        // Back on eid 1, message 7 is marked read before it is stored again.
        ZQUserMessageDatabase.setMessageReadState(7, 1);
        // storing the message again keeps it read
        ZQUserMessageDatabase.insertOrUpdateUserMessage(Arrays.asList(message));
        assertEquals(0, ZQUserMessageDatabase.getUnreadMessageCount());
    }

    @Test
    public void taskTimeGoesToEachTaskOfTheContent() {
        // Two tasks, ids 1 and 2, share content 1001 and start with times 0 and 10.
        ZQContentTaskDatabase.insertOrUpdateContentTask(1, "1001", 0);
        ZQContentTaskDatabase.insertOrUpdateContentTask(2, "1001", 10);
        // Five minutes in milliseconds; each task of content 1001 gains 5, so 0 becomes 5 and 10
        // becomes 15, which shows the table stores minutes.
        ZQContentTaskDatabase.tryOnlyUpdateTaskContentTime("1001", 5 * 60000);
        assertEquals(5, ZQContentTaskDatabase.findContentTaskInfo(1).get(0).userTime);
        assertEquals(15, ZQContentTaskDatabase.findContentTaskInfo(2).get(0).userTime);
    }

    @Test
    public void savedAccountsKeepOneRowEach() {
        // The same phone number twice updates one row, so the second token and the multi flag
        // replace the first.
        assertTrue(ZQUserInfoDatabase.insertOrUpdateUser("13800000002", "a", "", "1", "北辰", false));
        assertTrue(ZQUserInfoDatabase.insertOrUpdateUser("13800000002", "b", "", "1", "北辰", true));
        // An empty phone number is refused and adds no row.
        assertFalse(ZQUserInfoDatabase.insertOrUpdateUser("", "c", "", "1", "北辰", false));
        assertEquals(1, ZQUserInfoDatabase.getAll().size());
        assertEquals("b", ZQUserInfoDatabase.getAll().get(0).getToken());
        assertTrue(ZQUserInfoDatabase.getAll().get(0).isMulti());
    }
}
