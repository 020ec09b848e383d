/*
 * Drives the services tab and the content screens under Robolectric, against the API server the
 * class comment describes. Most tests sign in as a guest, then reach a screen either through the
 * main activity's second pager page or directly with a content_id extra. They check loaded text,
 * web view URLs and the intents each tap starts. ZQContentTaskDatabase and the download directory
 * hold state that the task and file tests read back after the screens act.
 */
package com.norsavik.android.sfreader.ui.service;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.norsavik.android.core.database.ZQContentTaskDatabase;
import com.norsavik.android.core.model.bean.ContentTaskBean;
import com.norsavik.android.core.utils.FileUtils;
import com.norsavik.android.reader.ui.BookReaderActivity;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ShellTestBase;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.ui.classify.ZQContentClassifyActivity;
import com.norsavik.android.sfreader.ui.classify.ZQContentClassifyInfoActivity;
import com.norsavik.android.sfreader.ui.cloudfile.CloudFileActivity;
import com.norsavik.android.sfreader.ui.news.EnterpriseNewsActivity;
import com.norsavik.android.sfreader.ui.party.PartyClassActivity;
import com.norsavik.android.sfreader.ui.party.PartyFeeActivity;
import com.norsavik.android.sfreader.ui.push.PushMessageNotice;
import com.norsavik.android.sfreader.ui.push.PushMessageUrl;
import com.norsavik.android.sfreader.ui.task.ContentTaskActivity;
import com.norsavik.android.sfreader.ui.video.VideoPlayActivity;
import com.norsavik.android.sfreader.ui.video.VideoPlayDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The services tab and the content screens, against the API server's stand-in: services 101 and
 * 102 list books, a file, news and a video; 5, 7 and 8 are the party services; news 5001, video
 * 3001 and cloud file 4001; the tasks are a book (1), an audiobook (2), a survey page (3) and a
 * video (4).
 */
@Config(qualifiers = "h1600dp")
public class ContentJobsTest extends ShellTestBase {

    @Test
    public void theServicesDirectoryOpensAServiceAndItsResources() throws Exception {
        Activity main = openServices();
        tapText(main, "精选课程");
        // next takes the activity started by the tap on the service's entry.
        ZQServiceInfoActivity service = next(main);
        waitFor(() -> findByText(root(service), "员工手册") != null);
        assertNotNull(findByText(root(service), "职场故事集"));
        tapText(service, "员工手册");
        Intent file = shadowOf(service).getNextStartedActivity();
        assertEquals(CloudFileActivity.class.getName(), file.getComponent().getClassName());
        // The handbook entry opens the cloud file screen for file 4001.
        assertEquals("4001", file.getStringExtra("content_id"));

        tapText(main, "党课学习");
        PartyClassActivity lessons = next(main);
        waitFor(() -> findByText(root(lessons), "信息安全入门") != null);
        // The services page stays on the main screen, so both party entries are tapped there; the
        // fee entry opens a web page from the server's files.
        tapText(main, "党费缴纳");
        PartyFeeActivity fee = next(main);
        WebView page = fee.findViewById(R.id.wb_bbs);
        // The web view's URL is set only after loading, so the check waits until one is recorded.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/files/web/fee.html"));
    }

    @Test
    public void categoriesLeadToTheirBooks() throws Exception {
        Activity main = openServices();
        tapText(main, "图书分类");
        ZQContentClassifyActivity classify = next(main);
        waitFor(() -> findByText(root(classify), "技术") != null);
        tapText(classify, "管理");
        ZQContentClassifyInfoActivity sub = next(classify);
        TabLayout tabs = sub.findViewById(R.id.tabInfo);
        // The chosen category loads two sub-tabs, the first being enterprise management.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("企业管理", tabs.getTabAt(0).getText().toString());
        waitFor(() -> findByText(root(sub), "企业管理基础") != null);
        // Recreated, as on turning the phone, the restored tab pages still load their books.
        ActivityController<ZQContentClassifyInfoActivity> turned = Robolectric.buildActivity(ZQContentClassifyInfoActivity.class, sub.getIntent()).setup();
        waitFor(() -> findByText(root(turned.get()), "企业管理基础") != null);
        turned.recreate();
        waitFor(() -> findByText(root(turned.get()), "企业管理基础") != null);
        // The copy is torn down so it does not stay alive for the rest of the test.
        turned.pause().stop().destroy();

        ((ViewPager) classify.findViewById(R.id.pagerMain)).setCurrentItem(1);
        // The classify pager's second page lists the audiobook category.
        waitFor(() -> findByText(root(classify), "有声读物") != null);
    }

    @Test
    public void studyTasksAreKeptAndOpenTheirContent() throws Exception {
        Activity main = openServices();
        tapText(main, "学习任务");
        ContentTaskActivity tasks = next(main);
        waitFor(() -> findByText(root(tasks), "培训需求调研") != null);
        // All four tasks are also kept in ZQContentTaskDatabase, as findContentTaskInfo(0) returns
        // them.
        assertEquals(4, ZQContentTaskDatabase.findContentTaskInfo(0).size());
        assertNotNull(findByText(root(tasks), "已学0分钟"));
        // A refresh that finds no tasks empties the list.
        tasks.onGetContentTaskList(new ContentTaskBean());
        waitFor(() -> findByText(root(tasks), "培训需求调研") == null);
        tasks.onRefresh();
        waitFor(() -> findByText(root(tasks), "培训需求调研") != null);

        // The first go-learn button belongs to the book task and opens the reader on book 1001.
        tapText(tasks, "去学习");
        Intent read = shadowOf(tasks).getNextStartedActivity();
        assertEquals(BookReaderActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1001, read.getLongExtra("book_id", 0));
        // The survey task opens its page in PushMessageUrl.
        tapText(tasks, "去调研");
        assertTrue(next(tasks) instanceof PushMessageUrl);
    }

    @Test
    public void aNewsArticleShowsItsTextAndComments() throws Exception {
        signInAsGuest();
        EnterpriseNewsActivity news = open(new Intent(app, EnterpriseNewsActivity.class)
                .putExtra("content_id", "5001").putExtra("content_name", "公司年度培训启动"));
        waitFor(() -> "公司年度培训启动".equals(text(root(news), R.id.news_title)));
        assertEquals("人力资源部", text(root(news), R.id.news_from));
        assertEquals("2024-01-07", text(root(news), R.id.news_time));
        WebView page = news.findViewById(R.id.activity_news_wv);
        // The article body is loaded into the web view as data with a base URL, not by URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("十二门课程"));
        // The comment count label is filled once the comments load.
        waitFor(() -> text(root(news), R.id.comment_count).startsWith("评论（"));
    }

    @Test
    public void aVideoShowsItsDetailAndPlays() throws Exception {
        signInAsGuest();
        VideoPlayDetailActivity detail = open(new Intent(app, VideoPlayDetailActivity.class).putExtra("content_id", "3001"));
        // The title comes from the server's detail for video 3001, and the description carries its
        // text.
        waitFor(() -> "安全意识培训".equals(text(root(detail), R.id.id_video_title)));
        assertTrue(text(root(detail), R.id.id_video_desc).contains("锁屏"));

        click(detail, R.id.id_video_img);
        VideoPlayActivity player = next(detail);
        // The player's view is only found after setup, so the check waits for it.
        waitFor(() -> player.findViewById(R.id.screen) != null);
        View screen = player.findViewById(R.id.screen);
        // The VideoView plays the server's file for video 3001, with the smooth quality label
        // selected.
        assertTrue(shadowOf((android.widget.VideoView) screen).getVideoURIString().endsWith("/files/video/3001.mp4"));
        assertEquals("流畅", text(root(player), R.id.type));
    }

    @Test
    public void aCloudFileIsDownloadedAndOpenedInWps() throws Exception {
        signInAsGuest();
        CloudFileActivity withoutWps = open(new Intent(app, CloudFileActivity.class).putExtra("content_id", "4001"));
        waitFor(() -> "员工手册".equals(text(root(withoutWps), R.id.book_tv)));
        // Without the office app installed, the screen offers to download it.
        assertEquals(View.VISIBLE, withoutWps.findViewById(R.id.btn_wps_download).getVisibility());
        // the office app comes from the server that the setting names, and goes to the installer
        click(withoutWps, R.id.btn_wps_download);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_download_confirm).performClick();
        // One-element arrays let the lambdas store the intent they find, since a lambda cannot
        // assign a local variable.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(withoutWps).getNextStartedActivity()) != null);
        // The downloaded package goes to the installer as an APK MIME type, and the file it points
        // to is not empty.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new File(install[0].getData().getPath()).length() > 0);

        PackageInfo wps = new PackageInfo();
        wps.packageName = "cn.wps.moffice_eng";
        // Registering the office app's package makes a freshly opened screen offer to read the
        // file instead.
        shadowOf(app.getPackageManager()).installPackage(wps);
        CloudFileActivity file = open(new Intent(app, CloudFileActivity.class).putExtra("content_id", "4001"));
        waitFor(() -> "员工手册".equals(text(root(file), R.id.book_tv)));
        assertEquals(View.VISIBLE, file.findViewById(R.id.btn_wps_read).getVisibility());
        click(file, R.id.btn_wps_read);
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(file).getNextStartedActivity()) != null);
        // Reading starts the office app on the downloaded copy, named from the file's name and id,
        // in the download directory.
        assertEquals("cn.wps.moffice_eng", opened[0].getComponent().getPackageName());
        File doc = new File(FileUtils.getDownloadDir(), "员工手册_4001.txt");
        assertTrue(doc.exists());
        assertEquals(doc.getAbsolutePath(), opened[0].getData().getPath());
    }

    /** The page's own clock follows the test's, so two minutes can pass on it. */
    @Test
    @Config(instrumentedPackages = "com.norsavik.android.sfreader.ui.push")
    public void pushNoticeAndUrlPagesShowAndCountTheTaskTime() throws Exception {
        // Config's instrumentedPackages covers the push pages, so advancing the main looper below
        // also advances the time they read.
        signInAsGuest();
        PushMessageNotice notice = open(new Intent(app, PushMessageNotice.class)
                .putExtra("content_id", "本周六系统维护").putExtra("content_name", "系统维护通知"));
        // The notice shows the content_id extra as its text.
        assertEquals("本周六系统维护", text(root(notice), R.id.textView));

        String url = "http://127.0.0.1:" + server.port() + "/files/web/survey.html";
        // Saves survey task 3 with this URL and 0 time, so the page can find the task and add the
        // time spent to it.
        ZQContentTaskDatabase.insertOrUpdateContentTask(3, url, 0);
        ActivityController<PushMessageUrl> controller = Robolectric.buildActivity(PushMessageUrl.class,
                new Intent(app, PushMessageUrl.class).putExtra("content_id", url).putExtra("content_name", "培训需求调研")).setup();
        WebView page = controller.get().findViewById(R.id.wb_bbs);
        // The page loads the survey with a time query parameter and a sojumpparm parameter
        // appended.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(url + "?time="));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("sojumpparm="));
        // Two minutes pass on the main looper's clock while the page is open.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Closing the page stores the time spent, so task 3 then shows 2 as its used time.
        controller.pause().stop().destroy();
        ContentTaskBean.ContentTaskInfo task = ZQContentTaskDatabase.findContentTaskInfo(3).get(0);
        assertEquals(2, task.userTime);
    }

    /**
     * Page 1 of the main pager is the services tab; the party fee entry appearing shows its list
     * has loaded.
     */
    private Activity openServices() throws Exception {
        signInAsGuest();
        Activity main = open(ZQMainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitFor(() -> findByText(root(main), "党费缴纳") != null);
        return main;
    }
}
