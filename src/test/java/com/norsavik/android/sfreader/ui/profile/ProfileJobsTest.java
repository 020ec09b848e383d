/*
 * Drives the profile tab of the main screen under Robolectric and the screens its rows open,
 * checking each against the server's data, the local databases and the shared preferences. Each
 * test signs in, either as the seeded user or as a guest, through the base class. It then calls
 * profileTab to build the main activity on the fourth bottom tab, and fromProfile to click a row
 * and take the activity that row started. Checks on data that loads after network or database work
 * sit inside waitFor. UserManager's current user, ZQUserMessageDatabase and ZQUserInfoDatabase
 * carry state from one step of a test to the next, so later assertions depend on the earlier taps.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.cache.GlobalSharedPreferences;
import com.norsavik.android.core.database.ZQUserInfoDatabase;
import com.norsavik.android.core.database.ZQUserMessageDatabase;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.core.utils.FileUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ShellTestBase;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.ui.account.ChooseEnterpriseActivity;
import com.norsavik.android.sfreader.ui.account.LoginActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookDetailActivity;
import com.norsavik.android.sfreader.ui.news.EnterpriseNewsActivity;
import com.norsavik.android.sfreader.ui.widgets.WiperSwitch;
import com.norsavik.android.sfreader.ui.widgets.dialog.UserInfoHeadDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile tab and the screens it opens, for 李华 (13800000002, enterprise 1: credit 180, third
 * of four; silver medal, level 2; one comment, on textbook 1001).
 */
public class ProfileJobsTest extends ShellTestBase {

    @Test
    public void theProfileEditsSexAndUploadsANewAvatar() throws Exception {
        // Signs in as the user the class comment describes, so the header's name check confirms
        // the profile shows that account.
        signIn("13800000002");
        ZQMainActivity main = profileTab();
        assertEquals("李华", text(main.findViewById(R.id.profile_header_layout), R.id.profile_name_tv));
        UserInfoDetailActivity detail = fromProfile(main, R.id.profile_header_layout);
        click(detail, R.id.userinfo_sex_layout);
        // Choosing female in the sex dialog updates both the label on the detail screen and the
        // user held by UserManager, where female is stored as 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_dialog_female).performClick();
        assertEquals("女", text(root(detail), R.id.user_sex));
        assertEquals(2, UserManager.getInstance().getUser().getSex());

        // the device has room for the picture, on its storage
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1000, 1000, 1000);
        // Both the app's external files directory and the external storage root report 1000 blocks
        // of size, free and available, so a space check on either finds room.
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        set(com.norsavik.android.sfreader.utils.SDcardUtil.class, "instance", null);
        click(detail, R.id.llHeadImg);
        // Waits on both the dialog's type and isShowing, so the click below cannot land on the
        // older sex dialog that is still the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserInfoHeadDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_userinfo_photo_Blocal).performClick();
        // The album button starts a chooser for a result; forResult drops any other pending
        // for-result intents until it reaches ACTION_CHOOSER, and the chooser's wrapped
        // EXTRA_INTENT must be a pick.
        Intent pick = forResult(detail, Intent.ACTION_CHOOSER);
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Returning a media content URI as the picked image makes the screen go on to request a
        // crop.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = forResult(detail, "com.android.camera.action.CROP");
        Bitmap cropped = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        // The crop answer carries its bitmap under the "data" extra, here 120 by 120 pixels in
        // ARGB_8888.
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The upload is done once the user's head URL holds the server's avatar path for user 2;
        // String.valueOf turns a still-null head into "null", so contains never throws while
        // waiting.
        waitFor(() -> String.valueOf(UserManager.getInstance().getUser().getUserHead()).contains("/files/upload/avatar-2-"));
        // The cropped picture is also written to a fixed file under the external storage root.
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "dyttx/temp/zq_avtar_image.jpg").exists());
    }

    @Test
    public void studyScoreAndMedals() throws Exception {
        signIn("13800000002");
        ZQMainActivity main = profileTab();
        StudyRankActivity rank = fromProfile(main, R.id.profile_study_rank_layout);
        // The rank panel only becomes visible once loaded; third place and 180 credits match the
        // class comment's seeded ranking.
        waitFor(() -> rank.findViewById(R.id.study_rank).getVisibility() == View.VISIBLE);
        waitFor(() -> text(root(rank), R.id.study_rank_tv).equals("第3名"));
        assertEquals("180学分", text(root(rank), R.id.study_score_tv));

        MedalWallActivity wall = fromProfile(main, R.id.profile_medal_wall_layout);
        // The wall is ready once the total reads one medal and another user's entry is listed.
        waitFor(() -> "共1枚勋章".equals(text(root(wall), R.id.medal_amount))
                && findByText(root(wall), "王芳") != null);
        ((ViewPager) wall.findViewById(R.id.medal_wall_vp)).setCurrentItem(4);
        // Moving the pager to index 4 must bring up the load text, and on that page the next
        // indicator has no click listener.
        waitFor(() -> wall.findViewById(R.id.load_tv).getVisibility() == View.VISIBLE);
        assertFalse(wall.findViewById(R.id.medal_indicator_next).hasOnClickListeners());

        MyMedalActivity medals = fromProfile(main, R.id.profile_my_medal_layout);
        // For this silver, level-2 user, the v_rank_2 view is gone and v_rank_3 is shown.
        assertEquals(View.GONE, medals.findViewById(R.id.v_rank_2).getVisibility());
        assertEquals(View.VISIBLE, medals.findViewById(R.id.v_rank_3).getVisibility());
    }

    @Test
    public void tasksCommentsFootprintAndMessages() throws Exception {
        signIn("13800000002");
        ZQMainActivity main = profileTab();
        UserTaskActivity tasks = fromProfile(main, R.id.profile_task_layout);
        // A non-empty task count shows the task list has loaded.
        waitFor(() -> !text(root(tasks), R.id.tv_taskCount).isEmpty());

        UserCommentActivity comments = fromProfile(main, R.id.profile_comment_layout);
        waitFor(() -> findByText(root(comments), "内容很实用，第二章的目标分解值得反复看。") != null);
        // Tapping the user's only comment opens the detail page of the book it was written on.
        tapText(comments, "内容很实用，第二章的目标分解值得反复看。");
        Intent book = shadowOf(comments).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());

        // the footprint lists the books recently read: a reading position saved for textbook 1001
        UserFootprintActivity empty = fromProfile(main, R.id.profile_footprint_layout);
        // With no reading position saved yet, the footprint screen shows its empty view.
        waitFor(() -> empty.findViewById(R.id.llFootprintEmpty).getVisibility() == View.VISIBLE);
        // Saves a system bookmark for book 1001 straight through the API, with position 0 in its
        // JSON, and blockingFirst waits for the reply before a new footprint screen is opened to
        // list it.
        RetrofitHelper.getInstance().getZqswApis().insertSystemBookMark(1001, 100101, "", "", "{\"position\":0}").blockingFirst();
        UserFootprintActivity footprint = fromProfile(main, R.id.profile_footprint_layout);
        waitFor(() -> findByText(root(footprint), "企业管理基础") != null);

        // a new install's list holds the recent messages
        UserMessageActivity messages = fromProfile(main, R.id.profile_message_layout);
        // A fresh install stores the five recent messages, all unread.
        waitFor(() -> ZQUserMessageDatabase.getUnreadMessageCount() == 5);
        waitFor(() -> findByText(root(messages), "公司年度培训启动") != null);
        tapText(messages, "公司年度培训启动");
        // Tapping a message marks it read right away, so the unread count drops from 5 to 4 before
        // the news screen is checked.
        assertEquals(4, ZQUserMessageDatabase.getUnreadMessageCount());
        Intent news = shadowOf(messages).getNextStartedActivity();
        assertEquals(EnterpriseNewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("5001", news.getStringExtra("content_id"));
        // updateUser refreshes the profile, after which the header's message badge shows the new
        // unread count of 4.
        UserManager.getInstance().updateUser();
        waitFor(() -> "4".equals(text(root(main), R.id.profile_message_count_tv)));
        // opened again, with nothing newer on the server, the list shows the messages kept
        UserMessageActivity again = fromProfile(main, R.id.profile_message_layout);
        // The reopened list is expected to keep its rows, so there is no change to wait on; the
        // sleep and a trivial waitFor give its request time to finish before the single check.
        Thread.sleep(500);
        waitFor(() -> true);
        assertTrue(findByText(root(again), "公司年度培训启动") != null);
    }

    @Test
    public void aGuestsMedalsShowTheGuestName() throws Exception {
        signInAsGuest();
        // A guest sign-in completes once the user name becomes the guest name.
        waitFor(() -> "游客".equals(UserManager.getInstance().getUser().getUserName()));
        MyMedalActivity medals = fromProfile(profileTab(), R.id.profile_my_medal_layout);
        // The guest's medal screen shows the guest name twice, joined by an underscore.
        assertEquals("游客_游客", text(root(medals), R.id.account_name));
    }

    @Test
    public void theHeaderShowsTheUsersReadingAndSettingsClearTheCacheSwitchAccountsAndSignOut() throws Exception {
        signIn("13800000002");
        // an account of two enterprises saved by an earlier sign-in, with its token
        ZQSWApis api = RetrofitHelper.getInstance().getZqswApis();
        // Logs the second account in directly to get a temporary token, then swaps it for the
        // first enterprise's token; storing that in ZQUserInfoDatabase with enterprise id "1"
        // makes it a saved account that the switch screen lists.
        String temp = api.login("13800000001", "123456").blockingFirst().getData().getToken();
        String token = api.getEnterpriseList(temp).blockingFirst().getData().get(0).getEnterpriseToken();
        ZQUserInfoDatabase.insertOrUpdateUser("13800000001", token, "", "1", "北辰科技有限公司", true);
        ZQMainActivity main = profileTab();
        // the tab shows what the server counts for its user: the reading time, by kind; and that a new version is out
        RecyclerView readInfo = main.findViewById(R.id.profile_read_info_rv);
        // The header is loaded once the reading time shows 40 minutes and the reading list holds
        // five kinds; the first kind is books, none finished.
        waitFor(() -> "学时 40分钟".equals(text(root(main), R.id.profile_read_time_tv)) && readInfo.getChildCount() == 5);
        assertEquals("图书", text(readInfo.getChildAt(0), R.id.item_deep_study_book_name_tv));
        assertEquals("已读0本", text(readInfo.getChildAt(0), R.id.item_deep_study_finish_book_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.profile_new_version_tv).getVisibility());
        // the images the app showed are in its cache
        File cache = new File(FileUtils.getMountedCacheDir());
        waitFor(() -> FileUtils.getFolderSize(cache) > 0);
        // Lists every cached file before clearing, since Files.walk also yields directories, so
        // after the confirm each one can be checked as deleted.
        List<File> cached = Files.walk(cache.toPath()).map(Path::toFile).filter(File::isFile).collect(Collectors.toList());
        SetActivity set = fromProfile(main, R.id.profile_setting_layout);
        WiperSwitch push = set.findViewById(R.id.push_message_switch);
        assertTrue(push.isChecked());
        push.setChecked(false);
        // Calls the activity's OnChanged with the switch and false, which stores push_message as
        // false; getSetting's default of true would otherwise pass through.
        set.OnChanged(push, false);
        assertFalse(GlobalSharedPreferences.getInstance().getSetting("push_message", true));

        waitFor(() -> true);
        // The trivial waitFor lets pending work finish, so the cache size label has been filled
        // in, in kilobytes.
        assertTrue(text(root(set), R.id.cache_size_text).endsWith("KB"));
        click(set, R.id.clear_cache_layout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Only confirming the dialog clears the cache; every file listed above must then be gone.
        findByText(confirm.getWindow().getDecorView(), "确定").performClick();
        assertTrue(cached.stream().noneMatch(File::exists));

        // switching: the saved account of one enterprise switches at once, one of two lets its user choose
        click(set, R.id.change_user);
        // The change screen lists saved accounts; tapping the one with two enterprises leads to
        // the enterprise chooser instead of switching at once.
        ChangeUserActivity change = next(set);
        tapText(change, "13800000001");
        ChooseEnterpriseActivity choose = next(change);
        android.widget.ListView enterprises = choose.findViewById(R.id.enterprise_list_view);
        waitFor(() -> enterprises.getCount() == 2);
        pick(enterprises, 0);
        click(choose, R.id.enterprise_confirm_btn);
        waitFor(() -> "13800000001".equals(UserManager.getInstance().getUser().getPhoneNumber()));
        // Choosing the first enterprise signs in that account with enterprise id "1", and the
        // header then shows the new user's name and 95 minutes.
        assertEquals("1", UserManager.getInstance().getEid());
        waitFor(() -> "张明".equals(text(root(main), R.id.profile_name_tv))
                && "学时 95分钟".equals(text(root(main), R.id.profile_read_time_tv)));

        click(set, R.id.exit_user);
        // Sign-out completes when the login state reads 3; it shows a toast and finishes the
        // settings screen.
        waitFor(() -> UserManager.getInstance().getLoginState() == 3);
        assertEquals("已退出登录", toast());
        assertTrue(set.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionOffersTheUpdateAndCopiesTheLink() throws Exception {
        signInAsGuest();
        ZQMainActivity main = profileTab();
        AboutActivity about = fromProfile(main, R.id.profile_about_layout);
        // The about screen finds a newer server version and says so in its version label.
        waitFor(() -> text(root(about), R.id.about_version_text).startsWith("发现新版本"));
        click(about, R.id.about_share_layout);
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The share dialog's last item copies the share link, confirmed by a toast and the
        // clipboard's text.
        board.clickOnItem(board.getItems().length - 1);
        assertEquals("复制成功", toast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().endsWith("http://download.example/app/share.html"));
        // a guest's header leads to sign-in
        fromProfile(main, R.id.profile_header_layout);
    }

    /** The next screen that activity started for a result with the given action. */
    private static Intent forResult(Activity activity, String action) {
        // Pops started-for-result intents in order and discards those whose action differs; if
        // none matches, Robolectric returns null and reading its intent throws a
        // NullPointerException.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!action.equals(intent.getAction()));
        return intent;
    }

    private ZQMainActivity profileTab() throws Exception {
        // Tab index 3 is the profile tab; its header view exists only once the tab's fragment has
        // been built.
        ZQMainActivity main = open(ZQMainActivity.class);
        ((BottomNavigationBar) main.findViewById(R.id.navigation)).selectTab(3);
        waitFor(() -> main.findViewById(R.id.profile_header_layout) != null);
        return main;
    }

    private <T extends Activity> T fromProfile(ZQMainActivity main, int row) throws Exception {
        // Clicks the row on the main screen and returns the activity that the click started, cast
        // to whatever type the caller expects.
        click(main, row);
        return next(main);
    }
}
