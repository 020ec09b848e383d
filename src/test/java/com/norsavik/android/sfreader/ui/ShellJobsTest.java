/*
 * Tests the main activity and the jobs that run beside it, using the ShellTestBase helpers for
 * sign-in, opening activities, waiting and reading toasts and text. One test walks the tabs as a
 * guest, checks that queued user actions and task time are uploaded by reading the local table and
 * the task list API, then checks the unread badge once signed in. Another drives MessageService
 * polling through the push switch and the last-poll time mark in shared preferences. The last
 * covers the update popup, putting it off, and the download service that ends in an install
 * intent.
 */
package com.norsavik.android.sfreader.ui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.cache.GlobalSharedPreferences;
import com.norsavik.android.core.database.BaseDao;
import com.norsavik.android.core.database.ZQContentTaskDatabase;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.database.ZQUserMessageDatabase;
import com.norsavik.android.core.model.bean.UserMessageBean;
import com.norsavik.android.core.utils.ZQDatabaseUtils;
import com.norsavik.android.core.model.bean.StudyTaskBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.utils.FileUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ShellTestBase;
import com.norsavik.android.sfreader.ui.bookstore.BookDetailActivity;
import com.norsavik.android.sfreader.ui.profile.AboutActivity;
import com.norsavik.android.sfreader.ui.profile.ProfileFragment;
import com.norsavik.android.sfreader.ui.service.MessageService;
import com.norsavik.android.sfreader.ui.service.UpdateApkService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen and what runs beside it: its tabs, the upload of queued user actions and task
 * time, the messages service, and the app update.
 */
public class ShellJobsTest extends ShellTestBase {

    /**
     * As a guest the pager has four pages. Choosing tab 2 shows a sign-in toast and leaves the
     * pager on page 0, while tab 3 moves it to the profile fragment. Uploads are judged by their
     * effects: the action table emptying, and the server reporting the task time.
     */
    @Test
    public void theMainScreenSwitchesTabsAndUploadsActionsAndTaskTime() throws Exception {
        signInAsGuest();
        ZQMainActivity main = open(ZQMainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewPager);
        BottomNavigationBar navigation = main.findViewById(R.id.navigation);
        assertEquals(4, pager.getAdapter().getCount());
        navigation.selectTab(2);
        assertEquals("请先登录账号后再使用交流功能", toast());
        assertEquals(0, pager.getCurrentItem());
        navigation.selectTab(3);
        assertEquals(3, pager.getCurrentItem());
        // instantiateItem returns the page's fragment, which must be the profile fragment at index
        // 3.
        assertTrue(pager.getAdapter().instantiateItem(pager, 3) instanceof ProfileFragment);

        ZQUserActionDatabase.insertOrUpdateUserAction("Home_Banner_Click", "id=1");
        // The inserted action row must leave the table, which shows it was sent and then removed.
        waitFor(() -> rows("table_user_action") == 0);

        ZQContentTaskDatabase.insertOrUpdateContentTask(1, "1001", 0);
        // 5 * 60000 = 300000 ms; taskTime must then read 5, so the uploaded time comes back in
        // minutes.
        ZQContentTaskDatabase.tryOnlyUpdateTaskContentTime("1001", 5 * 60000);
        waitFor(() -> taskTime(1) == 5);

        // signed in, the main screen signs in to the IM service and badges the profile tab with unread messages
        signIn("13800000002");
        ZQMainActivity signedIn = open(ZQMainActivity.class);
        // Gson parses leniently by default, so the unquoted keys and single-quoted values are
        // accepted.
        ZQUserMessageDatabase.insertOrUpdateUserMessage(java.util.Arrays.asList(new com.google.gson.Gson()
                .fromJson("{id:9,title:'t',msgType:'5',modifyTime:'1'}", UserMessageBean.class)));
        // Notifying the data change is what prompts the main screen to recount unread messages and
        // set the badge to 1.
        ZQDatabaseUtils.notifyUserMessageDataChange();
        waitFor(() -> findByText(signedIn.findViewById(R.id.navigation), "1") != null);
    }

    /**
     * With push off, a poll still moves the last-time mark away from "0" but posts no
     * notification. With push on and the mark reset to "0", the poll posts all five messages and
     * sets the mark to the newest message's createTime. A later poll posts nothing new. Tapping
     * the book notification goes through the stub activity and, with the app shown as running,
     * through the main screen to the book detail.
     */
    @Test
    public void theMessagesServiceNotifiesNewMessagesAndATapOpensThem() throws Exception {
        signInAsGuest();
        // with 消息推送 off, a poll posts nothing
        GlobalSharedPreferences.getInstance().setSetting("push_message", false);
        Robolectric.buildService(MessageService.class).create();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Moves the main looper's clock ahead five minutes, so a poll scheduled on it within that
        // time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The mark leaving "0" proves a poll ran even though nothing was posted.
        waitFor(() -> !"0".equals(GlobalSharedPreferences.getInstance().getPushMessageLastTime()));
        assertEquals(0, shadowOf(manager).size());
        // on, and asked again from the start, the poll posts them
        GlobalSharedPreferences.getInstance().setSetting("push_message", true);
        GlobalSharedPreferences.getInstance().setPushMessageLastTime("0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> shadowOf(manager).size() == 5);
        // the next poll starts after the newest message
        String newest = RetrofitHelper.getInstance().getZqswApis().getMessageList(1, 1, 0).blockingFirst()
                .getData().getRows().get(0).getCreateTime();
        assertEquals(newest, GlobalSharedPreferences.getInstance().getPushMessageLastTime());
        Notification book = shadowOf(manager).getNotification(1);
        assertEquals("新书上架：企业管理基础", book.extras.getString(Notification.EXTRA_TITLE));
        // the next poll asks only for newer messages: there are none
        manager.cancelAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Gives any poll still in flight time to finish before the empty count is checked.
        Thread.sleep(1000);
        waitFor(() -> true);
        assertEquals(0, shadowOf(manager).size());

        // a tap opens the book through the launcher screen; the app being alive, through the main screen
        book.contentIntent.send();
        Intent[] stub = new Intent[1];
        waitFor(() -> (stub[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ZQStubActivity.class.getName(), stub[0].getComponent().getClassName());
        // A task based on the main activity with two activities makes the app look alive, so the
        // stub routes through the main screen.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, ZQMainActivity.class);
        task.numActivities = 2;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        ZQMainActivity main = next(open(stub[0]));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1001", opened.getStringExtra("content_id"));
    }

    /**
     * Opening the main screen offers an update in a popup. Cancelling hides it and stores a time
     * later than now under the key "2", and opening the main screen again shows no new popup. The
     * about screen offers the update again; accepting it starts UpdateApkService with the APK
     * path, and running that service writes the file and starts a package-archive VIEW intent.
     */
    @Test
    public void anUpdateIsOfferedPutOffAndDownloaded() throws Exception {
        signInAsGuest();
        open(ZQMainActivity.class);
        waitFor(() -> popup() != null && popup().isShowing());
        PopupWindow update = popup();
        assertEquals("1. 优化阅读体验\n2. 修复已知问题", text(update.getContentView(), R.id.pop_update_text_id));
        update.getContentView().findViewById(R.id.pop_update_cancel_id).performClick();
        assertFalse(update.isShowing());
        assertTrue(GlobalSharedPreferences.getInstance().getSetting("2", 0L) > System.currentTimeMillis());
        open(ZQMainActivity.class);
        Thread.sleep(500);
        waitFor(() -> true);
        // The latest popup is still the cancelled one, so the second open created none.
        assertTrue(popup() == update);

        // the about screen offers it again; its download installs the new package
        AboutActivity about = open(AboutActivity.class);
        waitFor(() -> about.findViewById(R.id.about_new_version_text).getVisibility() == android.view.View.VISIBLE);
        click(about, R.id.about_version_layout);
        popup().getContentView().findViewById(R.id.pop_update_ok_id).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        // Skips other services started along the way until the update download service is reached.
        while (!UpdateApkService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(app).getNextStartedService();
        }
        String path = FileUtils.getApkPath("2");
        assertEquals(path, download.getStringExtra("file_path"));
        Robolectric.buildService(UpdateApkService.class, download).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new File(path).length() > 0);
        // Restarted by the system after it was killed, the sticky service gets no intent.
        Robolectric.buildService(UpdateApkService.class).create().get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    /**
     * Counts all rows of a table through a query with no filter, and closes the cursor before
     * returning the count.
     */
    private static int rows(String table) {
        android.database.Cursor cursor = new BaseDao().query(table, null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Reads the first page of up to 15 study tasks and returns the recorded time of the task with
     * this id. It returns -1 when the task is not on that page, so a caller's waitFor keeps
     * waiting.
     */
    private static int taskTime(long id) {
        List<StudyTaskBean> tasks = RetrofitHelper.getInstance().getZqswApis()
                .getStudentTasklist(1L, 1, 15).blockingFirst().getData().getRows();
        for (StudyTaskBean task : tasks) {
            if (task.id == id) {
                return task.getUserTime();
            }
        }
        return -1;
    }
}
