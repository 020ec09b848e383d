/*
 * Runs the audiobook player and the download flows through the app's screens, resetting the shared
 * singletons before each test. setUp pauses the frame clock at a 16 ms frame delay, drops the
 * download manager's instance, resets the player manager by reflection, gives every media source a
 * ten-minute length, routes bind calls for MusicService to one service's binder, and signs in as
 * the guest. Playback is checked through MusicPlayerManager's playing song, position and state;
 * downloads through AudioDownloadManager's queue, finished list and task map, with files under
 * each song's download path. Helpers open screens by repeated taps, run the main looper in 100 ms
 * steps and build chapters of album 2001.
 */
package com.norsavik.android.sfreader.ui.media;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.norsavik.android.core.download.AudioDownloadManager;
import com.norsavik.android.core.model.bean.Album;
import com.norsavik.android.core.model.bean.BookMarkBean;
import com.norsavik.android.core.model.bean.MusicPlaylist;
import com.norsavik.android.core.model.bean.Song;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.readerview.bean.BookMark;
import com.norsavik.android.sfreader.ShellTestBase;
import com.norsavik.android.sfreader.music.MediaServiceHelper;
import com.norsavik.android.sfreader.music.MusicNotification;
import com.norsavik.android.sfreader.music.MusicPlayerManager;
import com.norsavik.android.sfreader.music.MusicService;
import com.norsavik.android.sfreader.ui.bookstore.AudioDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audiobook player and the download screens, run from the app's own screens against the API
 * server's stand-in: audiobook 2001 has three chapters (200101..200103).
 */
public class MediaJobsTest extends ShellTestBase {

    @Before
    public void setUp() throws Exception {
        // Frames come as the clock moves, at the display's pace: the player's disc turns while it plays.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        set(AudioDownloadManager.class, "instance", null);
        // The player manager is a process-wide singleton, so its fields are reset here as well.
        newPlayerProcess();
        // The device's player: every source plays for ten minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 10));
        // Android hands each bound service's binder to the app; here the test does.
        bindable(MusicService.class, Robolectric.buildService(MusicService.class).create().get().onBind(null));
        signInAsGuest();
    }

    @Test
    public void playAnAudiobookFromItsDetailPage() throws Exception {
        // tapToOpen retries the tap while the detail page is still loading.
        Activity player = tapToOpen(open(new Intent(app, AudioDetailActivity.class).putExtra("content_id", "2001")), R.id.book_detail_open_reader);
        MusicPlayerManager manager = MusicPlayerManager.get();
        waitFor(() -> playing(200101));
        assertEquals("第一集 第一天上班", text(root(player), R.id.tv_chapter));

        SeekBar seekBar = player.findViewById(R.id.sb_player);
        // Calls the listener directly with fromUser true, as a drag to 90 s would, then waits
        // until playback runs from at least 90000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 90000, true);
        waitFor(() -> manager.isPlaying() && manager.getCurrentPosition() >= 90000);
        // Next moves from chapter 200101 to 200102, and previous moves back.
        click(player, R.id.iv_next);
        waitFor(() -> playing(200102));
        click(player, R.id.iv_previous);
        waitFor(() -> playing(200101));
        // The notification's buttons send broadcasts; its second action is pause while playing.
        waitFor(() -> notification() != null && notification().actions != null && notification().actions.length == 3);
        assertEquals("暂停", notification().actions[1].title.toString());
        // The broadcast acts as the notification's next button would, moving on to 200102 again.
        app.sendBroadcast(new Intent("sfreader.next"));
        waitFor(() -> playing(200102));
        // Opened again while it plays, the player shows the chapter that plays.
        player = tapToOpen(open(new Intent(app, AudioDetailActivity.class).putExtra("content_id", "2001")), R.id.book_detail_open_reader);
        assertEquals("第二集 一次会议", text(root(player), R.id.tv_chapter));
        seekBar = player.findViewById(R.id.sb_player);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        waitFor(() -> manager.getCurrentPosition() >= 30000);

        // Pausing saves the position locally and uploads it.
        click(player, R.id.iv_control);
        waitFor(() -> !manager.isPlaying());
        // The position is read once playback has stopped, because the local bookmark must match it
        // exactly.
        int paused = manager.getCurrentPosition();
        BookMark local = BookDigestsAndNoteManager.getInstance().getSystemBookMark(2001);
        assertEquals(200102, local.getChapterId());
        assertEquals(paused, local.getPosition());
        // The upload is asynchronous, so the test polls the server's list until its first row
        // parses to chapter 200102.
        waitFor(() -> !serverMarks().isEmpty() && BookMark.parse(serverMarks().get(0)).getChapterId() == 200102);

        // The next open, in a new process, goes on from the saved chapter and position.
        closeScreens();
        // The bookmark store and the server keep their data across the reset, so this open must
        // resume chapter 200102 at the paused position or later.
        newPlayerProcess();
        player = tapToOpen(open(new Intent(app, AudioDetailActivity.class).putExtra("content_id", "2001")), R.id.book_detail_open_reader);
        waitFor(() -> manager.isPlaying() && manager.getPlayingSong() != null);
        assertEquals(200102, manager.getPlayingSong().getId());
        // Playback has already resumed and moved on, so the position is compared with at least,
        // not equal to.
        assertTrue(manager.getCurrentPosition() >= paused);
        assertEquals("第二集 一次会议", text(root(player), R.id.tv_chapter));
    }

    @Test
    public void aDuckingPromptAfterAControllerStopsThePlayerIsIgnored() throws Exception {
        tapToOpen(open(new Intent(app, AudioDetailActivity.class).putExtra("content_id", "2001")), R.id.book_detail_open_reader);
        waitFor(() -> playing(200101));
        // Another app speaks briefly (a navigation prompt), so the player ducks; a controller's stop then stops
        // the manager, and the next prompt comes after the player is gone.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        // The first duck comes while playing; after the stop, a second duck must leave the state
        // at STOPPED.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        MusicPlayerManager.get().stop();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, MusicPlayerManager.get().getState());
    }

    @Test
    public void pickAudioChaptersToDownload() throws Exception {
        Activity catalog = tapToOpen(open(new Intent(app, AudioDetailActivity.class).putExtra("content_id", "2001")), R.id.book_detail_downbook);
        waitFor(() -> row(catalog, "第三集 年终总结") != null);
        row(catalog, "第一集 第一天上班").performClick();
        row(catalog, "第二集 一次会议").performClick();
        assertEquals("已选2章", text(root(catalog), R.id.chapter_select_label));
        click(catalog, R.id.btn_download);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm dialog's size line gives the total of the two picked chapters.
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.space_tv).startsWith("所选章节共46.96KB"));
        dialog.findViewById(R.id.confirm_btn).performClick();

        // The queue: pausing all holds what has not finished, starting all finishes it.
        Activity queue = next(catalog);
        click(queue, R.id.pause_all_tv);
        AudioDownloadManager downloads = AudioDownloadManager.getInstance();
        // A chapter may finish before the pause lands, so any split between queue and finished
        // that adds up to 2 passes, as long as every queued song has download state 3 and the
        // paused label shows while any are queued.
        waitFor(() -> downloads.getDownloadingSongs().size() + downloads.getDownloadedSongs(2001).size() == 2
                && downloads.getDownloadingSongs().stream().allMatch(song -> song.getDownload() == 3)
                && (downloads.getDownloadingSongs().isEmpty() || findByText(root(queue), "已暂停") != null));
        for (Song song : downloads.getDownloadingSongs()) {
            assertNotNull(row(queue, song.getTitle()));
        }
        // Lets the paused rows' updates reach the screen before start all is tapped.
        settle();
        click(queue, R.id.start_all_tv);
        // Done means both chapters are finished, no task is left, and the first file holds data.
        waitFor(() -> downloads.getDownloadedSongs(2001).size() == 2 && downloads.getTaskMap().size() == 0);
        assertTrue(new File(downloads.getDownloadedSongs(2001).get(0).getPath()).length() > 0);

        // The finished downloads, by album: its chapters play from the files, and can be deleted.
        click(queue, R.id.download_done_tv);
        Activity done = next(queue);
        waitFor(() -> row(done, "职场故事集") != null);
        assertNotNull(findByText(root(done), "已下载2章节"));
        row(done, "职场故事集").performClick();
        Activity chapters = next(done);
        waitFor(() -> row(chapters, "第二集 一次会议") != null);
        row(chapters, "第二集 一次会议").performClick();
        Intent play = shadowOf(chapters).getNextStartedActivity();
        // Built with its own controller so the test can take the player through pause, stop and
        // destroy itself.
        ActivityController<MediaPlayerActivity> offline = Robolectric.buildActivity(MediaPlayerActivity.class, play).setup();
        waitFor(() -> MusicPlayerManager.get().isPlaying());
        assertEquals("第二集 一次会议", text(root(offline.get()), R.id.tv_chapter));
        // back to the chapters
        offline.pause().stop().destroy();
        // With the screen gone the song stays loaded, and its file scheme shows it played from
        // disk.
        assertEquals("file", MusicPlayerManager.get().getPlayingSong().getUri().getScheme());
        // Edit, select all, delete and confirm; the wait needs the finished list empty and the
        // rows gone from the screen.
        click(chapters, R.id.edit_layout);
        click(chapters, R.id.download_select_layout);
        click(chapters, R.id.layout_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> downloads.getDownloadedSongs(2001).isEmpty() && row(chapters, "第一集 第一天上班") == null);
    }

    @Test
    public void longCatalogsArePickedIn50ChapterRanges() throws Exception {
        List<Song> songs = new ArrayList<>();
        // 120 chapters make the ranges 1-50, 51-100 and 101-120 after "all"; picking position 3
        // and then select all selects 120 − 100 = 20 chapters.
        for (int i = 1; i <= 120; i++) {
            songs.add(chapter(i, "第" + i + "集"));
        }
        // The catalog is given the chapters through the player's playlist, without the server.
        MusicPlayerManager.get().setMusicPlaylist(Album.newAlbum(songs, 0).getMusicPlaylist());
        Activity catalog = open(new Intent(app, DownloadCatalogActivity.class).putExtra("download", true));
        click(catalog, R.id.chapter_selector);
        GridView ranges = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.grid_view);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < ranges.getAdapter().getCount(); i++) {
            // Each range cell is built from the adapter to read its label.
            labels.add(text(ranges.getAdapter().getView(i, null, ranges), R.id.range_tv));
        }
        assertEquals(Arrays.asList("全部", "1-50", "51-100", "101-120"), labels);
        ranges.performItemClick(null, 3, 0);
        assertEquals("选集 101-120", text(root(catalog), R.id.chapter_selector));
        click(catalog, R.id.download_select_layout);
        assertEquals("已选20章", text(root(catalog), R.id.chapter_select_label));
    }

    @Test
    public void startAllAndDeleteAllPassOverChaptersAlreadyOnDisk() throws Exception {
        Song onDisk = chapter(200101, "第一集 第一天上班");
        Song queued = chapter(200102, "第二集 一次会议");
        // An empty file at the chapter's download path stands for a chapter already on disk.
        File file = new File(onDisk.getDownloadPath());
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        AudioDownloadManager downloads = AudioDownloadManager.getInstance();
        downloads.addDownloadSong(Arrays.asList(onDisk, queued));
        // Adding marks the chapter with a file with download state 1 and the other with state 2.
        assertEquals(1, onDisk.getDownload());
        assertEquals(2, queued.getDownload());
        // Neither startAll nor deleteAll touches the chapter on disk: no task or queued song is
        // left, only onDisk stays finished and its file still exists.
        downloads.startAll();
        downloads.deleteAll();
        assertEquals(0, downloads.getTaskMap().size());
        assertTrue(downloads.getDownloadingSongs().isEmpty());
        assertEquals(Arrays.asList(onDisk), downloads.getDownloadedSongs(2001));
        assertTrue(file.exists());
    }

    @Test
    public void aChapterFoundOnDiskShowsAmongTheFinishedDownloads() throws Exception {
        // Found on disk, it counts as downloaded without a download date.
        Song onDisk = chapter(200101, "第一集 第一天上班");
        File file = new File(onDisk.getDownloadPath());
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        AudioDownloadManager.getInstance().addDownloadSong(Arrays.asList(onDisk));
        Activity done = open(DownloadCompleteActivity.class);
        // Even an empty file with no download date counts, so the finished screen reports one
        // chapter.
        waitFor(() -> findByText(root(done), "已下载1章节") != null);
    }

    @Test
    public void theDownloadButtonOfAnEmptyPlayerOpensTheCatalog() throws Exception {
        Activity player = open(MediaPlayerActivity.class);
        // The player was opened with an empty playlist, and its download button still starts the
        // catalog.
        click(player, R.id.iv_download);
        assertEquals(DownloadCatalogActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    /** The player as a new process has it: no queue, no service bound yet, no notification built. */
    private void newPlayerProcess() throws Exception {
        MusicPlayerManager manager = MusicPlayerManager.get();
        MediaPlayer player = (MediaPlayer) field(MusicPlayerManager.class, "mediaPlayer").get(manager);
        if (player != null) {
            // The old MediaPlayer is released before its field is cleared, so no player from an
            // earlier test keeps running.
            player.release();
        }
        field(MusicPlayerManager.class, "mediaPlayer").set(manager, null);
        field(MusicPlayerManager.class, "musicService").set(manager, null);
        field(MusicPlayerManager.class, "currentMediaId").set(manager, -1L);
        field(MusicPlayerManager.class, "currentProgress").set(manager, 0);
        field(MediaServiceHelper.class, "mService").set(MediaServiceHelper.get(app), null);
        set(MusicNotification.class, "builder", null);
        manager.setMusicPlaylist(new MusicPlaylist());
        // Clearing the listeners keeps screens from earlier tests from getting callbacks.
        manager.getChangedListeners().clear();
    }

    private void bindable(Class<?> service, IBinder binder) {
        // Maps the service's intent to a component and binder, so bindService on that intent
        // connects with the given binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    /** Taps the view until the screen it opens is started (the page may still be loading), and opens that. */
    private Activity tapToOpen(Activity from, int id) throws Exception {
        // A one-element array lets the lambda hand the intent out, since a lambda cannot assign a
        // local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            from.findViewById(id).performClick();
            // Each pass takes the next start off the queue, so the loop ends on the first tap that
            // started a screen.
            return (next[0] = shadowOf(from).getNextStartedActivity()) != null;
        });
        return open(next[0]);
    }

    /** A second passes, as between two taps: the downloader hands its news to the screen every half second. */
    private static void settle() throws Exception {
        // Ten steps of 100 ms make one second of looper time; each real 20 ms sleep gives threads
        // off the looper time to post their results.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static Song chapter(long id, String title) {
        Song song = new Song();
        song.setId(id);
        song.setAlbumId(2001);
        song.setTitle(title);
        song.setSize(1024);
        // Points at the local server's port with the chapter's id in the file name; every chapter
        // is 1024 bytes.
        song.setUrl("http://127.0.0.1:" + server.port() + "/files/audio/" + id + ".wav");
        return song;
    }

    private static boolean playing(long songId) {
        Song song = MusicPlayerManager.get().getPlayingSong();
        // True only while playing and on the given chapter, so a paused player or a different
        // chapter fails the check.
        return MusicPlayerManager.get().isPlaying() && song != null && song.getId() == songId;
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1101013);
    }

    private static List<BookMarkBean> serverMarks() {
        // Blocks on the first reply and returns the rows of the server's bookmark list for album
        // 2001.
        return RetrofitHelper.getInstance().getZqswApis().getSystemBookMarkList(2001, 1, 1)
                .blockingFirst().getData().getRows();
    }
}
