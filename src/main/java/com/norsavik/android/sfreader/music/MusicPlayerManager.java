package com.norsavik.android.sfreader.music;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.norsavik.android.core.model.bean.MusicPlaylist;
import com.norsavik.android.core.model.bean.Song;

import java.util.ArrayList;

/**
 * 播放管理，针对播放资源的管理
 */
public class MusicPlayerManager implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {

    /*没有焦点，也不能降低音量播放*/
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    /*没有焦点，但可以降低音量播放*/
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    /*拥有焦点*/
    private static final int AUDIO_FOCUSED = 2;

    /**
     * Single process-wide instance. The service and UI callers all share the fields below through
     * get().
     */
    private static final MusicPlayerManager instance = new MusicPlayerManager();

    private AudioManager audioManager;
    private MusicService musicService;
    private MediaPlayer mediaPlayer;
    private Context mContext;
    /**
     * 当前音频焦点状态
     */
    private int audioFocus = AUDIO_NO_FOCUS_NO_DUCK;
    /*标记获得焦点后是否需要播放 */
    private boolean playFocusGain;

    /**
     * -1 means no song has been loaded, so the first play() of a song whose id is not -1 counts as
     * a change and resets progress.
     */
    private long currentMediaId = -1L;
    /*当前进度*/
    private int currentProgress;
    /**
     * Placeholder of 3000 ms, reported until onPrepared stores the real length of the prepared
     * song.
     */
    private int currentMaxDuration = 3*1000;
    private ArrayList<OnSongChangedListener> changedListeners = new ArrayList<>();
    private MusicPlaylist musicPlaylist = new MusicPlaylist();

    private MusicPlayerManager() {
    }

    public static MusicPlayerManager get() {
        return instance;
    }

    /**
     * 获取实例
     */
    public static MusicPlayerManager from(MusicService service) {
        // Binds context and service to the shared instance. The service also serves as the Context
        // for the AudioManager and the MediaPlayer.
        return get().setContext(service).setService(service);
    }

    /**
     * 如果还没有播放服务，则初始化并获取服务
     */
    public static void startServiceIfNecessary(Context context) {
        // Runs only when no service is bound. A later from(service) call overwrites the field
        // either way.
        if (get().musicService == null) {
            MediaServiceHelper.get(context).initService();
            get().musicService = MediaServiceHelper.get(context).getService();
        }
    }

    /**
     * Fetches the AudioManager eagerly. getAudioManager() falls back to a lazy lookup if this was
     * never called.
     */
    public MusicPlayerManager setContext(Context context) {
        mContext = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return this;
    }

    public MusicPlayerManager setService(MusicService service) {
        musicService = service;
        return this;
    }

    /**
     * Replaces the held playlist and moves its cursor before playing. The index goes to
     * setCurrentPlay unchecked.
     */
    public void playQueue(MusicPlaylist musicPlaylist, int index) {
        this.musicPlaylist = musicPlaylist;
        musicPlaylist.setCurrentPlay(index);
        play(musicPlaylist.getCurrentPlay());
    }

    public void playQueueItem(int index){
        // Choosing the song already playing is ignored, so it does not restart.
        if (musicPlaylist.isPlayingSong(index)){
            return;
        }
        musicPlaylist.setCurrentPlay(index);
        play(musicPlaylist.getCurrentPlay());
    }

    /**
     * Requests focus, then either resumes the paused player in place or resets it and prepares the
     * new source asynchronously. Sound actually starts in onPrepared through
     * configMediaPlayerState.
     */
    public void play(Song song) {
        if (null == song) {
            return;
        }
        //需要获取音频焦点
        playFocusGain = true;
        // playFocusGain is set first so that configMediaPlayerState, run from onPrepared or a
        // focus callback, knows playback should start.
        tryToGetAudioFocus();

        // Progress resets only when the id differs. Replaying the same song keeps currentProgress,
        // and configMediaPlayerState seeks back to it.
        boolean mediaChanged = song.getId() != currentMediaId;
        if (mediaChanged) {
            currentProgress = 0;
            currentMediaId = song.getId();
        }
        //如果已暂停并且歌曲未切换
        if (musicService.getState() == PlaybackStateCompat.STATE_PAUSED && !mediaChanged && mediaPlayer != null) {
            //直接恢复播放
            configMediaPlayerState();
        } else {
            // STOPPED is published before the reset and PLAYING once a player exists, so listeners
            // see both transitions.
            musicService.setState(PlaybackStateCompat.STATE_STOPPED);

            // false keeps the MediaPlayer. createMediaPlayerIfNeeded then resets it instead of
            // allocating a new one.
            relaxResources(false);

            try {
                createMediaPlayerIfNeeded();
                // PLAYING is published while the player is still preparing, so isPlaying() is true
                // before sound starts.
                musicService.setState(PlaybackStateCompat.STATE_PLAYING);

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(mContext, song.getUri());

                // Starts preparing the media player in the background. When it's done, it will call
                // our OnPreparedListener (that is, the onPrepared() method on this class, since we set
                // the listener to 'this').
                //
                // Until the media player is prepared, we *cannot* call start() on it!
                mediaPlayer.prepareAsync();

                //将当前的歌曲交给监听者们
                for (OnSongChangedListener listener : changedListeners) {
                    // Listeners hear of the song as soon as preparation starts. currentMaxDuration
                    // still holds the previous song's value here.
                    listener.onSongChanged(song);
                }

                musicService.setAsForeground();
            } catch (Exception ex) {
                // Failures are logged, and the state is set back to STOPPED.
                Log.e("MusicPlayer", "playing song:", ex);
                musicService.setState(PlaybackStateCompat.STATE_STOPPED);
            }
        }
    }

    public void play(){
        // No-op when there is no playlist or it has no current song.
        if(musicPlaylist==null||musicPlaylist.getCurrentPlay()==null){
            return;
        }
        play(musicPlaylist.getCurrentPlay());
    }

    public void playNext() {
        // Zeroed even if the playlist yields null and play(Song) then returns without doing
        // anything.
        currentProgress=0;
        play(musicPlaylist.getNextSong());
    }

    public void playPrev() {
        currentProgress=0;
        play(musicPlaylist.getPreSong());
    }

    public void pause() {
        // The position is saved before the resources are relaxed. PAUSED is published below even
        // when nothing was playing.
        if (musicService.getState() == PlaybackStateCompat.STATE_PLAYING) {
            // Pause media player and cancel the 'foreground service' state.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                currentProgress = mediaPlayer.getCurrentPosition();
            }
            relaxResources(false); // while paused, we always retain the MediaPlayer
            giveUpAudioFocus();
            musicService.removeForeground(false);
        }
        musicService.setState(PlaybackStateCompat.STATE_PAUSED);
    }

    public void resume() {
        // Works only on a retained player. After stop() has released it, play() must be used
        // instead.
        if (musicService.getState() ==PlaybackStateCompat.STATE_PAUSED && mediaPlayer != null) {
            mediaPlayer.start();
            musicService.setState(PlaybackStateCompat.STATE_PLAYING);
            tryToGetAudioFocus();
            musicService.setAsForeground();
        } else {
            Log.d("MusicPlayer", "Not paused or MediaPlayer is null. Player is null: " + (mediaPlayer == null) );
        }
    }

    /**
     * 停止
     */
    public void stop() {
        musicService.setState(PlaybackStateCompat.STATE_STOPPED);
        // Read before relaxResources(true) nulls the player, so the last position survives in
        // currentProgress.
        currentProgress = getCurrentProgressInSong();
        // let go of all resources...
        giveUpAudioFocus();
        relaxResources(true);
        musicService.removeForeground(true);
        musicService.stopService();
    }

    /**
     * 跳转当前播放歌曲的进度
     * @param positionInMs 跳转后的进度 毫秒
     */
    public void seekTo(int positionInMs) {
        // With no player the value is only stored. It is applied only if the next play() is for
        // the same song.
        if (mediaPlayer == null) {
            // If we do not have a current media player, simply update the current position
            currentProgress = positionInMs;
        } else {
            // The direction is relative to the current position. onSeekComplete uses REWINDING or
            // FAST_FORWARDING to know it must start the player.
            if (getCurrentProgressInSong() > positionInMs) {
                musicService.setState(PlaybackStateCompat.STATE_REWINDING);
            } else {
                musicService.setState(PlaybackStateCompat.STATE_FAST_FORWARDING);
            }
            currentProgress = positionInMs;
            mediaPlayer.seekTo(currentProgress);
        }
    }

    public AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    /**
     * Builds the player once and reuses it. Later calls reset() it to idle so setDataSource can be
     * called again.
     */
    private void createMediaPlayerIfNeeded() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            //WAKE_MODE_PARTIAL：在播放音频的期间保持cup运行，使屏幕和键盘灯光均可关闭。
            mediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
            // Make sure the media player will acquire a wake-lock while
            // playing. If we don't do that, the CPU might go to sleep while the
            // song is playing, causing playback to stop.

            //当MediaPlayer能够播放流媒体资源时，MediaPlayer.OnPreparedListener接口会被触发。
            //我们实现了OnPreparedListener接口，可以把它注册到MediaPlayer上，然后当MediaPlayer加载好资源准备好时会通知我们。
            mediaPlayer.setOnPreparedListener(this);
            //设置播放完成监听器
            mediaPlayer.setOnCompletionListener(this);
            //设置MediaPlayer的错误监听器
            mediaPlayer.setOnErrorListener(this);

            mediaPlayer.setOnSeekCompleteListener(this);
        } else {
            mediaPlayer.reset();
        }
    }

    /**
     * Always drops foreground status but keeps the notification. The player is released only when
     * asked.
     */
    private void relaxResources(boolean releaseMediaPlayer) {
        // stop and release the Media Player, if it's available
        musicService.removeForeground(false);
        if (releaseMediaPlayer && mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Try to get the system audio focus.
     */
    private void tryToGetAudioFocus() {
        Log.d("MusicPlayer", "tryToGetAudioFocus");
        // Skips the request when focus is already held. A denied request leaves audioFocus
        // unchanged.
        if (audioFocus != AUDIO_FOCUSED) {
            int result = getAudioManager().requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocus = AUDIO_FOCUSED;
            }
        }
    }

    /**
     * Give up the system audio focus.
     */
    private void giveUpAudioFocus() {
        Log.d("MusicPlayer", "giveUpAudioFocus");
        // Local state is cleared only if the system accepts the abandon request.
        if (audioFocus == AUDIO_FOCUSED && getAudioManager().abandonAudioFocus(this)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocus = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    /**
     * Reconfigures MediaPlayer according to audio focus settings.
     */
    private void configMediaPlayerState() {
        // Maps audioFocus to volume and start/pause. Runs after prepare, when resuming a paused
        // song, and on every focus change.
        Log.d("MusicPlayer", "configMediaPlayerState. mAudioFocus=" + audioFocus);
        //首先检测是否拥有音频焦点，如果没有则暂停播放
        //完全失去焦点
        if (audioFocus == AUDIO_NO_FOCUS_NO_DUCK) {
            // We have lost focus. Stop playback
            if (musicService.getState() == PlaybackStateCompat.STATE_PLAYING) {
                pause();
            }
        } else {// we have audio focus:
            // We don't have audio focus, but can play at a low volume ("ducking")
            //暂时失去焦点
            if (audioFocus == AUDIO_NO_FOCUS_CAN_DUCK) {
                // Ducking plays both channels at 20% volume.
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(0.2f, 0.2f);
                }
            } else if (mediaPlayer != null) {
                // we have full audio focus
                mediaPlayer.setVolume(1.0f, 1.0f); // we can be loud
            }
            // If we were playing when we lost focus, we need to resume playing.
            if (playFocusGain) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    Log.d("MusicPlayer", "configMediaPlayerState startMediaPlayer. seeking to " + currentProgress);
                    // The seek is skipped when the player already sits at the saved position, e.g.
                    // 0 on a freshly prepared new song.
                    if (currentProgress == mediaPlayer.getCurrentPosition()) {
                        mediaPlayer.start();
                        musicService.setState(PlaybackStateCompat.STATE_PLAYING);
                    } else {
                        mediaPlayer.seekTo(currentProgress);
                        mediaPlayer.start();
                        musicService.setState(PlaybackStateCompat.STATE_PLAYING);
                    }
                }
                // Cleared whether or not playback started, so one request leads to at most one
                // automatic start.
                playFocusGain = false;
            }
        }
    }

    public int getCurrentProgressInSong() {
        // Falls back to the saved value when no player exists, e.g. after stop().
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : currentProgress;
    }


    /**
     * Called by AudioManager on audio focus changes.
     * 音频焦点的监听者 主要是焦点的获取和释放
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d("MusicPlayer", "onAudioFocusChange. focusChange=" + focusChange);
        // After a gain, configMediaPlayerState below restores full volume and resumes if
        // playFocusGain was set on the earlier loss.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // We have gained focus:
            audioFocus = AUDIO_FOCUSED;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // We have lost focus. If we can duck (low playback volume), we can keep playing.
            // Otherwise, we need to pause the playback.
            //判断是临时失去焦点还是？
            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            // Transient and permanent losses are treated alike. Both become NO_DUCK, which pauses
            // below.
            audioFocus = canDuck ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;
            // If we are playing, we need to reset media player by calling configMediaPlayerState
            // with mAudioFocus properly set.
            //如果之前在播放，我们需要重新启动mediaplayer通过调用configMediaPlayerState方法 然后修改当前的播放状态
            if (musicService.getState() == PlaybackStateCompat.STATE_PLAYING && !canDuck) {
                // If we don't have audio focus and can't duck, we save the information that
                // we were playing, so that we can resume playback once we get the focus back.
                //我们保存当前的状态，以便重新获取焦点的时候，重新播放。
                playFocusGain = true;
            }
        } else {
            Log.e("MusicPlayer", "onAudioFocusChange: Ignoring unsupported focusChange: " + focusChange);
        }
        //播放改变，检测当前的状态
        configMediaPlayerState();
    }

    /**
     *  播放完成的监听，再播放下一首
     * Called when media player is done playing current song.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        Log.d("MusicPlayer", "onCompletion from MediaPlayer");
        // The media player finished playing the current song, so we go ahead and start the next.
        if(!player.isLooping()){
            currentProgress=0;
            playNext();
        }
    }

    /**
     * Called when media player is done preparing.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        // The media player is done preparing. That means we can start playing if we
        // have audio focus.
        currentMaxDuration = mediaPlayer.getDuration();
        // The duration is stored first. Playback then starts only if focus allows.
        configMediaPlayerState();
    }

    /**
     * Called when there's an error playing media. The error is only logged.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("MusicPlayer", "Media player error: what=" + what + ", extra=" + extra);
        // Returning true keeps MediaPlayer from also calling onCompletion, so an error does not
        // skip to the next song.
        return true; // true indicates we handled the error
    }

    /**
     *  拖动歌曲进度条的时候的调用方法
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.d("MusicPlayer", "onSeekComplete from MediaPlayer:" + mp.getCurrentPosition());
        // Read back from the player, which may differ from the requested target.
        currentProgress = mp.getCurrentPosition();
        // seekTo() always sets one of these states, so finishing a seek starts playback even if
        // the player was paused.
        if (musicService.getState() == PlaybackStateCompat.STATE_FAST_FORWARDING||musicService.getState() == PlaybackStateCompat.STATE_REWINDING) {
            mediaPlayer.start();
            musicService.setState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    /***************************************
     * 监听者相关设置
     *******************************************/


    public void registerListener(OnSongChangedListener l){
        // Duplicates are not filtered. A listener added twice is notified twice.
        changedListeners.add(l);
    }

    public void unregisterListener(OnSongChangedListener l){
        changedListeners.remove(l);
    }

    /**
     * Returns the live list, which MusicService iterates in setState.
     */
    public ArrayList<OnSongChangedListener> getChangedListeners() {
        return changedListeners;
    }

    /**
     * 获取当前播放的状态
     */
    public int getState(){
        // Reports STOPPED when no service is bound.
        if(musicService!=null) {
            return musicService.getState();
        }
        return PlaybackStateCompat.STATE_STOPPED;
    }

    /**
     * 获取正在播放的歌曲
     */
    public Song getPlayingSong(){
        if(musicPlaylist!=null){
            return musicPlaylist.getCurSong();
        }
        return null;
    }



    public boolean isPlaying(){
        return getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    public MusicPlaylist getMusicPlaylist() {
        return musicPlaylist;
    }

    public void setMusicPlaylist(MusicPlaylist musicPlaylist) {
        this.musicPlaylist = musicPlaylist;
    }


    public int getCurrentMaxDuration() {
        return currentMaxDuration;
    }

    /**
     * Returns 0 without a player, unlike getCurrentProgressInSong, which returns the saved
     * progress.
     */
    public int getCurrentPosition() {
        if(mediaPlayer!=null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }
}
