/*
 * Wraps a VideoPlayView with an overlay made of a bottom controller, a title bar, a waiting view
 * and a vertical volume bar, and drives playback from touches and from controller and title-bar
 * callbacks. init must run first: it finds the views, wires the listeners and picks the first
 * non-empty stream URL, and start then loads that URL. A Timer posts a progress tick every 500 ms
 * to toggleHandler, which updates the controller on the handler's thread and also runs the delayed
 * show/hide toggle. isShowing, url and mLastPosition are shared across the touch, controller and
 * media-player callbacks.
 */
package com.norsavik.android.sfreader.ui.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.core.model.bean.ZQVideoBean;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 音视频播放布局 UI相关
 *
 */
public class VideoPlayer extends RelativeLayout implements MediaController.MediaControllerImp,
        VideoTitleLayout.VideoTitleImp {

    private MediaController videoController; //视频下部布局
    private VideoTitleLayout videoTitleLayout; //视频标题布局


    private VolumnProgressBar volumnProgressBar;//音量seekBar

    private float lastY;
    private float lastX;

    /**
     * Time of the last ACTION_DOWN in milliseconds, compared with DOUBLE_TAP_TIMEOUT to detect a
     * double tap; initData seeds it with the init time.
     */
    private long curTime;

    private VideoPlayView videoPlayView;

    private View waitView;

    private boolean isShowing; //布局是否正在显示，所有布局显示与隐藏只判断此字段

    private Timer seekTimer;

    /**
     * Saved playback position, where -1 means nothing is saved; pause stores the current position
     * and stop resets it to 0 so a later restore starts over.
     */
    private int mLastPosition = -1;

    private Context context;
    /**
     * Stream currently loaded; chosen in initData and replaced in onVideoSrcType.
     */
    private String url;

    private ZQVideoBean videoInfo;

    private final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();


    private final int MESSAGE_UPDATE_PRGRESS = 1;
    private final int MESSAGE_TOGGLE = 2;

    /**
     * When false, hideAfterTime schedules nothing, so the overlay stays until a tap toggles it.
     */
    private boolean mAutoHideEnabled;

    public VideoPlayer(Context context) {
        super(context);
        this.context = context;
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    /**
     * 初始化布局
     */
    public void init(VideoPlayView videoPlayView, ZQVideoBean videoInfo) {
        inflate(context, R.layout.video_player_layout, this);
        videoController = findViewById(R.id.video_media_controller);
        videoController.setMediaControllerListener(this);
        videoTitleLayout = findViewById(R.id.video_title_bar);
        videoTitleLayout.setVideoTitleListener(this);

        this.videoPlayView = videoPlayView;
        this.videoInfo = videoInfo;
        initVideoView(videoPlayView);

        waitView = findViewById(R.id.video_wait_layout);

        volumnProgressBar = findViewById(R.id.video_volume_bar);

        // Runs after the views are found because it calls into videoController and
        // videoTitleLayout.
        initData();
    }


    private void initData() {
        isShowing = false;
        curTime = System.currentTimeMillis();
        // Picks the first non-empty URL in the order hd, sd, shd, original and passes its type
        // index to the controller (0 sd, 1 hd, 2 shd as in onVideoSrcType, 4 original). Example:
        // hd empty and sd set gives url = sdMp4Url and type 0. If all four are empty, url stays
        // null and start shows the error toast.
        if (videoInfo != null) {
            if (!TextUtils.isEmpty(videoInfo.hdMp4Url)) {
                //中清
                url = videoInfo.hdMp4Url;
                videoController.switchVideoType(1);
            } else if (!TextUtils.isEmpty(videoInfo.sdMp4Url)) {
                //流畅
                url = videoInfo.sdMp4Url;
                videoController.switchVideoType(0);
            } else if (!TextUtils.isEmpty(videoInfo.shdMp4Url)) {
                //高清
                url = videoInfo.shdMp4Url;
                videoController.switchVideoType(2);
            } else if (!TextUtils.isEmpty(videoInfo.origUrl)) {
                //原画
                url = videoInfo.origUrl;
                videoController.switchVideoType(4);
                videoController.setVideoInfoIfNull();
            }
        }
        if (videoInfo != null) {
            videoTitleLayout.setVideoInfo(videoInfo.name, videoInfo.introduction);
        }
        // Starts the countdown only if auto-hide was already enabled before init.
        hideAfterTime();
    }


    //VideoView
    private void initVideoView(VideoPlayView videoPlayView) {
        // Called again in onVideoSrcType after stopPlayback, so a reloaded stream keeps the same
        // callbacks.
        videoPlayView.setOnPreparedListener(onPreparedListener);
        videoPlayView.setOnCompletionListener(onCompletionListener);
        videoPlayView.setOnErrorListener(onErrorListener);
    }


    /**
     * 播放器初始位置
     */
    public void start() {
        // Only these network schemes are accepted; an empty URL or any other scheme shows the
        // error toast and closes the host activity instead of playing.
        if (!TextUtils.isEmpty(url) &&
                (url.startsWith("http") ||
                        url.startsWith("https") ||
                        url.startsWith("rtp") ||
                        url.startsWith("rtsp") ||
                        url.startsWith("mms")
                )) {
            Uri uri = Uri.parse(url);
            videoPlayView.setVideoURI(uri);
            play(); //默认播放
        } else {
            Toast.makeText(context, context.getString(R.string.video_play_error), Toast.LENGTH_SHORT).show();
            safeFinish();
        }
    }

    /**
     * 视频播放
     */
    public void play() {
        videoController.play();
        startUpdateProgressTimer();
        videoPlayView.start();
    }

    /**
     * 重新播放
     */
    public void playAndRestore() {
        videoController.play();
        startUpdateProgressTimer();
        // Resumes from the position saved by pause or stop; with -1 nothing is sought and the view
        // continues from where it is.
        if (mLastPosition != -1) {
            videoPlayView.seekTo(mLastPosition);
        }
        videoPlayView.start();
    }

    /**
     * 视频暂停
     */
    public void pause() {
        videoController.pause();
        // Pushes the final position to the progress bar before pausing; the progress timer itself
        // keeps ticking while paused.
        onUpdateProgress();
        videoPlayView.pause();
        mLastPosition = videoPlayView.getCurrentPosition();
    }

    public void stop() {
        videoController.pause();
        // Completion and errors both end up here; position 0 makes a later playAndRestore start
        // from the beginning.
        mLastPosition = 0;
        videoPlayView.pause();
    }

    //播放器准备完成后隐藏等待布局。
    private void hideWaiting() {
        waitView.setVisibility(GONE);
    }

    //显示视频播放布局
    public void show(boolean animated) {
        // isShowing is set before hideAfterTime so the queued toggle will hide the overlay.
        isShowing = true;
        hideAfterTime();
        videoController.show(animated);
        videoTitleLayout.show(animated);
    }

    //隐藏视频播放布局
    public void hide(boolean animated) {
        isShowing = false;
        // Drops a pending toggle so it cannot re-show the overlay that was just hidden.
        toggleHandler.removeMessages(MESSAGE_TOGGLE);
        videoController.hide(animated);
        videoTitleLayout.hide(animated);
    }


    /**
     * 自动隐藏模块
     */
    private Handler toggleHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MESSAGE_UPDATE_PRGRESS) {
                onUpdateProgress();
            } else if (msg.what == MESSAGE_TOGGLE) {
                // The toggle flips whatever the state is when it is delivered, so the same message
                // hides from the shown state and shows from the hidden one.
                if (!isShowing) {
                    show(true);
                } else {
                    hide(true);
                }
            }
            super.handleMessage(msg);
        }
    };


    private void hideAfterTime() {
        // Any earlier countdown is removed first, so each call restarts the full 5000 ms delay.
        toggleHandler.removeMessages(MESSAGE_TOGGLE);
        if (mAutoHideEnabled) {
            toggleHandler.sendEmptyMessageDelayed(MESSAGE_TOGGLE, 5000);
        }
    }

    private void startUpdateProgressTimer() {

        // Cancelling the previous Timer keeps repeated play calls from leaving two timers posting
        // ticks.
        if (seekTimer != null) {
            seekTimer.cancel();
        }
        seekTimer = new Timer();
        seekTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so it only posts a message; the view update happens in
                // toggleHandler.
                toggleHandler.obtainMessage(MESSAGE_UPDATE_PRGRESS).sendToTarget();
            }
        }, 0, 500);
    }

    private void onUpdateProgress() {
        videoController.setProgressBar(videoPlayView.getCurrentPosition(), videoPlayView.getDuration());
    }


    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {

            // The info listener is attached here because this callback is where the MediaPlayer
            // instance becomes available.
            hideWaiting();
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {

                    //视频开始渲染或解码跟不上时隐藏缓冲等待视图
                    if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
                            || i == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
                        hideWaiting();
                        // True marks the event as handled; every other info event returns false.
                        return true;
                    }
                    return false;
                }
            });
        }
    };


    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            stop();
        }
    };

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            // Returning true tells MediaPlayer the error was handled, so the completion listener
            // is not called as well.
            stop();
            Toast.makeText(context, context.getString(R.string.video_play_error), Toast.LENGTH_SHORT).show();
            safeFinish();
            return true;
        }
    };

    /**
     * 页面销毁后停止播放
     */
    public void onDestroy() {
        // Cancelling the timer first stops new ticks being scheduled; removing
        // MESSAGE_UPDATE_PRGRESS afterwards drops ticks already in the queue before playback is
        // torn down.
        toggleHandler.removeMessages(MESSAGE_TOGGLE);
        if (seekTimer != null) {
            seekTimer.cancel();
        }
        toggleHandler.removeMessages(MESSAGE_UPDATE_PRGRESS);
        videoPlayView.stopPlayback();
    }


    /**
     * Takes effect on the next hideAfterTime call; it does not remove a countdown already queued.
     */
    public void setAutoHideEnabled(boolean autoHide) {
        mAutoHideEnabled = autoHide;
    }


    /**
     * 安全退出，退出时检查activity是否为空，是否在推出时调用这个方法
     */
    private void safeFinish() {
        Activity activity = (Activity) context;
        // The isFinishing check keeps finish from being called on an activity that is already
        // closing.
        if (activity != null && !activity.isFinishing())
            activity.finish();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float motionX;
        float motionY;
        float deltaY;
        float deltaX;
        int absDeltaX;
        int absDeltaY;
        boolean handle = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();

                // A second down within the double-tap timeout of the previous one toggles
                // play/pause and cancels the single-tap toggle that the first down queued.
                if (System.currentTimeMillis() - curTime < DOUBLE_TAP_TIMEOUT) {
                    toggleHandler.removeMessages(MESSAGE_TOGGLE);
                    if (videoController.isPlaying()) {
                        pause();
                    } else {
                        play();
                    }
                } else {
                    //单击事件
                    toggleHandler.removeMessages(MESSAGE_TOGGLE);
                    // A single tap toggles the overlay only after the double-tap timeout, leaving
                    // time for a second tap to cancel it. Example: with a 300 ms timeout, a tap at
                    // 0 ms queues the toggle for 300 ms; a tap at 200 ms removes it and toggles
                    // playback instead.
                    toggleHandler.sendEmptyMessageDelayed(MESSAGE_TOGGLE, DOUBLE_TAP_TIMEOUT);
                }

                // Updated on every down, so a third quick tap is compared with the second one.
                curTime = System.currentTimeMillis();
                handle = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hiding the bar also clears its latch, so the next gesture must pass the slop
                // again before it changes the volume.
                volumnProgressBar.hide();
                handle = true;
                break;
            case MotionEvent.ACTION_MOVE:
                motionX = event.getX();
                motionY = event.getY();

                // lastX and lastY are set only on ACTION_DOWN, so these deltas are the total
                // offset from the touch-down point, not the change since the previous move.
                deltaX = motionX - lastX;
                deltaY = motionY - lastY;


                if (volumnProgressBar.ismIsTouchScrolling()) {
                    // Once latched, every move sends the cumulative offset to the volume bar, even
                    // if the finger turns horizontal.
                    volumnProgressBar.onTouchScroll(deltaX, deltaY);
                } else {
                    // 检查这是一个水平滚动还是一个垂直滚动，在用户移动一定距离后
                    absDeltaX = Math.abs((int) deltaX);
                    absDeltaY = Math.abs((int) deltaY);

                    // Latches only when the vertical offset exceeds both the touch slop and
                    // the horizontal offset. Latching also reloads the volume baseline.
                    if (absDeltaY > ViewConfiguration.get(context).getScaledTouchSlop() && absDeltaY > absDeltaX) {
                        volumnProgressBar.setmIsTouchScrolling(true);
                        volumnProgressBar.onTouchScroll(deltaX, deltaY);
                    }
                }

                // A move past the slop on either axis cancels the queued single-tap toggle, so a
                // drag does not also show or hide the overlay.
                if (Math.abs(deltaX) > ViewConfiguration.get(context).getScaledTouchSlop() ||
                        Math.abs(deltaY) > ViewConfiguration.get(context).getScaledTouchSlop()) {
                    //滑动超过某一范围，取消隐藏的动作
                    toggleHandler.removeMessages(MESSAGE_TOGGLE);
                }

                handle = true;
                break;
        }

        // Only actions other than down, up, cancel and move reach RelativeLayout's handling.
        if (!handle) {
            return super.onTouchEvent(event);
        }
        return true;
    }


    @Override
    public void back() {
        // Called from the title bar's back button.
        safeFinish();
    }

    @Override
    public void cancelTitleHide() {
        // Called when the title bar opens its description panel: auto-hide stops and the bottom
        // controller is hidden while the panel is showing.
        toggleHandler.removeMessages(MESSAGE_TOGGLE);
        videoController.hide(true);
    }

    @Override
    public void onProgressTurn(int action, int progress) {
        //0：开始拖动，2：停止拖动，其他：跳转到进度
        if (action == 0) {
            toggleHandler.removeMessages(MESSAGE_TOGGLE);
        } else if (action == 2) {
            // When the drag ends, a toggle is queued using the double-tap delay instead of the
            // 5000 ms auto-hide, whatever mAutoHideEnabled is.
            toggleHandler.sendEmptyMessageDelayed(MESSAGE_TOGGLE, DOUBLE_TAP_TIMEOUT);
        } else {
            // Any other action seeks straight to progress, in the same units the controller's bar
            // received in onUpdateProgress.
            videoPlayView.seekTo(progress);
        }
    }

    @Override
    public void onPlay() {
        play();
    }

    @Override
    public void onPause() {
        pause();
    }

    @Override
    public void onDownloadType(int type) {
    }

    @Override
    public void onVideoSrcType(int type) {

        // Type indexes follow initData (0 sd, 1 hd, 2 shd); any other type leaves url unchanged,
        // so the equality check below returns without reloading.
        String oldUrl = url;
        if (videoInfo == null)
            return;

        switch (type) {
            //流畅
            case 0:
                url = videoInfo.sdMp4Url;
                break;
            //中清
            case 1:
                url = videoInfo.hdMp4Url;
                break;
            //高清
            case 2:
                url = videoInfo.shdMp4Url;
                break;
        }

        // Choosing the quality that is already playing does nothing.
        if (oldUrl.equals(url)) {
            return;
        }

        // If the chosen quality has no URL, url falls back to the old one and that stream is
        // reloaded at the saved position.
        if (TextUtils.isEmpty(url)) {
            url = oldUrl;
        }

        // The position is captured before stopPlayback resets the view. Example: switching at
        // position 42000 loads the new URL, starts it and seeks to 42000.
        mLastPosition = videoPlayView.getCurrentPosition();
        videoPlayView.stopPlayback();

        // The wait view is shown again because onPrepared hides it once the new stream is ready.
        waitView.setVisibility(View.VISIBLE);
        initVideoView(videoPlayView);
        Uri uri = Uri.parse(url);

        videoPlayView.setVideoURI(uri);
        play();
        if (mLastPosition != -1) {
            videoPlayView.seekTo(mLastPosition);
        }
    }


    @Override
    public void cancelControllerHide() {
        // Counterpart of cancelTitleHide for the controller side: auto-hide stops and the title
        // bar is hidden.
        toggleHandler.removeMessages(MESSAGE_TOGGLE);
        videoTitleLayout.hide(true);
    }
}
