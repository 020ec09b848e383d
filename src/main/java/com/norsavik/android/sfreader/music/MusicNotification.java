/*
 * Builds and refreshes the media-control notification for MusicService. init must come first: it
 * stores the service, registers a receiver for the five sfreader.* actions, which map onto
 * MusicPlayerManager commands, and listens for playback-state changes. Each change other than none
 * or stopped calls update, which builds the shared builder on first use, cancels any cover load
 * still running, loads the current song's cover on an io thread, then on the main thread fills in
 * text, actions and media style and posts the notification. All state is static, so there is one
 * such notification per process.
 */
package com.norsavik.android.sfreader.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.norsavik.android.core.model.bean.Song;
import com.norsavik.android.core.utils.BitmapUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ZHDJApplication;
import com.norsavik.android.sfreader.ui.media.MediaPlayerActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 通知栏控制
 */

public class MusicNotification {

    /**
     * Stop pauses playback and then asks the service to leave the foreground, skipped if init has
     * not stored a service yet.
     */
    public static final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "sfreader.play":
                    MusicPlayerManager.get().play();
                    break;
                case "sfreader.pause":
                    MusicPlayerManager.get().pause();
                    break;
                case "sfreader.next":
                    MusicPlayerManager.get().playNext();
                    break;
                case "sfreader.prev":
                    MusicPlayerManager.get().playPrev();
                    break;
                case "sfreader.stop":
                    MusicPlayerManager.get().pause();
                    if (musicService != null) {
                        musicService.removeForeground(true);
                    }
                    break;
            }
        }
    };


    /**
     * Shared between the receiver, the playback listener and the Rx callbacks.
     */
    private static volatile MusicService musicService;
    /**
     * Holds the cover load in flight so a newer update can cancel it and an older cover cannot
     * overwrite a newer song's details.
     */
    private static volatile Disposable disposable;

    private static volatile NotificationCompat.Builder builder;

    public static void init(MusicService musicService) {
        MusicNotification.musicService = musicService;
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("sfreader.play");
        commandFilter.addAction("sfreader.pause");
        commandFilter.addAction("sfreader.next");
        commandFilter.addAction("sfreader.prev");
        commandFilter.addAction("sfreader.stop");
        MusicNotification.musicService.registerReceiver(commandReceiver, commandFilter);

        MusicPlayerManager.get().registerListener(new OnSongChangedListener() {
            @Override
            public void onPlayBackStateChanged(PlaybackStateCompat state) {//主要针对播放状态的更改
                // Playback states none and stopped leave the notification as it is; every other
                // state change rebuilds it.
                if (state.getState() != PlaybackStateCompat.STATE_NONE && state.getState() != PlaybackStateCompat.STATE_STOPPED)
                    update();
            }

            @Override
            public void onSongChanged(Song meta) {
            }
        });
    }

    private static void setUp() {
        // Shared settings built once: small icon, transport category, public visibility, max
        // priority and a tap intent that opens MediaPlayerActivity.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(musicService, 200, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        builder = new NotificationCompat.Builder(musicService);
        builder.setSmallIcon(R.mipmap.ic_logo)
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDeleteIntent(deleteIntent)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(musicService, 200, new Intent(musicService , MediaPlayerActivity.class), PendingIntent.FLAG_CANCEL_CURRENT))
                .setPriority(NotificationCompat.PRIORITY_MAX);
        // Hides the timestamp on API 17 and above.
        if (Build.VERSION.SDK_INT >= 17)
            builder.setShowWhen(false);
    }

    private static void update() {
        if (builder == null) setUp();
        final Song song = MusicPlayerManager.get().getPlayingSong();

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        final Consumer<Bitmap> showSong = new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        builder.setContentTitle(song.getTitle())
                                .setContentText(song.getAlbumName())
                                .setSubText(song.getArtistName())
                                .setLargeIcon(bitmap);
                        //note play pause is a toggle action!
                        builder.mActions.clear();//clear all actions first
                        // Added in the order prev, play/pause, next, which is what the
                        // compact-view indices 0, 1, 2 below refer to. All use request code 200
                        // but stay distinct because their intent actions differ;
                        // FLAG_CANCEL_CURRENT replaces any earlier one with the same action.
                        builder.addAction(R.drawable.btn_audio_last, musicService.getString(R.string.audio_last), PendingIntent.getBroadcast(musicService, 200, new Intent("sfreader.prev"), PendingIntent.FLAG_CANCEL_CURRENT));
                        // The middle button toggles: pause while playing, play in any other state.
                        if (musicService.getState() == PlaybackStateCompat.STATE_PLAYING)
                            builder.addAction(R.drawable.btn_audio_pause, musicService.getString(R.string.audio_pause), PendingIntent.getBroadcast(musicService, 200, new Intent("sfreader.pause"), PendingIntent.FLAG_CANCEL_CURRENT));
                        else
                            builder.addAction(R.drawable.btn_audio_play, musicService.getString(R.string.audio_play), PendingIntent.getBroadcast(musicService, 200, new Intent("sfreader.play"), PendingIntent.FLAG_CANCEL_CURRENT));
                        builder.addAction(R.drawable.btn_audio_next, musicService.getString(R.string.audio_next), PendingIntent.getBroadcast(musicService, 200, new Intent("sfreader.next"), PendingIntent.FLAG_CANCEL_CURRENT));
                        // Posted under the fixed id 1101013 only while the media session is
                        // active; otherwise the builder is updated but nothing is shown.
                        if (musicService.getMediaSession().isActive())
                            NotificationManagerCompat.from(musicService).notify(1101013, getNotification());
                        PendingIntent deleteIntent = PendingIntent.getBroadcast(musicService, 200, new Intent("sfreader.stop"), PendingIntent.FLAG_CANCEL_CURRENT);
                        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().
                                setShowActionsInCompactView(0, 1, 2).
                                setMediaSession(musicService.getMediaSession().getSessionToken()).
                                setShowCancelButton(true).
                                setCancelButtonIntent(deleteIntent));
                    }
                };
        // The cover is fetched at 96 dp square; get() blocks the io thread until decoding
        // finishes, and the result is delivered on the main thread.
        disposable = Observable.just(song).subscribeOn(Schedulers.io()).map(new Function<Song, Bitmap>() {
            @Override
            public Bitmap apply(Song song) throws Exception {
                return Glide.with(ZHDJApplication.getInstance()).load(song.getCoverUrl()).asBitmap().into(BitmapUtils.dp2px(96), BitmapUtils.dp2px(96)).get();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(showSong, new Consumer<Throwable>() {
                    // A failed cover load still updates the notification, without a cover.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showSong.accept(null);
                    }
                });

    }

    /**
     * Builds from the shared builder, so it needs update to have created it first.
     */
    static Notification getNotification() {
        return builder.build();
    }

}
