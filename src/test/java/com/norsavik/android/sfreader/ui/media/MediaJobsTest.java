package com.norsavik.android.sfreader.ui.media;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.database.BaseDao;
import com.norsavik.android.core.download.AudioDownloadManager;
import com.norsavik.android.core.model.bean.Album;
import com.norsavik.android.core.model.bean.BookMarkBean;
import com.norsavik.android.core.model.bean.MusicPlaylist;
import com.norsavik.android.core.model.bean.Song;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.db.BookDownloadManager;
import com.norsavik.android.reader.readerview.bean.Book;
import com.norsavik.android.reader.readerview.bean.BookMark;
import com.norsavik.android.reader.ui.BookReaderActivity;
import com.norsavik.android.sfreader.music.MediaServiceHelper;
import com.norsavik.android.sfreader.music.MusicNotification;
import com.norsavik.android.sfreader.music.MusicPlayerManager;
import com.norsavik.android.sfreader.music.MusicService;
import com.norsavik.android.sfreader.ui.bookstore.AudioDetailActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookDetailActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audiobook player and the download screens, run from the app's own screens against the API
 * server's stand-in: audiobook 2001 has three chapters (200101..200103), textbook 1001 is a CEB.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    private static ApiStubServer server;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiStubServer.start(0, new File("stubs/server/data"));
        System.setProperty("norsavik.api.url", "http://127.0.0.1:" + server.port() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Frames at the display's pace: the player's disc turns while it plays.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        newProcess();
        // The device's player: every source plays for ten minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 10));
        // Android hands each bound service's binder to the app; here the test does.
        bindable(MusicService.class, Robolectric.buildService(MusicService.class).create().get().onBind(null));
        bindable(FileDownloadService.SeparateProcessService.class, Robolectric
                .buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent()));
        UserManager.getInstance().guestLogin();
        waitFor(() -> UserManager.getInstance().getLoginState() == 3);
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : opened) {
            controller.pause().stop().destroy();
        }
        MusicPlayerManager.get().getChangedListeners().clear();
    }

    @Test
    public void playAnAudiobookFromItsDetailPage() throws Exception {
        Activity player = tap(open(AudioDetailActivity.class, "content_id", "2001"), R.id.book_detail_open_reader);
        MusicPlayerManager manager = MusicPlayerManager.get();
        waitFor(() -> playing(200101));
        assertEquals("第一集 第一天上班", text(player, R.id.tv_chapter));

        SeekBar seekBar = player.findViewById(R.id.sb_player);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 90000, true);
        waitFor(() -> manager.isPlaying() && manager.getCurrentPosition() >= 90000);
        click(player, R.id.iv_next);
        waitFor(() -> playing(200102));
        click(player, R.id.iv_previous);
        waitFor(() -> playing(200101));
        // The notification's buttons send broadcasts; its second action is pause while playing.
        waitFor(() -> notification() != null && notification().actions.length == 3);
        assertEquals("暂停", notification().actions[1].title.toString());
        app.sendBroadcast(new Intent("sfreader.next"));
        waitFor(() -> playing(200102));
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        waitFor(() -> manager.getCurrentPosition() >= 30000);

        // Pausing saves the position locally and uploads it.
        click(player, R.id.iv_control);
        waitFor(() -> !manager.isPlaying());
        int paused = manager.getCurrentPosition();
        BookMark local = BookDigestsAndNoteManager.getInstance().getSystemBookMark(2001);
        assertEquals(200102, local.getChapterId());
        assertEquals(paused, local.getPosition());
        waitFor(() -> !serverMarks().isEmpty() && BookMark.parse(serverMarks().get(0)).getChapterId() == 200102);

        // The next open, in a new process, goes on from the saved chapter and position.
        close();
        newProcess();
        player = tap(open(AudioDetailActivity.class, "content_id", "2001"), R.id.book_detail_open_reader);
        waitFor(() -> manager.isPlaying() && manager.getPlayingSong() != null);
        assertEquals(200102, manager.getPlayingSong().getId());
        assertTrue(manager.getCurrentPosition() >= paused);
        assertEquals("第二集 一次会议", text(player, R.id.tv_chapter));
    }

    @Test
    public void pickAudioChaptersToDownload() throws Exception {
        Activity catalog = tap(open(AudioDetailActivity.class, "content_id", "2001"), R.id.book_detail_downbook);
        waitFor(() -> row(catalog, "第三集 年终总结") != null);
        row(catalog, "第一集 第一天上班").performClick();
        row(catalog, "第二集 一次会议").performClick();
        assertEquals("已选2章", text(catalog, R.id.chapter_select_label));
        click(catalog, R.id.btn_download);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.findViewById(R.id.space_tv)).startsWith("所选章节共"));
        dialog.findViewById(R.id.confirm_btn).performClick();

        // The queue: pausing all holds what has not finished, starting all finishes it.
        Activity queue = next(catalog);
        click(queue, R.id.pause_all_tv);
        AudioDownloadManager downloads = AudioDownloadManager.getInstance();
        waitFor(() -> downloads.getDownloadingSongs().size() + downloads.getDownloadedSongs(2001).size() == 2
                && downloads.getDownloadingSongs().stream().allMatch(song -> song.getDownload() == 3)
                && (downloads.getDownloadingSongs().isEmpty() || findByText(queue.getWindow().getDecorView(), "已暂停") != null));
        for (Song song : downloads.getDownloadingSongs()) {
            assertNotNull(row(queue, song.getTitle()));
        }
        click(queue, R.id.start_all_tv);
        waitFor(() -> downloads.getDownloadedSongs(2001).size() == 2 && downloads.getTaskMap().size() == 0);
        assertTrue(new File(downloads.getDownloadedSongs(2001).get(0).getPath()).length() > 0);

        // The finished downloads, by album: its chapters play from the files, and can be deleted.
        click(queue, R.id.download_done_tv);
        Activity done = next(queue);
        waitFor(() -> row(done, "职场故事集") != null);
        assertNotNull(findByText(done.getWindow().getDecorView(), "已下载2章节"));
        row(done, "职场故事集").performClick();
        Activity chapters = next(done);
        waitFor(() -> row(chapters, "第二集 一次会议") != null);
        row(chapters, "第二集 一次会议").performClick();
        assertEquals(MediaPlayerActivity.class.getName(), shadowOf(chapters).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> MusicPlayerManager.get().isPlaying());
        assertEquals("file", MusicPlayerManager.get().getPlayingSong().getUri().getScheme());
        click(chapters, R.id.edit_layout);
        click(chapters, R.id.download_select_layout);
        click(chapters, R.id.layout_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> downloads.getDownloadedSongs(2001).isEmpty());
        assertNull(row(chapters, "第一集 第一天上班"));
    }

    @Test
    public void downloadATextbookFromItsDetailPage() throws Exception {
        Activity detail = open(BookDetailActivity.class, "content_id", "1001");
        waitFor(() -> findByText(detail.getWindow().getDecorView(), "企业管理基础") != null);
        click(detail, R.id.tv_download);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> BookDownloadManager.getInstance().query(1001) != null
                && BookDownloadManager.getInstance().query(1001).getDownloadStatus() == 1);
        Book book = BookDownloadManager.getInstance().query(1001);
        assertTrue(book.getPath().endsWith("1001.ceb"));
        assertTrue(new File(book.getPath()).length() > 0);
        assertFalse(book.getDrm().isEmpty());

        // Listed among finished downloads; it opens in the reader, and is deleted with a long press.
        DownloadCompleteActivity.start(detail, true);
        Activity done = next(detail);
        waitFor(() -> row(done, "企业管理基础") != null);
        row(done, "企业管理基础").performClick();
        Intent reader = shadowOf(done).getNextStartedActivity();
        assertEquals(BookReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1001, ((Book) reader.getParcelableExtra("book")).getId());
        row(done, "企业管理基础").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertNull(BookDownloadManager.getInstance().query(1001));
        assertFalse(new File(book.getPath()).exists());
        waitFor(() -> row(done, "企业管理基础") == null);
    }

    @Test
    public void longCatalogsArePickedIn50ChapterRanges() throws Exception {
        List<Song> songs = new ArrayList<>();
        for (int i = 1; i <= 120; i++) {
            songs.add(chapter(i, "第" + i + "集"));
        }
        MusicPlayerManager.get().setMusicPlaylist(Album.newAlbum(songs, 0).getMusicPlaylist());
        Activity catalog = open(new Intent(app, DownloadCatalogActivity.class).putExtra("download", true));
        click(catalog, R.id.chapter_selector);
        GridView ranges = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.grid_view);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < ranges.getAdapter().getCount(); i++) {
            labels.add(text(ranges.getAdapter().getView(i, null, ranges).findViewById(R.id.range_tv)));
        }
        assertEquals(Arrays.asList("全部", "1-50", "51-100", "101-120"), labels);
        ranges.performItemClick(null, 3, 0);
        assertEquals("选集 101-120", text(catalog, R.id.chapter_selector));
        click(catalog, R.id.download_select_layout);
        assertEquals("已选20章", text(catalog, R.id.chapter_select_label));
    }

    @Test
    public void startAllAndDeleteAllPassOverChaptersAlreadyOnDisk() throws Exception {
        Song onDisk = chapter(200101, "第一集 第一天上班");
        Song queued = chapter(200102, "第二集 一次会议");
        File file = new File(onDisk.getDownloadPath());
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        AudioDownloadManager downloads = AudioDownloadManager.getInstance();
        downloads.addDownloadSong(Arrays.asList(onDisk, queued));
        assertEquals(1, onDisk.getDownload());
        assertEquals(2, queued.getDownload());
        downloads.startAll();
        downloads.deleteAll();
        assertEquals(0, downloads.getTaskMap().size());
        assertTrue(downloads.getDownloadingSongs().isEmpty());
        assertEquals(Arrays.asList(onDisk), downloads.getDownloadedSongs(2001));
        assertTrue(file.exists());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * What a new process starts with: the app's singletons are made again from this test's app.
     */
    private void newProcess() throws Exception {
        BaseDao.close();
        set(com.norsavik.android.reader.db.dao.BaseDao.class, null, "dbHelper", null);
        set(AudioDownloadManager.class, null, "instance", null);
        set(BookDownloadManager.class, null, "instance", null);
        set(MediaServiceHelper.class, MediaServiceHelper.get(app), "mService", null);
        set(MusicNotification.class, null, "builder", null);
        MusicPlayerManager manager = MusicPlayerManager.get();
        Field player = MusicPlayerManager.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        if (player.get(manager) != null) {
            ((android.media.MediaPlayer) player.get(manager)).release();
        }
        player.set(manager, null);
        set(MusicPlayerManager.class, manager, "musicService", null);
        set(MusicPlayerManager.class, manager, "currentMediaId", -1L);
        set(MusicPlayerManager.class, manager, "currentProgress", 0);
        manager.setMusicPlaylist(new MusicPlaylist());
        manager.getChangedListeners().clear();
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private void bindable(Class<?> service, android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    private Activity open(Class<? extends Activity> type, String key, String value) {
        return open(new Intent(app, type).putExtra(key, value));
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void close() {
        tearDown();
        opened.clear();
    }

    /** Taps the view until the screen it opens is started (the page may still be loading), and opens that. */
    private Activity tap(Activity from, int id) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            from.findViewById(id).performClick();
            return (next[0] = shadowOf(from).getNextStartedActivity()) != null;
        });
        return open(next[0]);
    }

    private Activity next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(next[0]);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Runs the main looper and gives the network and download threads time, until cond holds. */
    private static void waitFor(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            if (i % 20 == 19) System.out.println("DEBUG state=" + MusicPlayerManager.get().getState() + " song=" + (MusicPlayerManager.get().getPlayingSong() == null ? null : MusicPlayerManager.get().getPlayingSong().getId()) + " pos=" + MusicPlayerManager.get().getCurrentPosition());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(cond.getAsBoolean());
    }

    /** The list row that shows text, or null. */
    private static View row(Activity activity, String text) {
        View view = findByText(activity.getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View findByText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Song chapter(long id, String title) {
        Song song = new Song();
        song.setId(id);
        song.setAlbumId(2001);
        song.setTitle(title);
        song.setSize(1024);
        song.setUrl("http://127.0.0.1:" + server.port() + "/files/audio/" + id + ".wav");
        return song;
    }

    private static boolean playing(long songId) {
        Song song = MusicPlayerManager.get().getPlayingSong();
        return MusicPlayerManager.get().isPlaying() && song != null && song.getId() == songId;
    }

    private android.app.Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1101013);
    }

    private static List<BookMarkBean> serverMarks() {
        return RetrofitHelper.getInstance().getZqswApis().getSystemBookMarkList(2001, 1, 1)
                .blockingFirst().getData().getRows();
    }
}
