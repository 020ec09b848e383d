/*
 * Queues song audio downloads through FileDownloader, one at a time in a serial queue, and keeps
 * each song's download state in step across SongDao, an in-memory library and a map of live tasks.
 * The library maps album id to song id to Song and is filled from the database on a background
 * thread when the singleton is built. Once that load finishes, songs still queued or paused get
 * tasks again on the main thread. Download state 1 is set on completion or when the target file
 * already exists, 2 when a task is enqueued, 3 on pause, and 0 when a recorded file has gone. One
 * shared FileDownloadListener updates state on completion and error and relays every event to the
 * registered DownloadListeners.
 */
package com.norsavik.android.core.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.norsavik.android.core.database.SongDao;
import com.norsavik.android.core.model.bean.Album;
import com.norsavik.android.core.model.bean.Song;
import com.norsavik.android.core.utils.FileUtils;
import com.norsavik.android.core.utils.ZQLogger;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AudioDownloadManager {

  /**
   * Song id to its current task; a value can be null when the file was already on disk at creation
   * time, so the loops below skip or tolerate nulls.
   */
  private volatile LongSparseArray<BaseDownloadTask> taskMap;

  private List<DownloadListener> listeners;

  private static AudioDownloadManager instance;

  private boolean hasInit = false;

  private SongDao songDao;

  /**
   * Album id to (song id to Song); updateSongFromLibrary files each song under its album id.
   */
  private volatile LongSparseArray<LongSparseArray<Song>> songLibrary;

  /**
   * The same listener is given to every task and to start and pause, so the queue it starts is the
   * one holding the enqueued tasks.
   */
  private final FileDownloadListener downloadListener = new FileDownloadListener() {
    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
      ZQLogger.d("pending:" + task.getPath());
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

      // The percentage is computed in long because soFarBytes * 100 overflows int past about 21
      // MB, e.g. 30,000,000 * 100 = 3,000,000,000.
      ZQLogger.d("download:" + soFarBytes * 100L / totalBytes);

      for (DownloadListener listener : listeners) {
        listener.onDownloadProgress(task, soFarBytes, totalBytes);
      }
    }

    @Override
    protected void completed(BaseDownloadTask task) {

      ZQLogger.d("path:" + task.getPath());
      FileUtils.mp3Scanner(task.getPath());

      // Tag 0 is the Song that createSongDownloadTask attached to this task.
      Song song = (Song) task.getTag(0);
      song.setDownload(1);
      song.setDate(System.currentTimeMillis());

      updateSongFromLibrary(song);
      // The finished task leaves taskMap, so pauseAll, startAll and deleteAll no longer see it.
      taskMap.remove(song.getId());
      insertOrUpdateSong(song);

      for (DownloadListener listener : listeners) {
        listener.onCompleted(task);
      }
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
      ZQLogger.d("paused:" + task.getPath());
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {

      ZQLogger.d("error:" + task.getPath());

      // The failed task is dropped from taskMap but the song's stored state is left alone, so a
      // state of 2 brings it back in createDownloadingTask on the next startup.
      taskMap.remove(((Song) task.getTag(0)).getId());

      for (DownloadListener listener : listeners) {
        listener.onError(task, e);
      }
    }

    @Override
    protected void warn(BaseDownloadTask task) {

      ZQLogger.d("warn:" + task.getPath());

      // A warning is treated as completion only when the target file already exists; unlike
      // completed, no download date is set.
      if (FileUtils.existFile(task.getPath())) {

        Song song = (Song) task.getTag(0);
        song.setDownload(1);

        updateSongFromLibrary(song);
        taskMap.remove(song.getId());
        insertOrUpdateSong(song);
      }

      for (DownloadListener listener : listeners) {
        listener.onWarn(task);
      }
    }
  };
  protected CompositeDisposable compositeDisposable;

  private AudioDownloadManager() {
    hasInit = false;
    compositeDisposable = new CompositeDisposable();
    initDatabaseLibrary();
    initDownloadManager();
  }

  public static void setup(Context context) {
    // Progress callbacks reach the UI thread at most every 500 ms, and a single network thread
    // means downloads run one after another.
    FileDownloader.setGlobalPost2UIInterval(500);
    FileDownloader.setup(context);
    FileDownloader.getImpl().setMaxNetworkThreadCount(1);
  }

  public static AudioDownloadManager getInstance() {
    if (instance == null) {
      synchronized (AudioDownloadManager.class) {
        if (instance == null) {
          instance = new AudioDownloadManager();
        }
      }
    }
    return instance;
  }

  private void initDatabaseLibrary() {
    songDao = new SongDao();
    songLibrary = new LongSparseArray<>();
    updateSongLibrarySync();
  }

  private void updateSongLibrarySync() {

    // Runs once on an io thread: every stored song enters the library, and songs marked 1 whose
    // file no longer exists are first reset to 0 and saved.
    Disposable disposable = Flowable.just(1)
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .map(new Function<Integer, Integer>() {
        @Override
        public Integer apply(Integer integer) throws Exception {
          List<Song> songs = songDao.queryAll();

          for (Song song : songs) {
            if (song.getDownload() == 1 && !TextUtils.isEmpty(song.getPath())
              && !FileUtils.existFile(song.getPath())) {
              song.setDownload(0);
              songDao.insertOrUpdateSong(song);
            }
            updateSongFromLibrary(song);
          }
          return songs.size();
        }
      })
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Consumer<Integer>() {
        @Override
        public void accept(Integer integer) throws Exception {
          // Back on the main thread, pending downloads are recreated before hasInit becomes true;
          // if the load fails it stays false.
          createDownloadingTask();
          hasInit = true;
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          ZQLogger.e(throwable.toString());
        }
      });

    compositeDisposable.add(disposable);
  }

  /**
   * Replaces any song with the same id in that album's map, creating the map on first use.
   */
  public synchronized void updateSongFromLibrary(Song song) {
    LongSparseArray<Song> songs = songLibrary.get(song.getAlbumId());

    if (songs == null) {
      songs = new LongSparseArray<>();
    }
    songs.put(song.getId(), song);
    songLibrary.put(song.getAlbumId(), songs);
  }

  public synchronized void deleteSongFromLibrary(Song song) {
    LongSparseArray<Song> songs = songLibrary.get(song.getAlbumId());
    if (songs != null) {
      songs.delete(song.getId());
    }
  }

  /**
   * Persists first, then mirrors the same object into the library.
   */
  public void insertOrUpdateSong(Song song) {
    songDao.insertOrUpdateSong(song);
    updateSongFromLibrary(song);
  }

  public List<Album> getDownloadedAlbum() {
    List<Album> albums = new ArrayList<>();

    LongSparseArray<Album> downloadedAlbumMap = new LongSparseArray<>();

    // Albums are built from whatever queryDownloadList(1) returns, not from the library.
    List<Song> downloadedSongs = songDao.queryDownloadList(1);

    // Walking backwards means each album's fields come from its last song in the queried list.
    for (int i = downloadedSongs.size() - 1; i >= 0; i--) {
      Song song = downloadedSongs.get(i);

      if (downloadedAlbumMap.get(song.getAlbumId()) == null) {
        Album album = new Album();
        album.setCover(song.getCoverUrl());
        album.setTitle(song.getAlbumName());
        album.setId(song.getAlbumId());
        int songCount = 0;
        // Counts every song of the album in the whole list, e.g. songs [A1, B1, A2] give album A
        // with 2 songs first, then B with 1; the list is rescanned once per new album.
        for (Song downloaded : downloadedSongs) if (downloaded.getAlbumId() == song.getAlbumId()) songCount++;
        album.setSongCount(songCount);
        album.setArtistName(song.getArtistName());
        album.setSongId(song.getDate());
        downloadedAlbumMap.put(song.getAlbumId(), album);
        albums.add(album);
      }
    }
    return albums;
  }

  public synchronized List<Song> getDownloadingSongs() {

    List<Song> downloadingSongs = new ArrayList<>();

    for (int i = 0; i < songLibrary.size(); i++) {
      LongSparseArray<Song> songs = songLibrary.get(songLibrary.keyAt(i));

      for (int j = 0; j < songs.size(); j++) {
        Song song = songs.get(songs.keyAt(j));

        // States 2 and 3, queued and paused, both count as downloading.
        if (song.getDownload() == 2 || song.getDownload() == 3) {
          downloadingSongs.add(song);
        }
      }
    }
    return downloadingSongs;
  }

  public synchronized List<Song> getDownloadedSongs(long albumId) {
    List<Song> downloadedSongs = new ArrayList<>();
    LongSparseArray<Song> songLibrarySongs = songLibrary.get(albumId);

    if (songLibrarySongs == null) {
      return downloadedSongs;
    }

    for (int i = 0; i < songLibrarySongs.size(); i++) {
      Song song = songLibrarySongs.get(songLibrarySongs.keyAt(i));
      if (song.getDownload() == 1) {
        downloadedSongs.add(song);
      }
    }
    return downloadedSongs;
  }

  public void deleteAlbum(long albumId) {
    // Only songs in state 1 are deleted; queued or paused songs of the album stay.
    List<Song> songs = getDownloadedSongs(albumId);
    deleteSongList(songs);
  }

  public void deleteSong(Song song) {
    if (song == null) {
      return;
    }

    // A song with a live task is cleared through FileDownloader together with its file; without a
    // task the song's own path is deleted.
    if (taskMap.get(song.getId()) != null) {
      BaseDownloadTask task = taskMap.get(song.getId());
      FileDownloader.getImpl().clear(task.getId(), task.getPath());
    } else {
      FileUtils.deleteFile(song.getPath());
    }

    // Removed from the database, taskMap and library so none of the three still lists it.
    songDao.deleteSong(song);
    taskMap.remove(song.getId());
    deleteSongFromLibrary(song);
  }

  public void deleteSongList(List<Song> songs) {
    for (Song song : songs) {
      deleteSong(song);
    }
  }

  public LongSparseArray<BaseDownloadTask> getTaskMap() {
    return taskMap;
  }

  private void initDownloadManager() {
    listeners = new ArrayList<>();
    taskMap = new LongSparseArray<>();
  }

  private void createDownloadingTask() {
    List<Song> downloadingSongs = getDownloadingSongs();

    if (downloadingSongs == null || downloadingSongs.size() == 0) {
      return;
    }

    for (Song song : downloadingSongs) {
      // A song whose file already exists gets a null task and is set to state 1 inside
      // createSongDownloadTask.
      BaseDownloadTask task = createSongDownloadTask(song);
      taskMap.put(song.getId(), task);

      if (task != null) {
        // Paused songs get a task in taskMap but are not enqueued, so they stay paused until
        // resumed.
        if (song.getDownload() != 3) {
          task.asInQueueTask().enqueue();
          song.setDownload(2);
          insertOrUpdateSong(song);
        }
      }
    }
    // true starts this listener's queue serially; tasks enqueued with this listener above only
    // begin through this call.
    FileDownloader.getImpl().start(downloadListener, true);
  }

  public void addDownloadSong(List<Song> songs) {

    if (songs == null || songs.size() == 0) {
      return;
    }

    for (Song song : songs) {
      BaseDownloadTask task = createSongDownloadTask(song);
      taskMap.put(song.getId(), task);

      if (task != null) {
        task.asInQueueTask().enqueue();
        song.setDownload(2);
        insertOrUpdateSong(song);
      }
    }
    FileDownloader.getImpl().start(downloadListener, true);
  }

  public void pauseDownloadingSong(BaseDownloadTask task) {
    if (task != null) {
      Song song = (Song) task.getTag(0);
      // State 3 is saved so the song comes back as paused on the next startup.
      song.setDownload(3);
      task.pause();
      insertOrUpdateSong(song);
    }
  }

  public BaseDownloadTask resumeDownloadingSong(BaseDownloadTask task) {

    if (task != null) {
      Song song = (Song) task.getTag(0);
      song.setDownload(2);

      // A new task with the same URL and path replaces the paused one; callers should keep the
      // returned task, which is null when the file is already complete.
      task = createSongDownloadTask(song);
      taskMap.put(song.getId(), task);

      if (task != null) {
        task.asInQueueTask().enqueue();
        FileDownloader.getImpl().start(downloadListener, true);
      }
      insertOrUpdateSong(song);
    }
    return task;
  }

  public void pauseAll() {
    for (int i = 0; i < taskMap.size(); i++) {
      BaseDownloadTask downloadTask = taskMap.valueAt(i);
      pauseDownloadingSong(downloadTask);
    }
  }

  public void startAll() {

    // Everything in the listener's queue is paused first so each task is recreated and enqueued
    // only once.
    FileDownloader.getImpl().pause(downloadListener);

    for (int i = 0; i < taskMap.size(); i++) {
      BaseDownloadTask downloadTask = taskMap.valueAt(i);
      if (downloadTask == null) continue;
      Song song = (Song) downloadTask.getTag(0);
      song.setDownload(2);

      downloadTask = createSongDownloadTask(song);
      // Putting an existing key replaces the value without changing taskMap's size, so the index
      // loop stays valid.
      taskMap.put(song.getId(), downloadTask);
      if (downloadTask != null) {
        downloadTask.asInQueueTask().enqueue();
      }
      insertOrUpdateSong(song);
    }
    FileDownloader.getImpl().start(downloadListener, true);
  }

  public void deleteAll() {

    for (int i = 0; i < taskMap.size(); i++) {
      BaseDownloadTask downloadTask = taskMap.valueAt(i);
      if (downloadTask == null) continue;
      Song song = (Song) downloadTask.getTag(0);
      // The task and its target file are cleared before the song leaves the database and library.
      FileDownloader.getImpl().clear(downloadTask.getId(), downloadTask.getPath());
      songDao.deleteSong(song);
      deleteSongFromLibrary(song);
    }
    taskMap.clear();
  }

  private BaseDownloadTask createSongDownloadTask(Song song) {
    ZQLogger.d(song.getUri().toString());

    // The download path is written into the song even when no task is made, so deleteSong later
    // removes the right file.
    String path = song.getDownloadPath();
    song.setPath(path);

    // An existing file short-circuits: the song becomes state 1, is saved, and null is returned.
    if (FileUtils.existFile(path)) {
      song.setDownload(1);
      insertOrUpdateSong(song);
      return null;
    }

    BaseDownloadTask task = FileDownloader.getImpl()
      .create(song.getUri().toString());
    task.setTag(0, song);
    // Up to two automatic retries happen before error reaches the listener.
    task.setAutoRetryTimes(2);
    task.setListener(downloadListener);
    task.setPath(path);
    return task;
  }

  public void registerDownloadListener(DownloadListener listener) {

    // Nulls are ignored; a listener added twice is called twice, and unregistering removes one
    // copy.
    if (null == listener) {
      return;
    }
    listeners.add(listener);
  }

  public void unRegisterDownloadListener(DownloadListener listener) {

    if (null == listener) {
      return;
    }
    listeners.remove(listener);
  }
}
