/*
 * A video control overlay. It inflates a layout with a control bar (play/pause button, seek bar,
 * current and total time, resolution and download buttons) and two panels that slide in from the
 * right to pick a playback or a download resolution. User actions go out to the host through
 * MediaControllerImp. The host pushes state back in through play, pause, setProgressBar, show and
 * hide. Indexes 0, 1 and 2 map to the 480, 720 and 1080 entries in both panels. The listener must
 * be set before the user taps or drags anything, because those callbacks use it without a null
 * check.
 */
package com.norsavik.android.sfreader.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.utils.AnimationUtils;

/**
 * 视频控制器
 */

public class MediaController extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * The bar that show, hide and hideController fade in and out; the two panels are separate
     * views animated on their own.
     */
    private View controlLayout;

    private View mPlay;
    private SeekBar mSeekBar;
    private TextView mCurrentTime;
    private TextView mTotalTime;
    private ImageView donwloadView;
    private TextView typeView;

    private View typeLayout;
    private TextView type480View;
    private TextView type720View;
    private TextView type1080View;

    private View downloadLayout;
    private TextView download480View;
    private TextView download720View;
    private TextView download1080View;
    private Button downloadBtn;

    /**
     * Drives the play button: false means the next tap asks the listener to play. Only play, pause
     * and setPlaying change it; the listener never does.
     */
    private boolean isPlaying;
    /**
     * Index last chosen in the download panel, handed to the listener when the download button is
     * tapped. It is 0 to 2 after switchDownloadType, or 3 after setVideoInfoIfNull.
     */
    private int downloadType;

    /**
     * Null until setMediaControllerListener is called; only switchVideoType checks for that.
     */
    private MediaControllerImp mediaControllerListener;

    public MediaController(Context context) {
        super(context);
        initView(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        // The layout must be inflated into this view before any findViewById below. Both init
        // methods must run before initData, because the switch methods write to the views they
        // look up.
        inflate(context, R.layout.media_controller, this);

        controlLayout = findViewById(R.id.control_layout);

        initControlLayout();

        initMessageLayout();

        initData();
    }


    private void initData() {

        isPlaying = false;

        // Runs from the constructor, when no listener can be set yet. So this selects 720 and sets
        // its label without calling back onVideoSrcType.
        switchVideoType(1);
        switchDownloadType(1);
    }


    //初始化控制条布局
    private void initControlLayout() {

        mCurrentTime = (TextView) findViewById(R.id.currentTime);
        mTotalTime = (TextView) findViewById(R.id.totalTime);

        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);

        mPlay = findViewById(R.id.play);

        mPlay.setOnClickListener(this);

        donwloadView = (ImageView) findViewById(R.id.download);
        donwloadView.setOnClickListener(this);

        typeView = (TextView) findViewById(R.id.type);
        typeView.setOnClickListener(this);
    }

    //初始化视频类型及下载类型子状态菜单布局
    private void initMessageLayout() {

        //视频类型子菜单布局
        typeLayout = findViewById(R.id.type_layout);
        // Giving the panel itself a click listener makes it clickable, so taps on its background
        // land here instead of reaching the views behind it. Its id matches no case in onClick, so
        // nothing happens.
        typeLayout.setOnClickListener(this);

        type480View = (TextView) findViewById(R.id.type_480);
        type480View.setOnClickListener(this);

        type720View = (TextView) findViewById(R.id.type_720);
        type720View.setOnClickListener(this);

        type1080View = (TextView) findViewById(R.id.type_1080);
        type1080View.setOnClickListener(this);

        type720View.setTextColor(getResources().getColor(R.color.white));

        //下载类型子菜单布局
        downloadLayout = findViewById(R.id.download_layout);
        // Same as the resolution panel: taps on the background are absorbed and ignored.
        downloadLayout.setOnClickListener(this);

        download480View = (TextView) findViewById(R.id.download_480);
        download480View.setOnClickListener(this);

        download720View = (TextView) findViewById(R.id.download_720);
        download720View.setOnClickListener(this);

        download1080View = (TextView) findViewById(R.id.download_1080);
        download1080View.setOnClickListener(this);

        downloadBtn = (Button) findViewById(R.id.download_btn);
        downloadBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.play:
                // The listener is told first, then the flag and icon flip, so two taps in a row
                // alternate onPlay and onPause.
                if (!isPlaying) {//开始播放
                    mediaControllerListener.onPlay();
                    play();
                } else {//暂停播放
                    mediaControllerListener.onPause();
                    pause();
                }
                break;

            case R.id.type:
                //取消控制器的自动隐藏功能
                mediaControllerListener.cancelControllerHide();
                // Slides the resolution panel in from the right over 500 ms and fades the bar out,
                // leaving only the panel on screen.
                AnimationUtils.translateFromScreenRightAndFixAnimation(typeLayout,
                        500);
                hideController();
                break;

            case R.id.download:
                //取消控制器的自动隐藏功能
                mediaControllerListener.cancelControllerHide();
                AnimationUtils.translateFromScreenRightAndFixAnimation(downloadLayout,
                        500);
                hideController();
                break;

            case R.id.type_480:
                switchVideoType(0);
                break;

            case R.id.type_720:
                switchVideoType(1);
                break;

            case R.id.type_1080:
                switchVideoType(2);
                break;

            case R.id.download_480:
                switchDownloadType(0);
                break;

            case R.id.download_720:
                switchDownloadType(1);
                break;

            case R.id.download_1080:
                switchDownloadType(2);
                break;

            // Sends whatever switchDownloadType stored last: 1 by default, or 3 after
            // setVideoInfoIfNull.
            case R.id.download_btn:
                mediaControllerListener.onDownloadType(downloadType);
                break;
        }
    }

    /**
     * 隐藏控制器的控制条
     */
    private void hideController() {
        // Always animated; hide is the variant that lets the caller skip the fade.
        AnimationUtils.alphaHideAnimation(controlLayout, true,
                500);
    }

    /**
     * 开始播放
     */
    public void play() {

        // Updates only the flag and icon and notifies nobody, so the host can call it to mirror a
        // state change without getting a callback.
        isPlaying = true;
        mPlay.setBackgroundResource(R.drawable.player_btn_pause_play_btn);
    }

    /**
     * 暂停播放
     */
    public void pause() {

        isPlaying = false;
        mPlay.setBackgroundResource(R.drawable.player_btn_continue_play_btn);
    }

    /**
     * 切换视频类型
     *
     * @param type 视频类型
     */
    public void switchVideoType(int type) {

        // All three entries are greyed first, so exactly one is white afterwards for index 0, 1 or
        // 2.
        type480View.setTextColor(getResources().getColor(R.color.gray));
        type720View.setTextColor(getResources().getColor(R.color.gray));
        type1080View.setTextColor(getResources().getColor(R.color.gray));

        switch (type) {

            case 0:
                type480View.setTextColor(getResources().getColor(R.color.white));
                typeView.setText(getResources().getString(R.string.type_480));
                break;
            case 1:
                type720View.setTextColor(getResources().getColor(R.color.white));
                typeView.setText(getResources().getString(R.string.type_720));
                break;
            case 2:
                type1080View.setTextColor(getResources().getColor(R.color.white));
                typeView.setText(getResources().getString(R.string.type_1080));
                break;
            // Index 4 only relabels the button and highlights no entry. Any other unmatched index
            // leaves all entries grey and the label unchanged.
            case 4:
                typeView.setText(getResources().getString(R.string.type_more));
                break;
        }

        // Checked here because initData calls this during construction. The listener is still told
        // of indexes that matched no case.
        if (mediaControllerListener != null) {

            mediaControllerListener.onVideoSrcType(type);
        }
    }


    /**
     * 切换下载类型
     *
     * @param downloadType 下载类型
     */
    public void switchDownloadType(int downloadType) {

        // Same grey-then-highlight scheme as switchVideoType, but the label is not touched and the
        // listener is not called. The choice leaves this view only when the download button is
        // tapped.
        download480View.setTextColor(getResources().getColor(R.color.gray));
        download720View.setTextColor(getResources().getColor(R.color.gray));
        download1080View.setTextColor(getResources().getColor(R.color.gray));

        switch (downloadType) {

            case 0:
                download480View.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                download720View.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                download1080View.setTextColor(getResources().getColor(R.color.white));
                break;
        }

        // Stored even when it matched no case, and then sent as is by the download button.
        this.downloadType = downloadType;
    }


    /**
     * 在视频信息为空的时候，隐藏视频类型菜单和下载类型菜单
     */
    public void setVideoInfoIfNull() {

        // Disables the resolution button and hides its panel and the three download choices;
        // downloadBtn stays visible. The value 3 matches no highlight case in switchDownloadType.
        typeView.setClickable(false);
        typeLayout.setVisibility(View.GONE);

        download480View.setVisibility(View.GONE);
        download720View.setVisibility(View.GONE);
        download1080View.setVisibility(View.GONE);

        downloadType = 3;
    }


    /**
     * 隐藏控制器
     *
     * @param withAnimation 是否采用动画
     */
    public void hide(boolean withAnimation) {

        // Each panel that is showing slides out to the right over 500 ms regardless of
        // withAnimation. Only the bar's fade honours that flag.
        if (downloadLayout.getVisibility() == View.VISIBLE) {
            AnimationUtils.translateToScreenRightAndFixAnimation(downloadLayout,
                    500);
        }
        if (typeLayout.getVisibility() == View.VISIBLE) {
            AnimationUtils.translateToScreenRightAndFixAnimation(typeLayout,
                    500);
        }
        if (controlLayout.getVisibility() == View.VISIBLE) {
            AnimationUtils.alphaHideAnimation(controlLayout, withAnimation,
                    500);
        }

    }

    /**
     * 显示控制器
     *
     * @param withAnimation 是否采用动画
     */
    public void show(boolean withAnimation) {

        // Only the bar is shown; the panels come in solely through the resolution and download
        // buttons.
        AnimationUtils.alphaShowAnimation(controlLayout, withAnimation,
                500);
    }


    /**
     * 更新进度条
     *
     * @param currentPosition 当前播放进度
     * @param duration        视频播放时长
     */
    public void setProgressBar(int currentPosition, int duration) {

        // Both labels use the same formatter, so a duration of 125000 ms shows as 00:02:05.
        if (mCurrentTime != null) {
            mCurrentTime.setText(getCurrentTime(currentPosition));
        }

        if (mTotalTime != null) {
            mTotalTime.setText(getCurrentTime(duration));
        }

        if (mSeekBar != null) {
            // Max is set before progress, since SeekBar clamps progress to the current max. In the
            // other order, a new position could be cut down to an older, shorter duration.
            mSeekBar.setMax(duration);
            mSeekBar.setProgress(currentPosition);
        }
    }

    /**
     * 毫秒数转成时间
     * eg.12:22:21,则12为小时，22为分钟，21为秒
     *
     * @param millisecond 毫秒数
     */
    private String getCurrentTime(int millisecond) {

        // Integer division drops leftover milliseconds. Example: 3723456 ms gives 3723 s, so ss 3,
        // mm 2 and hh 1, shown as 01:02:03.
        int second = millisecond / 1000;
        int ss = second % 60; // 秒
        int mm = second / 60 % 60; // 分钟
        int hh = second / 60 / 60;//小时

        // From 100 hours up, the hour field is printed without padding; for example, 360000000 ms
        // gives 100:00:00.
        if (hh >= 100) {
            return String.format("%d:%02d:%02d", hh, mm, ss);
        } else {
            return String.format("%02d:%02d:%02d", hh, mm, ss);
        }
    }


    public void setMediaControllerListener(MediaControllerImp mediaControllerListener) {
        this.mediaControllerListener = mediaControllerListener;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are forwarded, as status 1 with the new position. The setProgress
        // call in setProgressBar reports fromUser false, so it does not echo back.
        if (fromUser) {
            mediaControllerListener.onProgressTurn(1, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Status 0 marks the start of a drag and status 2 its end, both with progress 0. The
        // position itself arrives only through status 1 between them.
        mediaControllerListener.onProgressTurn(0, 0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mediaControllerListener.onProgressTurn(2, 0);
    }


    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Sets the flag without changing the icon, unlike play and pause.
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }


    /**
     * Callbacks to the host. Each one is called from onClick, the seek bar callbacks or
     * switchVideoType.
     */
    public interface MediaControllerImp {

        void onPlay();

        void onPause();

        void onVideoSrcType(int videoSrcType);

        void onDownloadType(int downloadType);

        void onProgressTurn(int status, int progress);

        void cancelControllerHide();
    }

}
