/*
 * Runs playback as an Android Service that joins the shared MusicPlayerManager to a
 * MediaSessionCompat. setUp hands this service to the manager, registers it as a listener and
 * builds the session, whose callback forwards transport controls to the manager. setState is where
 * each playback state is built: it is pushed to the session and then sent to every listener
 * registered with the manager, this service included. onSongChanged and onPlayBackStateChanged
 * turn those events into records of listening time, book switches and position marks. setUp must
 * run before onStartCommand, setState or any session callback, because mediaSession, playerManager
 * and mState stay null until it does.
 */
package com.norsavik.android.sfreader.music;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.database.ZQContentTaskDatabase;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.model.bean.Song;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;

/**
 * 用于提供播放服务的Service
 *
 */
public class MusicService extends Service implements OnSongChangedListener {

    private MediaSessionCompat mediaSession;
    //用于获取播放管理类相关的操作
    private MusicPlayerManager playerManager;

    private final IBinder mBinder = new MusicBinder();

    private AudioManager audioManager;

    private UserAction userAction = new UserAction();
    /**
     * Album id of the last song passed to onSongChanged; it stays 0 until then, so the first song
     * writes no book-switch records.
     */
    private long bookId;
    /**
     * Last state built by setState; getState and onMediaButtonEvent read it.
     */
    private PlaybackStateCompat mState;

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Bound clients get a MusicBinder, whose getService returns this instance itself.
        return mBinder;
    }

    /**
     * Passes media button intents to the media session.
     */
    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // Handle Intents and key events
        MediaButtonReceiver.handleIntent(mediaSession, startIntent);
        return super.onStartCommand(startIntent,flags,startId);
    }

    @Override
    public void onSongChanged(Song song) {
        // Flushes time for the previous chapter before chapterId is replaced below.
        addUserAction();
        // Example: bookId 7 and a song from album 9 write MusicPlayerOut for 7, then MusicPlayerIn
        // for 9; with bookId 0 or the same album, nothing is written.
        if(bookId>0&&bookId!=song.getAlbumId()){
            //更换书籍保存打点
            ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.MusicPlayerOut,
                    "bookId=" + bookId+"&timestamp="+System.currentTimeMillis());
            //更改书籍保存打点
            ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.MusicPlayerIn,
                    "bookId="+song.getAlbumId()+"&timestamp="+System.currentTimeMillis());
        }
        bookId=song.getAlbumId();
        userAction.setChapterId(song.getId());
    }

    /**
     * Start of the current playing stretch; 0 marks it as already saved.
     */
    private long mStartPlayTime = System.currentTimeMillis();
    @Override
    public void onPlayBackStateChanged(PlaybackStateCompat state) {
        // Each PLAYING publication restarts the stretch, including those from the manager's play
        // and configMediaPlayerState.
        if (PlaybackStateCompat.STATE_PLAYING == state.getState()) {
            mStartPlayTime = System.currentTimeMillis();
            userAction.setStartTime(mStartPlayTime);
        }
        // On PAUSED or STOPPED, both the position mark and the time since the last PLAYING (if not
        // already saved) are saved for the current song.
        if (state.getState() == PlaybackStateCompat.STATE_PAUSED
                || state.getState() == PlaybackStateCompat.STATE_STOPPED) {
            Song playingSong = MusicPlayerManager.get().getPlayingSong();
            if (playingSong != null) {
                addUserAction();
                // MusicPlayerManager.stop publishes STOPPED before it releases the MediaPlayer, so
                // this still reads the live position; with no player it would be 0.
                final int position = MusicPlayerManager.get().getCurrentPosition();
                //保存播放记录
                BookDigestsAndNoteManager.getInstance().saveSystemMediaMarkAndUpload(
                        playingSong, position);
                //保存 播放时长数据
                if (mStartPlayTime > 0) {
                    // The elapsed milliseconds go to the album id as a string; when pause() and
                    // MediaSessionCallback.onPause both publish PAUSED, the second pass finds 0
                    // and adds no time.
                    ZQContentTaskDatabase.tryOnlyUpdateTaskContentTime(""+playingSong.getAlbumId(),
                            (System.currentTimeMillis() - mStartPlayTime));
                }
                mStartPlayTime = 0;
            }
        }
    }

    public void setUp() {
        // from stores this service as both context and service in the singleton manager.
        playerManager = MusicPlayerManager.from(this);
        playerManager.registerListener(this);
        MusicNotification.init(this);
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Must follow the assignment of playerManager, because setUpMediaSession calls setState,
        // which walks the manager's listeners.
        setUpMediaSession();
    }

    /**
     * 设置 session
     */
    private void setUpMediaSession() {
        ComponentName mComponentName = new ComponentName(getPackageName(),MediaButtonReceiver.class.getName());
        mediaSession = new MediaSessionCompat(this,"fd",mComponentName,null);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new MediaSessionCallback());
        // Gives mState a first value so getState works before any playback, and leaves the session
        // inactive.
        setState(PlaybackStateCompat.STATE_NONE);
    }

    /**
     * Update the current media player state.
     *
     * @param state The state of the media player from which executes this action,
     *  it can be {@link PlaybackStateCompat#STATE_PLAYING} or
     *  {@link PlaybackStateCompat#STATE_PAUSED}
     */
    public void setState(int state) {
        // The position is always reported as unknown; progress is read from the manager instead.
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        mState = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_STOP |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_SEEK_TO |
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                        PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH |
                        PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM)
                .setState(state,position,1.0f,SystemClock.elapsedRealtime())
                .build();
        // The session is active for every state except STOPPED and NONE, so it stays active while
        // paused; each listener then gets this same mState object.
        mediaSession.setPlaybackState(mState);

        // Set the session active  (and update metadata and state)
        //setActive（）将其声明音频控制救恩那个和准备好接收来自远程回放控制器命令
        mediaSession.setActive(state != PlaybackStateCompat.STATE_STOPPED
                && state != PlaybackStateCompat.STATE_NONE);
        //发布其他的session状态信息
        for (OnSongChangedListener l : playerManager.getChangedListeners()) {
            //通知监听者播放状态变化
            l.onPlayBackStateChanged(mState);
        }
    }

    public int getState(){
        return mState.getState();
    }

    public void stopService() {
        stopSelf();
    }

    public void setAsForeground() {
        // Uses a fixed notification id and the notification from MusicNotification.
        startForeground(1101013, MusicNotification.getNotification());
    }

    public void removeForeground(boolean remove) {
        // false leaves foreground but keeps the notification, as pause does; true also removes it,
        // as stop does.
        stopForeground(remove);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playerManager.unregisterListener(this);
        mediaSession.release();
        unregisterReceiver(MusicNotification.commandReceiver);
        // Records leaving the current book, with bookId 0 if no song ever changed.
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.MusicPlayerOut,
                "bookId="+bookId+"&timestamp="+System.currentTimeMillis());
    }

    private void addUserAction() {
        // A chapter id of 0 or less means no song has been set yet, so nothing is recorded.
        if (0 >= userAction.getChapterId()) {
            return;
        }
        userAction.setEndTime(System.currentTimeMillis());
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.MusicPlayerOpen,
                "bookId=" + bookId + "&" +
                        "ChapterId=" + userAction.getChapterId() + "&" +
                        "timeLength=" + userAction.getTimeLength());
        // Restarts the timer so the next record counts only time after this one.
        userAction.setStartTime(System.currentTimeMillis());
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            userAction.setStartTime(System.currentTimeMillis());
            ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.MusicPlayerIn,
                    "bookId="+bookId+"&timestamp="+System.currentTimeMillis());
            // resume acts only in the PAUSED state with an existing MediaPlayer, yet PLAYING is
            // published below in every case.
            playerManager.resume();
            setState(PlaybackStateCompat.STATE_PLAYING);
        }

        @Override
        public void onPause() {
            addUserAction();
            // pause already publishes PAUSED, so the next line publishes it again.
            playerManager.pause();
            setState(PlaybackStateCompat.STATE_PAUSED);
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            // Published before playNext sets PLAYING, so PLAYING is the state the session ends up
            // showing.
            setState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT);
            playerManager.playNext();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            // Published before playPrev sets PLAYING, so PLAYING is the state the session ends up
            // showing.
            setState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS);
            playerManager.playPrev();
        }

        @Override
        public void onSeekTo(long pos) {
            // pos is cast to int; the manager's seekTo publishes REWINDING or FAST_FORWARDING,
            // which BUFFERING then replaces.
            playerManager.seekTo((int) pos);
            setState(PlaybackStateCompat.STATE_BUFFERING);
        }

        @Override
        public void onSkipToQueueItem(long id) {
            super.onSkipToQueueItem(id);
        }

        @Override
        public void onStop() {
            super.onStop();
            // stop already publishes STOPPED, leaves foreground and calls stopSelf; STOPPED is
            // published again afterwards.
            playerManager.stop();
            setState(PlaybackStateCompat.STATE_STOPPED);
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            //耳机拔出等导致声音外放时，暂停播放
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(mediaButtonEvent.getAction())
                    && mState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                // A becoming-noisy intent during playback is handled as a pause; every other event
                // returns false without calling super.
                onPause();
                return true;
            }
            return false;
        }


    }



}
